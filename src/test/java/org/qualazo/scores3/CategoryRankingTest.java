/*
 * Checks the per-activity ranking, which turns each tournament's finishing places into points and
 * sums them per participant. The fixture builds one activity with two point tournaments. The tests
 * read the scoring and ranking tables as text, check the shared message and the exported CSV, and
 * check how the per-place points set in the ranking's settings change the totals.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.activity.tournament.CategoryRankingActivity;
import org.qualazo.scores3.activity.tournament.CategoryRankingPreferencesActivity;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CategoryRankingTest extends AppTest {

	private Entity darts;

	@Before
	public void data() {
		// The Cup scores 9, 4, 1 put Ann, Bob and Cid 1st, 2nd and 3rd; the League scores 7, 2 put
		// Ann 1st and Bob 2nd.
		darts = TournamentListTest.category("Darts");
		Entity ann = TournamentListTest.participant("Ann"), bob = TournamentListTest.participant("Bob"),
				cid = TournamentListTest.participant("Cid");
		tournament("Cup", new Entity[] { ann, bob, cid }, 9, 4, 1);
		tournament("League", new Entity[] { ann, bob }, 7, 2);
	}

	/** Job 16: the ranking shows the points per place and each participant's places and total over the activity's tournaments. */
	@Test
	public void rankingSumsPlacePointsOverTheActivityTournaments() throws Exception {
		Activity ranking = open().get();
		// The scoring table is read from row 0, the ranking table from row 1. With 10 points for
		// 1st and 6 for 2nd, Ann gets 10+10=20 from two firsts, Bob 6+6=12 from two seconds and
		// Cid 4 from one third. The five counts after each total are places 1 to 5.
		assertEquals("1st 10 points|2nd 6 points|3rd 4 points|4th 2 points|5th 1 point", rows(ranking, R.id.scoring_table, 0));
		assertEquals("1 Ann 20 2 0 0 0 0|2 Bob 12 0 2 0 0 0|3 Cid 4 0 0 1 0 0", rows(ranking, R.id.ranking_table, 1));

		shadowOf(ranking).clickMenuItem(R.id.menu_share_results);
		assertEquals("Results of the activity Darts\n\n1 - Ann (20 points)\n2 - Bob (12 points)\n3 - Cid (4 points)\n",
				TournamentListTest.sent(ranking).getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(ranking).clickMenuItem(R.id.menu_category_ranking);
		Intent exported = TournamentListTest.sent(ranking);
		// The export's stream uri names the file itself: ScoresKeeper/category.csv in external
		// storage.
		File csv = new File(((Uri) exported.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/category.csv"), csv);
		// The file is read as ISO-8859-1 with CRLF turned into LF. Only its start is compared, up
		// to and including the blank line and the first tournament's label and type.
		assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n")
				.startsWith("Darts\nRanking;Name;Total;1st [10 points];2nd [6 points];3rd [4 points];4th [2 points];5th [1 point]\n"
						+ "1;Ann;20;2;0;0;0;0\n2;Bob;12;0;2;0;0;0\n3;Cid;4;0;0;1;0;0\n\nCup;TYPE_POINT\n"));
	}

	/** Job 17: points typed for a place change the ranking; an emptied value gives the default back. */
	@Test
	public void placePointsSettingsChangeTheRankingAndEmptyRestoresTheDefault() {
		ActivityController<CategoryRankingActivity> ranking = open();
		shadowOf(ranking.get()).clickMenuItem(R.id.menu_category_settings);
		PreferenceActivity settings = PointTournamentTest.follow(ranking.get(), CategoryRankingPreferencesActivity.class).get();
		assertEquals("Settings : Darts", settings.getTitle().toString());
		// The key for the first place's points ends with the activity id.
		EditTextPreference first = (EditTextPreference) settings.findPreference("ct_points_1_" + darts.getId());
		PointTournamentTest.type(settings, first, "25");
		assertEquals("25", first.getSummary());
		// Pausing and resuming the ranking is what brings the new points into the table. At 25 for
		// 1st, Ann has 25+25=50, while Bob, with no first place, keeps 12.
		ranking.pause().resume();
		assertEquals("1 Ann 50 2 0 0 0 0|2 Bob 12 0 2 0 0 0|3 Cid 4 0 0 1 0 0", rows(ranking.get(), R.id.ranking_table, 1));

		// Emptying the field restores 10 as both the stored text and the summary.
		PointTournamentTest.type(settings, first, "");
		assertEquals("10", first.getSummary());
		assertEquals("10", first.getText());
		ranking.pause().resume();
		assertEquals("1st 10 points", rows(ranking.get(), R.id.scoring_table, 0).split("\\|")[0]);
		// Without an activity the settings close.
		assertTrue(Robolectric.buildActivity(CategoryRankingPreferencesActivity.class).create().get().isFinishing());
	}

	/** Starts the ranking from the activity's tournament list menu. */
	private ActivityController<CategoryRankingActivity> open() {
		TournamentListActivity list = TournamentListTest.open(darts);
		shadowOf(list).clickMenuItem(R.id.menu_ranking);
		return PointTournamentTest.follow(list, CategoryRankingActivity.class);
	}

	private void tournament(String label, Entity[] players, int... scores) {
		Entity tournament = Tournament.create(darts.getId(), Tournament.TYPE_POINT, label,
				new ArrayList<>(Arrays.asList(players)), RuntimeEnvironment.getApplication());
		// One turn holds the whole result: each player gets scores[i] in it, so the scores follow
		// the players' order.
		long turn = Event.createEvent(tournament.getId());
		for (int i = 0; i < players.length; i++)
			Tournament.addResult(turn, players[i].getId(), "", scores[i]);
	}

	/** The text of the table's rows from the given one, cells joined by spaces, rows by "|". */
	private static String rows(Activity screen, int table, int from) {
		ViewGroup rows = (ViewGroup) screen.findViewById(table);
		StringBuilder text = new StringBuilder();
		for (int r = from; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			text.append(r > from ? "|" : "");
			// n counts the texts appended to this row, so only TextView cells are joined and
			// spaced; other children are skipped.
			for (int c = 0, n = 0; c < row.getChildCount(); c++)
				if (row.getChildAt(c) instanceof TextView)
					text.append(n++ > 0 ? " " : "").append(((TextView) row.getChildAt(c)).getText());
		}
		return text.toString();
	}
}
