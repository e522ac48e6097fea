package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.widget.CheckedParticipant;

/**
 * Adapter to display the enabled participants as checkable rows, to pick a tournament's
 * participants.
 */
public class ParticipantAdapterMultipleChoice extends BaseAdapter {

	/** Enabled participants to display, sorted by name. */
	ArrayList<Entity> list = new ArrayList<>();

	private Context context;

	/**
	 * Constructor. The list stays empty until updateList.
	 *
	 * @param context context
	 */
	public ParticipantAdapterMultipleChoice(final Context context) {
		this.context = context;
	}

	/**
	 * Reload the enabled participants from database and redraw.
	 */
	public void updateList() {
		list = Participant.fetchAllEnabled();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The participant id, by which the checks are restored.
		return list.get(position).getId();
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
