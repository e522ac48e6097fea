/*
 * Exercises the participant list: opening it from the main screen, its rows, CSV export with
 * sharing, and the delete and associate actions of the row context menu. Tests seed participants
 * and tournaments through Participant, Tournament and Entity, then build the list activity with
 * start. They act through contextItem and pick, and read the rows back through rows. Each context
 * menu and dialog is an AlertDialog, and idle runs the main looper between steps so that dialog
 * fragments and list changes are in place before anything is checked.
 */
package org.qualazo.scores3.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.activity.ParticipantListFragment;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ParticipantListTest extends AppTest {

	/**
	 * Set by start or by navigating from Main; every helper reads the screen through it.
	 */
	private ParticipantListActivity activity;
	private ParticipantListFragment fragment;

	/** The participants tile opens the list of enabled participants, by name, with their tournament count. */
	@Test
	public void listsEnabledParticipants() {
		// bob is created before Ann yet shows after her, so rows follow name order, not creation
		// order.
		long bob = Participant.getCreateParticipantId("bob");
		Participant.getCreateParticipantId("Ann");
		// Carl is disabled, so he is missing from the expected rows.
		disable(Participant.getCreateParticipantId("Carl"));
		// Only bob plays a tournament, so his second line ends in 1 and Ann's in 0.
		tournament(bob);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((GridView) main.findViewById(R.id.gridview)).getChildAt(1).findViewById(android.R.id.button1).performClick();
		activity = next(main, ParticipantListActivity.class);
		// rows(1) reads each row's name line; rows(2) reads its tournament-count line.
		assertEquals(Arrays.asList("Ann", "bob"), rows(1));
		assertEquals(Arrays.asList(activity.getString(R.string.tournaments) + ": 0",
				activity.getString(R.string.tournaments) + ": 1"), rows(2));
	}

	/** Menu export writes ScoresKeeper/participants.csv (name;mail;avatar) and shares it. */
	@Test
	public void exportWritesAndSharesFile() throws Exception {
		Entity ann = Participant.find(Participant.getCreateParticipantId("Ann"));
		// Ann gets avatar 2 and a mail while Bob gets neither, so Bob's line has empty mail and
		// avatar fields: "Bob;;".
		ann.setValue("avatar", 2);
		ann.save();
		Participant.setMail(ann.getId(), "ann@mail.example");
		Participant.getCreateParticipantId("Bob");
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_export);
		File csv = new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/participants.csv");
		assertEquals(Arrays.asList("Ann;ann@mail.example;2", "Bob;;"),
				Files.readAllLines(csv.toPath(), StandardCharsets.ISO_8859_1));
		// The started activity is a chooser that wraps an ACTION_SEND intent carrying the file's
		// URI as its stream.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(csv), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Context delete, once confirmed, disables the participant: it leaves the list but stays in the database. */
	@Test
	public void deleteDisables() {
		long ann = Participant.getCreateParticipantId("Ann");
		Participant.getCreateParticipantId("Bob");
		start();
		// Row 0 is Ann because rows are sorted by name; item 2 is delete.
		contextItem(0, 2);
		DialogFragment confirm = dialog("delete participant");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Bob"), rows(1));
		// find still returns Ann's row, now with enabled 0, so delete only disables her.
		assertEquals(0, Participant.find(ann).getInt("enabled"));
	}

	/** Associate merges the picked participant, even of the same name, into the selected one, unless both played the same tournament. */
	@Test
	public void associateMergesOrRefuses() {
		long ann = Participant.getCreateParticipantId("Ann");
		// A second enabled "Ann" is written directly as an Entity, giving two participants with
		// one name.
		Entity twin = new Entity("participant");
		twin.setValue("name", "Ann");
		twin.setValue("enabled", 1);
		twin.save();
		long carl = Participant.getCreateParticipantId("Carl");
		// The twin plays one tournament, while Carl and Ann share another, which blocks merging
		// Carl into Ann.
		tournament(twin.getId());
		long shared = tournament(carl);
		Tournament.addParticipant(shared, ann);
		start();
		// Associate on row 0, the Ann with the id in ann; picker position 1 here leads to the
		// refusal message, shown in the "confirm association" dialog.
		contextItem(0, 1);
		pick(1);
		assertEquals(activity.getString(R.string.cant_associate_message),
				shadowOf((AlertDialog) dialog("confirm association").getDialog()).getMessage().toString());
		contextItem(0, 1);
		// Picker position 0 is the twin; confirming the latest dialog merges it into Ann.
		pick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.success_association), ShadowToast.getTextOfLatestToast());
		assertNull(Participant.find(twin.getId()));
		// Ann now counts both tournaments, the shared one and the twin's, and the list shows a
		// single Ann.
		assertEquals(2, Participant.playedTournament(ann));
		assertEquals(Arrays.asList("Ann", "Carl"), rows(1));
	}

	private void start() {
		activity = Robolectric.buildActivity(ParticipantListActivity.class).setup().get();
	}

	/** Long-presses a row and taps an item of its context menu (0 modify, 1 associate, 2 delete). */
	private void contextItem(int row, int item) {
		ListView list = list();
		list.showContextMenuForChild(list.getChildAt(row));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		idle();
	}

	private void pick(int position) {
		((AlertDialog) dialog("associate participant").getDialog()).getListView().performItemClick(null, position, position);
		idle();
	}

	private DialogFragment dialog(String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private ListView list() {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// populateItems is needed because Robolectric does not lay out the list on its own.
		shadowOf(list).populateItems();
		return list;
	}

	private ArrayList<String> rows(int text) {
		ListView list = list();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(text == 1 ? android.R.id.text1 : android.R.id.text2))
					.getText().toString());
		return rows;
	}

	private static void disable(long id) {
		Entity participant = Participant.find(id);
		participant.setValue("enabled", 0);
		participant.save();
	}

	private static long tournament(long participant) {
		ArrayList<Entity> players = new ArrayList<Entity>();
		players.add(Participant.find(participant));
		// Makes a versus tournament named "T" with just this participant and returns its id, so a
		// test can add more players to it.
		return Tournament.create(1, Tournament.TYPE_VERSUS, "T", players, RuntimeEnvironment.getApplication()).getId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
