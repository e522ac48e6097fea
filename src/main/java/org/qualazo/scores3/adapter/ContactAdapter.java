package org.qualazo.scores3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.ContactBean;
import org.qualazo.scores3.data.ContactPhotoLoader;
import org.qualazo.scores3.widget.CheckedParticipant;

/**
 * Adapter do display all participant who can be add to a tournament.
 */
public class ContactAdapter extends BaseAdapter {

	/**
	 * Loads one contact photo off the UI thread. A null result keeps the placeholder already set
	 * on the icon.
	 */
	private class ContactPhotoTask extends AsyncTask<Void, Void, Bitmap> {
		private ImageView photo;
		private Long contactId;
		private Context context;

		public ContactPhotoTask(final ImageView photo, final Long contactId,
				final Context context) {
			this.photo = photo;
			this.contactId = contactId;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(final Void... params) {
			return photoLoader.getContactPhoto(context, contactId);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				photo.setImageBitmap(result);
			}
		}
	}

	public List<ContactBean> list;
	private Context context;
	public ContactPhotoLoader photoLoader;

	public ContactAdapter(final Context pContext, final List<ContactBean> list) {
		this.list = list;
		context = pContext;
		photoLoader = new ContactPhotoLoader();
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
		// The contact id doubles as the item id, and the photo cache is checked by it.
		return list.get(position).contactId;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = new CheckedParticipant(context);
		}

		ContactBean contact = list.get(position);

		((CheckedParticipant) view).text.setText(contact.contactName);

		ImageView icon = ((CheckedParticipant) view).icon;

		// When the loader reports a photo for this id, it is fetched directly on the UI thread;
		// null falls back to the placeholder. A task still running on this recycled row for
		// another contact is cancelled, so its late photo does not replace this one.
		if (photoLoader.hasPhoto(getItemId(position))) {
			if (view.getTag() != null)
				((ContactPhotoTask) view.getTag()).cancel(true);
			Bitmap photo = photoLoader.getContactPhoto(context, contact.contactId);
			if (photo != null) {
				icon.setImageBitmap(photo);
			}
			else {
				icon.setImageResource(R.drawable.ic_contact_picture_2);
			}
		}
		else {
			// A recycled row may still carry a task started for another contact. Cancelling it
			// keeps a late photo off this row, since a cancelled AsyncTask skips onPostExecute.
			ContactPhotoTask task = (ContactPhotoTask) view.getTag();

			if (task != null) {
				task.cancel(true);
			}

			icon.setImageResource(R.drawable.ic_contact_picture_2);
			task = new ContactPhotoTask(icon, contact.contactId, context);
			// If execute throws, the row keeps the placeholder; the task is still stored as the
			// tag.
			try {
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			view.setTag(task);
		}

		return view;
	}
}
