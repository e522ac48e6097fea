/*
 * Checks the contact import flow under Robolectric. Contacts are seeded into a stub contacts
 * provider, the participant list's menu opens the import screen, and the test drives that screen's
 * list and import menu. Background tasks are held on a paused executor, so each step that waits
 * for loading or saving first drains the executor and then idles the main looper to deliver the
 * results.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.android.dataframework.Entity;
import com.android.providers.contacts.StubContactsProvider;

import org.junit.Test;
import org.qualazo.scores3.activity.ContactImportActivity;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.data.ContactBean;
import org.qualazo.scores3.data.Participant;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ContactImportTest extends AppTest {

	/**
	 * Inserts a contact row and reads the new row's id from the returned URI, then inserts an
	 * email data row pointing at that id. The provider must already be registered, or the insert
	 * has nowhere to go.
	 */
	private static void contact(String name, String mail) {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(r.insert(ContactsContract.Contacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(Email.CONTACT_ID, id);
		v.put(Email.DATA, mail);
		r.insert(Email.CONTENT_URI, v);
	}

	/** Contacts are listed by name; the import menu needs a check, then makes the checked ones participants. */
	@Test
	public void importsCheckedContacts() {
		// Registered under the contacts authority before any contact is inserted.
		Robolectric.setupContentProvider(StubContactsProvider.class, "com.android.contacts");
		contact("Zoe", "zoe@mail.org");
		contact("Adam", "adam@mail.org");
		contact("Mia", "mia@mail.org");
		// Async tasks queue on this executor until runAll, so the test chooses when loading and
		// importing happen.
		PausedExecutorService ex = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(ex);
		ParticipantListActivity list = Robolectric.buildActivity(ParticipantListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_import_contact);
		ContactImportActivity a = next(list, ContactImportActivity.class);
		// runAll runs the loading task and the idle delivers its result on the main thread;
		// without both, the list would still be empty.
		ex.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
		String names = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names += ((ContactBean) lv.getAdapter().getItem(i)).contactName + " ";
		// The contacts were inserted as Zoe, Adam, Mia and are listed sorted by name; the trailing
		// space comes from the loop.
		assertEquals("Adam Mia Zoe ", names);

		shadowOf(a).clickMenuItem(R.id.menu_import_contacts);
		assertEquals(a.getString(R.string.no_contact_selectect), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// After sorting, positions 0 and 2 are Adam and Zoe, so Mia is left out and two
		// participants are expected.
		lv.setItemChecked(0, true);
		lv.setItemChecked(2, true);
		shadowOf(a).clickMenuItem(R.id.menu_import_contacts);
		// The import also runs on the paused executor, so the screen is only finishing after this
		// drain and idle.
		ex.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(2, Participant.getParticipantCount());
		for (String name : new String[] { "Adam", "Zoe" }) {
			Entity p = Participant.findByName(name);
			assertEquals(1, p.getInt("enabled"));
			// Each expected address is built from the lower-cased name.
			assertEquals(name.toLowerCase() + "@mail.org", Participant.getMail(p.getId(), a));
		}
	}
}
