package org.qualazo.scores3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.services.Database;

/**
 * This fragment will show some information about a participant (like ranking,
 * activities, score etc) if one is given as parameter inside this activity's
 * intent.
 */
public class ParticipantDetailFragment extends ListFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Extra key to set in the intent, if the activity of particpant details is
	 * launched, to pass his/her id to this activity
	 */
	public static final String EXTRAS_PARTICIPANT_ID = "participantId";

	/**
	 * Extra key to set in the intent, if the activity of particpant details is
	 * launched, to pass his/her name to this activity
	 */
	public final static String EXTRAS_PARTICIPANT_NAME = "participantName";

	/** Adapter binding activities and scores */
	private ParticipantDetailAdapter adapter;
	/** Participant's id */
	private long participantId = -1;
	/** Participant's entity */
	private Entity participant;

	/**
	 * The database is opened here, before onActivityCreated and onResume build entities and query
	 * participant details.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Database.openDatabase(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.participant_detail_fragment,
				container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads the id from the extra
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			// A missing extra leaves the id at -1, which is also the value used when no extras are
			// present.
			participantId = extras.getLong(EXTRAS_PARTICIPANT_ID, -1);
		}

		// Resolves the participant entity from its id
		participant = new Entity("participant", participantId);
		// Checks its existence
		if (participant == null)
			getActivity().finish();
		else {
			/* Sets each information about the user in the UI */

			// Sets the title of the activity
			getActivity().setTitle(R.string.participant_details);
			// Sets the name
			((TextView) getActivity().findViewById(R.id.name))
					.setText(participant.getString("name"));

			String mail = Participant.getMail(participantId, getActivity());

			// If the mail is empty, we hide the associated text view
			if (mail.length() == 0)
				getActivity().findViewById(R.id.mail).setVisibility(View.GONE);
			else
				((TextView) getActivity().findViewById(R.id.mail))
						.setText(mail);

			Participant.setAvatarDrawable(getActivity(), participant,
					(ImageView) getActivity().findViewById(R.id.avatar));

			// onResume runs after onActivityCreated, so updateParticipantDetails can count on this
			// adapter being set.
			this.adapter = new ParticipantDetailAdapter();
			setListAdapter(this.adapter);
		}
		
		// The fragment handles clicks itself and sends category rows and tournament rows to
		// different screens.
		getListView().setOnItemClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		updateParticipantDetails();
	}

	/**
	 * Updates the list view to show activities and score of the given
	 * participant
	 */
	private void updateParticipantDetails() {
		// Clearing first keeps repeated resumes from adding the same rows again.
		adapter.items.clear();
		Participant.ParticipantDetail details = Participant.getTournamentDetails(
				getActivity(), participantId);
		ParticipantDetailItem item;
		
		// Header items leave text null; getItemViewType uses that to choose the header layout.
		item = new ParticipantDetailItem();
		item.title = getString(R.string.activities);
		adapter.items.add(item);

		/*
		 * Creates a row for each category in which the participant is
		 * associated, displaying the overall score, ranking and sport icon
		 */
		for (Participant.Detail category : details.categories.values()) {
			item = new ParticipantDetailItem();
			item.title = category.label;

			// At most two fraction digits, so an average of 2.3333 is shown as 2.33 in the default
			// locale.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			
			item.text = getString(R.string.average_ranking) +" : " + df.format(category.averageRanking) + "\n"
					+ getString(R.string.points) 
						+ " : " + category.score;
			item.icon = category.icon;
			item.isCategory = true;
			// id and isCategory decide in onItemClick which screen opens and for which entity.
			item.id = category.id;
			adapter.items.add(item);
		}

		item = new ParticipantDetailItem();
		item.title = getString(R.string.tournaments);
		adapter.items.add(item);
		/*
		 * Creates a row for each tournament in which the participant is
		 * associated, displaying the overall score, ranking and sport icon
		 */
		for (Participant.Detail tournament : details.tournaments.values()) {
			item = new ParticipantDetailItem();
			item.title = tournament.label;
			item.text = getString(R.string.ranking_csv_export) +" : " + tournament.ranking + "\n"
					+ getString(R.string.points) 
						+ " : " + tournament.score;
			item.icon = tournament.icon;
			item.isCategory = false;
			item.id = tournament.id;
			adapter.items.add(item);

		}

		// The item list is changed directly, so the list view must be told to redraw.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter to display details about categories and tournaments for the
	 * given participant, with header rows between them.
	 */
	private class ParticipantDetailAdapter extends BaseAdapter {

		/** List items for this adapter */
		ArrayList<ParticipantDetailItem> items = new ArrayList<ParticipantDetailItem>();

		/**
		 * View type values must stay between 0 and getViewTypeCount() - 1.
		 */
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the entity id; clicks read item.id instead.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// A null text marks a header, so every clickable row must set text, even to an empty
			// string.
			return ((ParticipantDetailItem) getItem(position)).text == null ? TYPE_HEADER : TYPE_ITEM;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup view_group) {
			Holder holder;

			// Recycled views arrive with the same view type as the position, so the holder in the
			// tag matches the layout.
			if (view == null) {
				if (getItemViewType(position) == TYPE_HEADER) {
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					view = inflater.inflate(R.layout.title_bar, null);

					holder = new Holder();
					holder.title = (TextView) view
							.findViewById(R.id.header_title);
					view.setTag(holder);
				} else {
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					view = inflater.inflate(
							R.layout.participant_detail_list_item, null);

					holder = new Holder();
					holder.title = (TextView) view
							.findViewById(android.R.id.text1);
					holder.text = (TextView) view
							.findViewById(android.R.id.text2);
					holder.icon = (ImageView) view.findViewById(R.id.icon);

					view.setTag(holder);
				}

			} else {
				holder = (Holder) view.getTag();
			}

			ParticipantDetailItem item = (ParticipantDetailItem) getItem(position);
			holder.title.setText(item.title);

			// Header holders have no text or icon views, so only title may be set on them.
			if (getItemViewType(position) != TYPE_HEADER) {
				holder.text.setText(item.text);
				holder.icon.setImageResource(item.icon);
			}
			
			return view;
		}

		/**
		 * Caches child views so getView does not search the layout each time a view is recycled.
		 */
		private class Holder {
			TextView title;
			TextView text;
			ImageView icon;
		}

	}

	/**
	 * An item to be put in a list, with a main text, a sub text and an icon.
	 */
	private class ParticipantDetailItem {
		/** Main text to show in the list item */
		String title;
		/** Sub text to display under the main one */
		String text;
		/** Icon to show in the item */
		int icon;
		/** Id of the category or tournament targeted by this list item click */
		long id;
		/** Whether the target of this list item is a category or a tournament */
		boolean isCategory;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		ParticipantDetailItem item = (ParticipantDetailItem) adapter.getItem(position);
		
		// Headers cannot be clicked, only items linked to a category or a tournament
		if(adapter.getItemViewType(position) != ParticipantDetailAdapter.TYPE_HEADER) {
			if(item.isCategory) {
				// The category is loaded only to pass its name along with its id.
				Entity category = new Entity("category", item.id);
				
				// Start the tournament list activity and gives it the id of the category
				Intent intent = new Intent(getActivity(), TournamentListActivity.class);
				intent.putExtra("categoryId", item.id);
				intent.putExtra("categoryName", category.getString("name"));
				startActivity(intent);
			} else { // If the item corresponds to a tournament
				Entity tournament = new Entity("tournament", item.id);
				Tournament.startTournamentActivity(getActivity(), tournament);
			}
		}
	}
}
