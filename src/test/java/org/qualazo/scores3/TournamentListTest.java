/*
 * Tests the per-category tournament list and holds static helpers that the other test classes
 * reuse: builders for categories and participants, opening the list, long-press menu picks, dialog
 * confirmation, reading a sent intent and idling the main looper. Setup saves two categories, two
 * participants and three point tournaments that include both participants. One of them is in Cards
 * and two are in Darts. Setup also plays one turn in Cup, where Ann's 9 beats Bob's 4. The tests
 * walk from the Home tile to the list, open settings and a new tournament, share, rename, move and
 * delete rows, and check that a list emptied by deletion closes.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.tournament.NewTournamentActivity;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.activity.tournament.TournamentListPreferenceActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointActivity;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TournamentListTest extends AppTest {

	private Entity darts, cards, cup, league;

	@Before
	public void data() {
		cards = category("Cards");
		darts = category("Darts");
		Entity ann = participant("Ann"), bob = participant("Bob");
		ArrayList<Entity> both = new ArrayList<>(Arrays.asList(ann, bob));
		// This Cards tournament keeps Cards non-empty and is never shown in the Darts list.
		Tournament.create(cards.getId(), Tournament.TYPE_POINT, "Other", both, RuntimeEnvironment.getApplication());
		cup = Tournament.create(darts.getId(), Tournament.TYPE_POINT, "Cup", both, RuntimeEnvironment.getApplication());
		league = Tournament.create(darts.getId(), Tournament.TYPE_POINT, "League", both, RuntimeEnvironment.getApplication());
		// Only Cup gets a turn, so it is the only tournament with events and results.
		long turn = Event.createEvent(cup.getId());
		Tournament.addResult(turn, ann.getId(), "", 9);
		Tournament.addResult(turn, bob.getId(), "", 4);
	}

	/** Job 15: the activity's tile on Home lists its tournaments with their winner, a tap opens one. */
	@Test
	public void homeTileListsTheActivityTournamentsAndTapOpensOne() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Tile 3 is expected to be Darts, as the title assertion checks.
		grid.getAdapter().getView(3, null, grid).findViewById(android.R.id.button1).performClick();
		TournamentListActivity list = next(main, TournamentListActivity.class);
		assertEquals("Tournaments [Darts]", list.getTitle().toString());
		ListView view = (ListView) list.findViewById(android.R.id.list);
		// Only the two Darts tournaments are listed.
		assertEquals(2, view.getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("Cup", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// The winner comes from the one turn, where 9 beats 4.
		assertEquals("Winner: Ann", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		view.performItemClick(null, 0, cup.getId());
		assertEquals("Cup", next(list, TournamentPointActivity.class).getTitle().toString());
	}

	/** The options menu opens the activity's settings and a new tournament in it (the ranking: CategoryRankingTest). */
	@Test
	public void optionsMenuOpensSettingsAndNewTournament() {
		TournamentListActivity list = open(darts);
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		assertEquals("Settings [Darts]", next(list, TournamentListPreferenceActivity.class).getTitle().toString());
		shadowOf(list).clickMenuItem(R.id.menu_new_tournament);
		assertEquals("New tournament [Darts]", next(list, NewTournamentActivity.class).getTitle().toString());
	}

	/** Context share sends the ranking text; rename refuses an empty label and saves a new one, also after turning the device. */
	@Test
	public void contextShareAndRename() {
		TournamentListActivity list = open(darts);
		ListView view = (ListView) list.findViewById(android.R.id.list);
		// Row 0 is Cup, whose ranking follows that turn.
		pick(view, 0, R.string.share);
		assertEquals("Results of the tournament Cup\n\n1. Ann\n2. Bob\n", sent(list).getStringExtra(Intent.EXTRA_TEXT));

		pick(view, 1, R.string.rename);
		// An empty label is refused and the stored label stays unchanged.
		rename("");
		assertEquals("A name is required.", ShadowToast.getTextOfLatestToast());
		assertEquals("League", label(league));
		pick(view, 1, R.string.rename);
		rename("Final");
		assertEquals("Final", label(league));
		// The adapter's entity is refreshed too, so the row shows the new label without reopening
		// the list.
		assertEquals("Final", ((Entity) view.getItemAtPosition(1)).getString("label"));
		pick(view, 1, R.string.rename);
		// Recreating while the rename dialog is open checks that the dialog shown afterwards still
		// saves to the same tournament.
		list.recreate();
		rename("Last");
		assertEquals("Last", label(league));
	}

	/** Move puts a tournament in another activity, delete removes it with its turns; an emptied list closes. */
	@Test
	public void moveAndDeleteEmptyTheListAndCloseIt() {
		TournamentListActivity list = open(darts);
		ListView view = (ListView) list.findViewById(android.R.id.list);
		pick(view, 1, R.string.move);
		// Item 0 of the move dialog is expected to be Cards, which the category_id assertion
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Tournament moved.", ShadowToast.getTextOfLatestToast());
		assertEquals(cards.getId(), Tournament.findById(league.getId()).getInt("category_id"));
		// One row remains, so the list stays open.
		assertEquals(1, view.getCount());
		assertFalse(list.isFinishing());

		// Deleting Cup, the last row, must also remove its participations, its event and its
		// results.
		pick(view, 0, R.string.delete);
		yes();
		DataFramework data = DataFramework.getInstance();
		assertEquals(0, data.getEntityList("tournament", "_id = " + cup.getId()).size());
		assertEquals(0, data.getEntityList("participate", "tournament_id = " + cup.getId()).size());
		// Zero holds across all tournaments because Cup held the only event and results.
		assertEquals(0, data.getEntityList("event").size() + data.getEntityList("result").size());
		assertTrue(list.isFinishing());
	}

	/** The list as the activity's tile on Home opens it. */
	static TournamentListActivity open(Entity category) {
		// The extras are the category id and name that the list reads to load its rows and build
		// its title.
		return Robolectric.buildActivity(TournamentListActivity.class, new Intent().putExtra("categoryId", category.getId())
				.putExtra("categoryName", category.getString("name"))).setup().get();
	}

	/**
	 * Sets the label field of the latest dialog and confirms it.
	 */
	private static void rename(String label) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.label)).setText(label);
		yes();
	}

	/** The intent in the chooser that from started last. */
	static Intent sent(Activity from) {
		// The started activity is a chooser whose EXTRA_INTENT holds the actual send intent;
		// reading it also takes the chooser off the started queue.
		return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Confirms the dialog shown last. */
	static void yes() {
		// Idling after the click runs whatever the confirmation posted, such as reloading the
		// list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String label(Entity tournament) {
		return Tournament.findById(tournament.getId()).getString("label");
	}

	/** Long-presses the row and picks the context menu item with this title. */
	static void pick(ListView view, int position, int title) {
		// Idling first lets the list lay out its rows; getChildAt counts laid-out children, so the
		// position must be among the visible ones.
		idle();
		view.getChildAt(position).performLongClick();
		// The context menu is read from the latest alert dialog, and its items are MenuItems.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// Every item whose title equals the resource string is clicked; if none matches, nothing
		// is clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(view.getContext().getString(title)))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Entity category(String name) {
		Entity category = new Entity("category");
		category.setValue("name", name);
		category.save();
		return category;
	}

	static Entity participant(String name) {
		Entity participant = new Entity("participant");
		participant.setValue("name", name);
		// Each participant is saved as enabled.
		participant.setValue("enabled", 1);
		participant.save();
		return participant;
	}
}
