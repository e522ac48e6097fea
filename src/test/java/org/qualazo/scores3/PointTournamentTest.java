/*
 * Tests the point tournament screen. Setup saves a category, three participants and a point
 * tournament holding only the first two, so the third stays free to be added. open() reaches the
 * screen through the category's tournament list and returns its controller, so tests can recreate
 * it or pause and resume it. turn() types two scores and presses new turn, and row() flattens a
 * header row or the turn list into one string for comparison. The settings keys end in "_" plus
 * the tournament id.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointPreferencesActivity;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PointTournamentTest extends AppTest {

	private Entity darts, cup;

	@Before
	public void data() {
		darts = TournamentListTest.category("Darts");
		ArrayList<Entity> players = new ArrayList<>(Arrays.asList(TournamentListTest.participant("Ann"),
				TournamentListTest.participant("Bob")));
		// Saved but left out of the tournament, so it is the only choice the add-participant
		// picker should offer.
		TournamentListTest.participant("Cid");
		cup = Tournament.create(darts.getId(), Tournament.TYPE_POINT, "Cup", players, RuntimeEnvironment.getApplication());
	}

	/** Job 18: each turn's scores are saved and the fields emptied, typed ones kept over a rotation; ranking row, turn list (newest first), share and CSV follow. */
	@Test
	public void turnsFillRankingAndTurnListThatShareAndExportSend() throws Exception {
		ActivityController<TournamentPointActivity> controller = open();
		// An empty score is accepted when the other field has one; the CSV later shows it stored
		// as 0 (the turn "10;0").
		turn(controller.get(), "10", "");
		((EditText) ((ViewGroup) controller.get().findViewById(R.id.row_scores)).getChildAt(0)).setText("3");
		// recreate() stands in for a rotation. The 3 typed into the first field must survive while
		// the second stays empty, so the row reads "3 ".
		TournamentPointActivity screen = controller.recreate().get();
		assertEquals("3 ", row(screen, R.id.row_scores));
		turn(screen, "3", "12");
		// Totals are 10 + 3 = 13 and 0 + 12 = 12, so the first participant ranks 1° and the second
		// 2°.
		assertEquals("1° [13] 2° [12]", row(screen, R.id.row_ranking));
		// Both fields are emptied after a saved turn, which gives two empty cells joined by one
		// space.
		assertEquals(" ", row(screen, R.id.row_scores));
		// The turn list shows the newest turn first.
		assertEquals("[3, 12] [10, 0]", row(screen, android.R.id.list));

		shadowOf(screen).clickMenuItem(R.id.menu_share_tournament);
		assertEquals("Results of the tournament Cup\n\n1. Ann\n2. Bob\n",
				TournamentListTest.sent(screen).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(screen).clickMenuItem(R.id.menu_export_tournament);
		Intent exported = TournamentListTest.sent(screen);
		// The stream Uri's path is opened directly as a file.
		File csv = new File(((Uri) exported.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("tournament.csv", csv.getName());
		// The file is read as ISO-8859-1 and CRLF is turned into LF. The expected content has
		// sections for type, participants, ranking, totals and turns, with turns newest first.
		assertEquals("Cup;TYPE_POINT\nParticipants\nAnn;Bob\nRanking\n1;2\nTotal\n13;12\nTurns\n3;12\n10;0\n",
				new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n"));
	}

	/** A turn without any score is refused and leaves no turn; deleting a turn from its context menu removes its scores. */
	@Test
	public void emptyTurnIsRefusedAndDeletedTurnLeavesTheRanking() {
		TournamentPointActivity screen = open().get();
		turn(screen, "10", "0");
		// Two empty fields are refused, so the event count stays at 1.
		turn(screen, "", "");
		assertEquals("Enter at least one score.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Tournament.getNbEvents(cup.getId()));
		turn(screen, "3", "12");
		// With the newest turn first, position 1 is the older turn (10, 0). Deleting it leaves
		// totals of 3 and 12, so the ranking flips.
		TournamentListTest.pick((ListView) screen.findViewById(android.R.id.list), 1, R.string.delete);
		TournamentListTest.yes();
		assertEquals("[3, 12]", row(screen, android.R.id.list));
		assertEquals("2° [3] 1° [12]", row(screen, R.id.row_ranking));
	}

	/** An added participant gets a column and a 0 for each turn already played. */
	@Test
	public void addedParticipantScoresZeroForPlayedTurns() {
		TournamentPointActivity screen = open().get();
		turn(screen, "10", "4");
		shadowOf(screen).clickMenuItem(R.id.menu_add_participant);
		TournamentListTest.idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Only the participant not yet in the tournament is offered.
		assertEquals("[Cid]", Arrays.toString(shadowOf(picker).getItems()));
		shadowOf(picker).clickOnItem(0);
		TournamentListTest.idle();
		// The new participant gets 0 for the turn already played, so 10, 4 and 0 rank 1°, 2° and
		// 3°.
		assertEquals("1° [10] 2° [4] 3° [0]", row(screen, R.id.row_ranking));
		assertEquals("[10, 4, 0]", row(screen, android.R.id.list));
	}

	/** Job 19: ranking type and turn order change ranking and turns; goal points show in the title, empty ones give the default. */
	@Test
	public void settingsChangeRankingTurnOrderAndGoalPoints() {
		ActivityController<TournamentPointActivity> screen = open();
		turn(screen.get(), "10", "0");
		turn(screen.get(), "3", "12");
		shadowOf(screen.get()).clickMenuItem(R.id.menu_tournament_settings);
		PreferenceActivity settings = follow(screen.get(), TournamentPointPreferencesActivity.class).get();
		// Every preference of this tournament is keyed by name plus "_" plus its id, so
		// tournaments keep separate settings.
		String id = "_" + cup.getId();
		EditTextPreference points = (EditTextPreference) settings.findPreference("points_for_victory" + id);
		// Item 1 of the ranking type is lowest-wins, which disables the goal points field.
		assertEquals("Lowest score wins", choose(settings, "tm_ranking_type" + id, 1));
		assertFalse(points.isEnabled());
		assertEquals("Ascending", choose(settings, "turn_sort" + id, 1));
		// Pausing and resuming is how the test gets the screen to show the changed settings
		// without recreating it.
		screen.pause().resume();
		// With lowest-wins, 12 ranks 1° and 13 ranks 2°. With ascending order, the older turn (10,
		// 0) comes first.
		assertEquals("2° [13] 1° [12]", row(screen.get(), R.id.row_ranking));
		assertEquals("[10, 0] [3, 12]", row(screen.get(), android.R.id.list));

		// Item 2 of the ranking type enables goal points again.
		choose(settings, "tm_ranking_type" + id, 2);
		assertTrue(points.isEnabled());
		type(settings, points, "20");
		assertEquals("20", points.getSummary());
		screen.pause().resume();
		assertEquals("Cup - 20 points", screen.get().getTitle().toString());
		// An empty value falls back to 100, in both the summary and the title.
		type(settings, points, "");
		assertEquals("100", points.getSummary());
		screen.pause().resume();
		assertEquals("Cup - 100 points", screen.get().getTitle().toString());
	}

	/**
	 * Opens the category list, taps the Cup row by its id and follows the started point screen.
	 */
	private ActivityController<TournamentPointActivity> open() {
		TournamentListActivity list = TournamentListTest.open(darts);
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, cup.getId());
		return follow(list, TournamentPointActivity.class);
	}

	/** Starts, as the user's tap does, the activity that from started last, and keeps its controller. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's recorded queue, so each
		// started activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The intent itself is passed on, so the new activity sees the same extras; setup() drives
		// it to resumed and visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Types the scores of Ann and Bob and picks new turn. */
	static void turn(Activity screen, String ann, String bob) {
		// The children of the score row are the participants' fields, in tournament order.
		ViewGroup scores = (ViewGroup) screen.findViewById(R.id.row_scores);
		((EditText) scores.getChildAt(0)).setText(ann);
		((EditText) scores.getChildAt(1)).setText(bob);
		shadowOf(screen).clickMenuItem(R.id.menu_new_turn);
	}

	/** The cells of a header row, or the items of the turn list, joined by spaces. */
	private static String row(Activity screen, int id) {
		View row = screen.findViewById(id);
		StringBuilder text = new StringBuilder();
		// For a ListView the adapter count is used, so items that are not laid out are read as
		// well; for any other view the children are read as text cells.
		int n = row instanceof ListView ? ((ListView) row).getCount() : ((ViewGroup) row).getChildCount();
		for (int i = 0; i < n; i++)
			text.append(i > 0 ? " " : "").append(row instanceof ListView ? ((ListView) row).getItemAtPosition(i)
					: ((TextView) ((ViewGroup) row).getChildAt(i)).getText());
		return text.toString();
	}

	/** Picks the list preference's item and gives its summary then. */
	private static String choose(PreferenceActivity settings, String key, int item) {
		// Clicking a list preference opens its choice dialog; idling lets the dialog show before
		// an item is clicked.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		TournamentListTest.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TournamentListTest.idle();
		// The summary is read again after the click because the choice updates it.
		return settings.findPreference(key).getSummary().toString();
	}

	/**
	 * Opens the text preference's dialog, replaces the field's text and confirms it with yes(),
	 * which also idles the looper.
	 */
	static void type(PreferenceActivity settings, EditTextPreference preference, String text) {
		preference.performClick(settings.getPreferenceScreen());
		TournamentListTest.idle();
		preference.getEditText().setText(text);
		TournamentListTest.yes();
	}
}
