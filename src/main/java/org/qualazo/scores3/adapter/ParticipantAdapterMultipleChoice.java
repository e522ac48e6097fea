package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.dataframework.Entity;

import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.widget.CheckedParticipant;

/**
 * Adapter to display the enabled participants as checkable rows, to pick a tournament's
 * participants.
 */
public class ParticipantAdapterMultipleChoice extends EntityAdapter {

	/**
	 * Constructor. The list stays empty until updateList.
	 *
	 * @param context context
	 */
	public ParticipantAdapterMultipleChoice(final Context context) {
		super(context);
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
		CheckedParticipant view = (CheckedParticipant) convertView;

		if (view == null) {
			view = new CheckedParticipant(context);
		}

		Entity participant = list.get(position);
		view.text.setText(participant.getString("name"));
		Participant.setAvatarDrawable(context, participant, view.icon);

		return view;
	}
}
