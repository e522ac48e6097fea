/*
 * Checks importing participants from a CSV file opened by a VIEW intent. One test round-trips the
 * app's own export after altering the database; the other feeds rows with bad fields and then an
 * unreadable file. Participants are saved directly as entities, their mail is stored separately by
 * id, and results are read back by name.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;

import com.android.dataframework.Entity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.qualazo.scores3.activity.ImportParticipants;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.data.Participant;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImportParticipantsTest extends AppTest {

	/**
	 * Starts the import screen as another app would: a VIEW intent with the file URI and the
	 * text/csv type.
	 */
	private static ImportParticipants open(File csv) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv");
		return Robolectric.buildActivity(ImportParticipants.class, view).setup().get();
	}

	/**
	 * The mail is set after save and keyed by the saved entity's id.
	 */
	private static Entity participant(String name, int avatar, String mail) {
		Entity p = new Entity("participant");
		p.setValue("name", name);
		p.setValue("avatar", avatar);
		p.setValue("enabled", 1);
		p.save();
		Participant.setMail(p.getId(), mail);
		return p;
	}

	/** The exported list, opened by a VIEW intent, creates the missing one and re-enables the disabled one. */
	@Test
	public void exportedCsvImportsParticipants() {
		Entity ann = participant("Ann", 2, "ann@mail.org");
		Entity bob = participant("Bob", 3, "bob@mail.org");
		ParticipantListActivity list = Robolectric.buildActivity(ParticipantListActivity.class).setup().get();
		// Exported while both are enabled and have mail, so the file holds both complete rows.
		assertTrue(Participant.exportParticipants(list, Participant.fetchAll()));
		// The database is then changed so the import has work to do: one participant is deleted,
		// and the other is disabled with its mail cleared.
		ann.delete();
		bob.setValue("enabled", 0);
		bob.save();
		Participant.setMail(bob.getId(), "");

		// The file that exportParticipants wrote under external storage.
		ImportParticipants a = open(new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/participants.csv"));
		ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// The preview lists both rows from the file before anything is imported.
		assertEquals(2, f.getListAdapter().getCount());
		shadowOf(a).clickMenuItem(R.id.menu_import);
		// The count is 2: the participant created again and the one re-enabled are both counted.
		assertEquals(a.getString(R.string.x_participants_imported, 2), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(2, Participant.getParticipantCount());
		Entity newAnn = Participant.findByName("Ann");
		assertEquals(2, newAnn.getInt("avatar"));
		assertEquals("ann@mail.org", Participant.getMail(newAnn.getId(), a));
		Entity oldBob = Participant.findByName("Bob");
		// The same id shows that the existing row was updated rather than duplicated, which also
		// keeps the count at 2.
		assertEquals(bob.getId(), oldBob.getId());
		assertEquals(1, oldBob.getInt("enabled"));
		assertEquals("bob@mail.org", Participant.getMail(bob.getId(), a));
	}

	/** A bad mail or avatar (not a number, or no thumbnail's) falls back to none; an unreadable file shows the error dialog, whose OK leaves. */
	@Test
	public void malformedCsv() throws Exception {
		// Rows are name;mail;avatar. The first row has a non-address mail and a non-numeric
		// avatar; the second has an empty mail and avatar 9. All are expected to end as avatar 0
		// and an empty mail.
		File csv = new File(Environment.getExternalStorageDirectory(), "bad.csv");
		try (FileWriter w = new FileWriter(csv)) {
			w.write("Cy;not a mail;x\nEve;;9\n");
		}
		ImportParticipants a = open(csv);
		shadowOf(a).clickMenuItem(R.id.menu_import);
		Entity cy = Participant.findByName("Cy");
		assertEquals(0, cy.getInt("avatar"));
		assertEquals("", Participant.getMail(cy.getId(), a));
		assertEquals(0, Participant.findByName("Eve").getInt("avatar"));

		try (FileWriter w = new FileWriter(csv)) {
			// One line holds a field of 100001 characters; the test expects this file to be
			// treated as unreadable.
			w.write("Dee;" + "x".repeat(100001) + "\n");
		}
		a = open(csv);
		// The idle lets the error dialog fragment be committed before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("error import")).getDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Nothing from the failed file is stored.
		assertEquals(null, Participant.findByName("Dee"));
	}
}
