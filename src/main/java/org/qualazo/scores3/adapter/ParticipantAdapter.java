package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Participant;

/**
 * Adapter to display the enabled participants with their avatar, name and number of tournaments
 * played.
 */
public class ParticipantAdapter extends EntityAdapter {

	/** Widget holder. */
	static class ViewHolder {
		ImageView avatar;

		TextView name;

		TextView tournaments;
	}

	/**
	 * Constructor. The list is loaded at once, because the fragment restores its selection by
	 * position before its first updateList.
	 *
	 * @param context context
	 */
	public ParticipantAdapter(final Context context) {
		super(context);
		list = Participant.fetchAllEnabled();
	}

	/**
	 * Reload the enabled participants from database and redraw.
	 */
	public void updateList() {
		list = Participant.fetchAllEnabled();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.icon_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) view.findViewById(android.R.id.icon);
			holder.name = (TextView) view.findViewById(android.R.id.text1);
			holder.tournaments = (TextView) view.findViewById(android.R.id.text2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Entity participant = list.get(position);
		Participant.setAvatarDrawable(context, participant, holder.avatar);
		holder.name.setText(participant.getString("name"));
		holder.tournaments.setText(context.getString(R.string.tournaments) + ": "
				+ Participant.playedTournament(participant.getId()));

		return view;
	}
}
