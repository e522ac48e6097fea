package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.ParticipantBean;

/**
 * Adapter to preview the participants read from an imported CSV file: avatar, name and mail.
 */
public class ImportParticipantsAdapter extends BaseAdapter {

	/** Widget holder. */
	static class ViewHolder {
		ImageView avatar;

		TextView name;

		TextView mail;
	}

	/** Participants read from the file. */
	private ArrayList<ParticipantBean> list;

	private Context context;

	/** Inflater. */
	private LayoutInflater mInflater;

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param list participants to display
	 */
	public ImportParticipantsAdapter(final Context context,
			final ArrayList<ParticipantBean> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		return position;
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
			holder.mail = (TextView) view.findViewById(android.R.id.text2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ParticipantBean participant = list.get(position);
		// The avatar id comes from the file and indexes AvatarAdapter.mThumbIds.
		Participant.setAvatarDrawable(context, participant.avatarId, holder.avatar);
		holder.name.setText(participant.name);
		holder.mail.setText(participant.mail);

		return view;
	}
}
