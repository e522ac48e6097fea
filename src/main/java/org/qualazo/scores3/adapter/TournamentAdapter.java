package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dataframework.Entity;

import org.qualazo.scores3.data.Tournament;

/**
 * Adapter to display the tournaments of a category, or of a participant, with their winners.
 */
public class TournamentAdapter extends EntityAdapter {

	/** Widget holder. */
	static class ViewHolder {
		TextView label;

		TextView winners;
	}

	private long categoryId;

	private long participantId;

	/**
	 * Constructor. The list stays empty until updateList.
	 *
	 * @param context context
	 * @param categoryId category whose tournaments are listed, -1 to list the participant's
	 * @param participantId participant whose tournaments are listed when categoryId is -1
	 */
	public TournamentAdapter(final Context context, final long categoryId,
			final long participantId) {
		super(context);
		this.categoryId = categoryId;
		this.participantId = participantId;
	}

	/**
	 * Reload the tournaments from database and redraw.
	 */
	public void updateList() {
		if (categoryId != -1) {
			list = Tournament.findByCategory(categoryId);
		} else {
			list = Tournament.findByParticipant(participantId);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(android.R.id.text1);
			holder.winners = (TextView) view.findViewById(android.R.id.text2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Entity tournament = list.get(position);
		holder.label.setText(tournament.getString("label"));
		holder.winners.setText(Tournament.getWinnersLabel(context, tournament));

		return view;
	}
}
