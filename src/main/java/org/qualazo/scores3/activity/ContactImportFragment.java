/*
 * Loads contacts from visible groups, each with its first email, in a background task and shows
 * them in a multiple-choice list. When the load finishes, it fills the adapter's list and enables
 * the import menu item, which stays disabled until then. The import action runs a second task off
 * the main thread with the list hidden, then finishes the host activity. Each checked contact
 * creates or updates a participant matched by name and gets a random avatar index. Its contact
 * photo is copied to a private PNG file named by contact id.
 */
package org.qualazo.scores3.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.AvatarAdapter;
import org.qualazo.scores3.adapter.ContactAdapter;
import org.qualazo.scores3.data.ContactBean;
import org.qualazo.scores3.data.Participant;

public class ContactImportFragment extends ListFragment {

	/**
	 * Replaced by the loading task; the adapter gets the result through its list field in
	 * onPostExecute.
	 */
	private ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
	private ContactAdapter contactAdapter;
	private AsyncTask<Void, Void, ArrayList<ContactBean>> contactAsyncTask;
	/**
	 * Import item, disabled in onCreateOptionsMenu and enabled once the contacts have loaded.
	 */
	private MenuItem contactMenuItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.import_contact_from_contact_list);
		setHasOptionsMenu(true);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Multiple choice lets getCheckedItemPositions report which contacts to import.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// set adapter
		contactAdapter = new ContactAdapter(getActivity(), contacts);
		setListAdapter(contactAdapter);
		getListView().setItemsCanFocus(false);

		// Async task to get contact
		contactAsyncTask = new AsyncTask<Void, Void, ArrayList<ContactBean>>() {

			@Override
			protected ArrayList<ContactBean> doInBackground(Void... params) {
				// Queries contact id and display name for contacts in visible groups, sorted by
				// name; column 0 is the id and column 1 the name.
				Cursor cur = getActivity()
						.getContentResolver()
						.query(ContactsContract.Contacts.CONTENT_URI,
								new String[] {
										ContactsContract.Contacts._ID,
										ContactsContract.Contacts.DISPLAY_NAME },
								ContactsContract.Contacts.IN_VISIBLE_GROUP, // Display
																			// only
																			// contact
																			// in
																			// contacts
																			// views
								null, ContactsContract.Contacts.DISPLAY_NAME
										+ " ASC");

				contacts = new ArrayList<ContactBean>();

				// A load cancelled by onDestroyView stops before the next contact and closes the
				// cursor, so it does not go on asking an activity that is leaving.
				while (!isCancelled() && cur.moveToNext()) {

					String email = "";

					// One query per contact; only the first email row is kept, and a contact with
					// none keeps the empty string.
					Cursor emailsCur = getActivity()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = " + cur.getLong(0), null,
									null);

					if (emailsCur.moveToNext()) {
						email = emailsCur
								.getString(emailsCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					emailsCur.close();

					ContactBean contact = new ContactBean(cur.getLong(0),
							cur.getString(1), email);

					contacts.add(contact);
				}
				cur.close();
				return contacts;
			}

			@Override
			protected void onPostExecute(final ArrayList<ContactBean> result) {
				if (ContactImportFragment.this != null) {
					contactAdapter.list = result;
					contactAdapter.notifyDataSetChanged();
					setListShown(true);
					contactMenuItem.setEnabled(true);
				}
			};

		};

		contactAsyncTask.execute();
		// The list stays hidden behind the progress indicator until onPostExecute shows it.
		setListShown(false);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled AsyncTask skips onPostExecute and ends its contact loop, so the load never
		// touches a destroyed view.
		contactAsyncTask.cancel(true);
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.import_contact, menu);
		// Takes the first item of the inflated menu to be the import action.
		contactMenuItem = menu.getItem(0);
		contactMenuItem.setEnabled(false);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_import_contacts:
			// With nothing checked, a toast is shown instead of starting the import.
			if (getListView().getCheckedItemCount() > 0) {
				new importContactTask().execute();

			} else {
				Toast.makeText(getActivity(), R.string.no_contact_selectect,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void importContacts() {
		// get listview checked item
		SparseBooleanArray list = getListView().getCheckedItemPositions();
		// The array can hold false entries for rows that were unchecked, so each value is tested;
		// keyAt gives the list position.
		for (int i = 0; i < list.size(); i++) {
			if (list.valueAt(i)) {
				ContactBean contact = (ContactBean) getListView().getAdapter()
						.getItem(list.keyAt(i));
				// A participant with the same name is updated rather than duplicated.
				Entity contactEntity = Participant.findByName(contact.contactName);
				if (contactEntity == null)
					contactEntity = new Entity("participant");
				contactEntity.setValue("name", contact.contactName);
				contactEntity.setValue("contact_id", contact.contactId);
				contactEntity.setValue("enabled", 1);
				// Any of the thumbnails, e.g. indices 0 to 9 for 10 thumbnails.
				contactEntity.setValue("avatar", new Random()
						.nextInt(AvatarAdapter.mThumbIds.length));
				// Saved before setMail so the entity has an id to attach the mail to.
				contactEntity.save();
				Participant.setMail(contactEntity.getId(), contact.mail);
				
				// Save avatar
				Bitmap avatar = ((ContactAdapter) getListAdapter()).photoLoader
						.getContactPhoto(getActivity(), contact.contactId);
				// If there is no photo or writing fails, any earlier file with that contact id's
				// name is deleted so no stale image remains.
				if (avatar != null)
					try {
						FileOutputStream fOut = getActivity().openFileOutput(
								contact.contactId + ".png",
								Context.MODE_PRIVATE);
						avatar.compress(Bitmap.CompressFormat.PNG, 90, fOut);
						fOut.close();
					} catch (Exception e) {
						File image = getActivity().getFileStreamPath(
								contact.contactId + ".png");
						if (image.exists())
							image.delete();
					}
				else {
					File image = getActivity().getFileStreamPath(
							contact.contactId + ".png");
					if (image.exists())
						image.delete();
				}
			}
		}
	}

	private class importContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list so the progress indicator shows while contacts are imported.
			setListShown(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			importContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Finishes the host once all checked contacts have been saved in doInBackground.
			getActivity().finish();
		}
	}

}
