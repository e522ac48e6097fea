/*
 * Tests the match tournament screen and provides helpers shared with the other test classes. cup
 * builds a tournament with fresh players, match stores one result, open reaches a screen through
 * the tournament list as a tap would, and menu and click drive dialog fragments. Dialogs are shown
 * through fragment transactions, so the helpers idle the main looper before looking a fragment up
 * by tag and after each click. The tests cover the ranking table, the context menu with deletion
 * across recreation, generating and resetting matches, sharing and export, and the settings
 * screen.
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
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dataframework.Entity;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.activity.tournament.TournamentListFragment;
import org.qualazo.scores3.activity.tournament.TournamentMatchActivity;
import org.qualazo.scores3.activity.tournament.TournamentMatchPreferencesActivity;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.data.TournamentPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class MatchTournamentTest extends AppTest {

	/** Makes a tournament "Cup" of the given type and players in a new activity (category). */
	static Entity cup(String type, String... names) {
		// Each call makes a new category with the same name, so the tournament is always the only
		// one in its category.
		Entity category = new Entity("category");
		category.setValue("name", "Chess");
		category.save();
		ArrayList<Entity> players = new ArrayList<Entity>();
		for (String name : names) {
			Entity p = new Entity("participant");
			p.setValue("name", name);
			p.setValue("enabled", 1);
			p.setValue("avatar", 0);
			p.save();
			players.add(p);
		}
		// Only the players made here take part; other saved participants stay outside.
		return Tournament.create(category.getId(), type, "Cup", players, RuntimeEnvironment.getApplication());
	}

	/** Opens the tournament as a tap in its activity's tournament list does. */
	static <T extends Activity> ActivityController<T> open(Entity tournament, Class<T> type) {
		// The category id is read with getInt and widened to long for the extra that filters the
		// list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TournamentListActivity.class)
				.putExtra(TournamentListFragment.EXTRAS_CATEGORY_ID, (long) tournament.getInt("category_id"));
		Activity list = Robolectric.buildActivity(TournamentListActivity.class, intent).setup().get();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		intent = shadowOf(list).getNextStartedActivity();
		// This fails early if the list maps the tournament type to a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent the list started, so extras such as id_tournament
		// are the list's own.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * team1Index and team2Index index into getParticipants order; each team gets exactly one
	 * player.
	 */
	static void match(long tournament, int team1Index, int result1, int team2Index, int result2) {
		ArrayList<Entity> players = Tournament.getParticipants(tournament);
		Match m = new Match();
		m.team1.add(players.get(team1Index));
		m.team2.add(players.get(team2Index));
		m.result1 = result1;
		m.result2 = result2;
		m.save(tournament);
	}

	static long id(Activity a) {
		// Returns -1 when the intent has no tournament id.
		return a.getIntent().getLongExtra("id_tournament", -1);
	}

	/** The ranking row's cells: position, name, points, won, drawn, lost. */
	static String row(Activity a, int row) {
		// Row 0 of the table is a header, so row 1 is the first-ranked player.
		TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.ranking_table)).getChildAt(row);
		String s = "";
		for (int id : new int[] { R.id.ranking_text, R.id.name, R.id.points, R.id.winMatch, R.id.nullMatch, R.id.lostMatch })
			s += ((TextView) r.findViewById(id)).getText() + " ";
		return s.trim();
	}

	static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.header_matches_list)).getText().toString();
	}

	/** Picks the item of a menu and, in the dialog it opens, the given list entry or button. */
	static AlertDialog menu(AppCompatActivity a, int item, String tag) {
		// The handler is called directly with a fake item. If no fragment has the tag afterwards,
		// the getDialog call throws NullPointerException.
		a.onOptionsItemSelected(new RoboMenuItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void click(AlertDialog d, int which) {
		// A non-negative which is a list position. Negative values are the DialogInterface BUTTON_
		// constants (-1, -2 or -3).
		if (which >= 0)
			d.getListView().performItemClick(null, which, which);
		else
			d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent shared(Activity a) {
		// Sharing wraps the real intent in a chooser; its inner intent is returned.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Job 21: the ranking table and match list; a long press deletes a match (confirmed after a rotation) or opens it for modification. */
	@Test
	public void rankingAndContextMenu() {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob", "Cid");
		// Ann beats Bob 3-1 for 3 points, and Bob and Cid draw 2-2 for 1 point each. With Cid and
		// Bob tied on 1 point, the test expects Cid, who has no defeat, to be listed above Bob.
		match(t.getId(), 0, 3, 1, 1);
		match(t.getId(), 1, 2, 2, 2);
		ActivityController<TournamentMatchActivity> c = open(t, TournamentMatchActivity.class);
		TournamentMatchActivity a = c.get();
		assertEquals("Matches (2)", header(a));
		assertEquals("1 Ann 3 1 0 0", row(a, 1));
		assertEquals("2 Cid 1 0 1 0", row(a, 2));
		assertEquals("3 Bob 1 0 1 1", row(a, 3));

		ListView list = (ListView) a.findViewById(android.R.id.list);
		ContextMenu menu = new ContextMenuBuilder(a);
		// Position 1 is the second match, the 2-2 draw, whose score becomes the menu header.
		a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 1));
		assertEquals("2 - 2", ((ContextMenuBuilder) menu).getHeaderTitle());
		// Item 1 opens the match for editing with its event id; item 0 asks to delete it.
		a.onContextItemSelected(menu.getItem(1));
		assertEquals(Tournament.getMatchList(id(a), false).get(1).idEvent,
				shadowOf(a).getNextStartedActivity().getLongExtra("id_event", -1));

		a.onContextItemSelected(menu.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The recreation stands in for a rotation: the restored confirm dialog must still delete
		// the right match.
		a = c.recreate().get();
		// The views are fetched again because recreate builds new ones.
		list = (ListView) a.findViewById(android.R.id.list);
		click((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirm delete")).getDialog(),
				DialogInterface.BUTTON_POSITIVE);
		assertEquals("Matches (1)", header(a));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1 Ann 3 1 0 0", row(a, 1));
		// With the draw removed, Bob has 0 points and one defeat; Cid, with no matches, is not
		// checked.
		assertEquals("2 Bob 0 0 0 1", row(a, 2));
	}

	/** Job 21: generating all 1 against 1 matches (over a rotation), adding a participant, resetting, then new matches without the old dates. */
	@Test
	public void generateAddParticipantAndReset() {
		ActivityController<TournamentMatchActivity> c = open(cup(Tournament.TYPE_MATCH, "Ann", "Bob", "Cid"), TournamentMatchActivity.class);
		// Dan is enabled but made after the tournament, so he is not a participant and is the only
		// one the picker can offer.
		Entity dan = new Entity("participant");
		dan.setValue("name", "Dan");
		dan.setValue("enabled", 1);
		dan.save();

		menu(c.get(), R.id.menu_generate_matches, "generate matches");
		// The generate dialog is opened before the recreation, so the choices below come from the
		// restored dialog.
		TournamentMatchActivity a = c.recreate().get();
		AlertDialog generate = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("generate matches")).getDialog();
		// Three players give 3 one-against-one pairs, and also 3 one-against-two matches, each
		// player against the other two.
		assertEquals("1 against 1  [3 matches]", generate.getListView().getAdapter().getItem(0));
		assertEquals("1 against 2  [3 matches]", generate.getListView().getAdapter().getItem(1));
		click(generate, 0);
		assertEquals("Matches (3)", header(a));
		for (Match m : Tournament.getMatchList(id(a), false))
			assertEquals(1, m.team1.size() * m.team2.size());
		assertEquals("1 Ann 0 0 0 0", row(a, 1));

		AlertDialog picker = menu(a, R.id.menu_add_participant, "participant picker");
		assertEquals(1, picker.getListView().getCount());
		click(picker, 0);
		// The header row plus four players make 5 rows.
		assertEquals(5, ((TableLayout) a.findViewById(R.id.ranking_table)).getChildCount());
		assertTrue(row(a, 4).contains("Dan"));

		// A date is set on a match first, so the final check shows that dates do not carry over to
		// matches generated after the reset.
		TournamentPreferences.setMatchDate(Tournament.getMatchList(id(a), false).get(0).idEvent, a);
		click(menu(a, R.id.menu_reset_tournament, "reset tournament"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Matches (0)", header(a));
		// The reset removes every match but keeps all four participants.
		assertEquals(4, Tournament.getParticipants(id(a)).size());
		click(menu(a, R.id.menu_generate_matches, "generate matches"), 0);
		for (Match m : Tournament.getMatchList(id(a), false))
			assertEquals("", TournamentPreferences.getMatchDate(m.idEvent, a));
	}

	/** Job 21: share sends the ranking as text; export writes the tournament CSV and shares it. */
	@Test
	public void shareAndExport() throws Exception {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob");
		match(t.getId(), 0, 3, 1, 1);
		TournamentMatchActivity a = open(t, TournamentMatchActivity.class).get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_tournament));
		String text = shared(a).getStringExtra(Intent.EXTRA_TEXT);
		// The 3-1 win gives 3 points and the loss 0; the text is the failure message.
		assertTrue(text, text.contains("1. Ann (3 points)") && text.contains("2. Bob (0 points)"));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export_tournament));
		File csv = new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/tournament.csv");
		assertEquals(android.net.Uri.fromFile(csv), shared(a).getParcelableExtra(Intent.EXTRA_STREAM));
		String content = new String(Files.readAllBytes(csv.toPath()), "ISO-8859-1");
		// The content is read in ISO-8859-1; the file starts with a label;type header, and each
		// match line holds a team, a score and its players.
		assertTrue(content, content.startsWith("Cup;TYPE_MATCH") && content.contains("Team 1;3;Ann"));
	}

	/** Job 23: settings opened from the menu; typed victory points change the ranking, bonus enables its fields. */
	@Test
	public void settings() {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob");
		match(t.getId(), 0, 3, 1, 1);
		ActivityController<TournamentMatchActivity> c = open(t, TournamentMatchActivity.class);
		TournamentMatchActivity a = c.get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tournament_settings));
		PreferenceActivity s = next(a, TournamentMatchPreferencesActivity.class);

		// Preference keys end in the tournament id, so settings are stored per tournament.
		EditTextPreference victory = (EditTextPreference) s.findPreference("tm_victory_points_" + id(a));
		assertEquals("3", victory.getSummary());
		// The list positions follow the order of the settings screen: 1 opens the victory points
		// field and 5 toggles the bonus box.
		s.getListView().performItemClick(null, 1, 1);
		victory.getEditText().setText("5");
		click((AlertDialog) victory.getDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("5", victory.getSummary());

		EditTextPreference offensive = (EditTextPreference) s.findPreference("tm_offensive_bonus_" + id(a));
		// The bonus fields stay disabled until the bonus box is checked.
		assertFalse(offensive.isEnabled());
		CheckBoxPreference bonus = (CheckBoxPreference) s.findPreference("tm_enable_bonus_" + id(a));
		s.getListView().performItemClick(null, 5, 5);
		assertTrue(bonus.isChecked() && offensive.isEnabled());

		// The pause and resume make the match screen reload its ranking. The 3-1 win now shows 6
		// points: the typed 5 plus 1, with bonus now on.
		c.pause().resume();
		assertEquals("1 Ann 6 1 0 0", row(a, 1));

		// A cleared field keeps the default it shows.
		for (String key : new String[] { "tm_victory_points_", "tm_null_points_", "tm_defeat_points_", "tm_offensive_bonus_", "tm_defensive_bonus_" }) {
			EditTextPreference field = (EditTextPreference) s.findPreference(key + id(a));
			// Types an empty value through PointTournamentTest.type; the summary must still equal
			// the stored text.
			PointTournamentTest.type(s, field, "");
			assertEquals(key, field.getSummary(), field.getText());
		}
	}
}
