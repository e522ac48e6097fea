/*
 * Tests the versus tournament screen, whose participants layout holds one row per participant with
 * a name, a ranking, a score field and plus and minus buttons. Tournaments are built, opened,
 * shared and driven through menus with static helpers imported from MatchTournamentTest. ranking()
 * flattens every row into "name rank score, " so that a whole screen compares as one string.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.qualazo.scores3.MatchTournamentTest.click;
import static org.qualazo.scores3.MatchTournamentTest.cup;
import static org.qualazo.scores3.MatchTournamentTest.menu;
import static org.qualazo.scores3.MatchTournamentTest.open;
import static org.qualazo.scores3.MatchTournamentTest.shared;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.qualazo.scores3.activity.tournament.TournamentVersusActivity;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.fakes.RoboMenuItem;

public class VersusTournamentTest extends AppTest {

	private static View row(TournamentVersusActivity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.participants)).getChildAt(i);
	}

	/**
	 * The rows are read from the score field's text, so a typed value counts as soon as it is
	 * entered.
	 */
	private static String ranking(TournamentVersusActivity a) {
		String s = "";
		for (int i = 0; i < ((LinearLayout) a.findViewById(R.id.participants)).getChildCount(); i++)
			s += ((TextView) row(a, i).findViewById(R.id.name)).getText() + " "
					+ ((TextView) row(a, i).findViewById(R.id.ranking)).getText() + " "
					+ ((EditText) row(a, i).findViewById(R.id.score)).getText() + ", ";
		return s;
	}

	/** Job 24: +/- buttons and a typed score change the scores and the live ranking. */
	@Test
	public void scoresAndRanking() {
		Entity t = cup(Tournament.TYPE_VERSUS, "Ann", "Bob", "Cid");
		TournamentVersusActivity a = open(t, TournamentVersusActivity.class).get();
		// All three participants start at 0 and share 1°.
		assertEquals("Ann 1° 0, Bob 1° 0, Cid 1° 0, ", ranking(a));
		// Two pluses on Bob give 2, one minus on Ann gives -1, and Cid is typed as 5, so 5, 2 and
		// -1 rank 1°, 2° and 3°.
		row(a, 1).findViewById(R.id.button_plus).performClick();
		row(a, 1).findViewById(R.id.button_plus).performClick();
		row(a, 0).findViewById(R.id.button_minus).performClick();
		((EditText) row(a, 2).findViewById(R.id.score)).setText("5");
		assertEquals("Ann 3° -1, Bob 2° 2, Cid 1° 5, ", ranking(a));
		// Reopening the tournament shows the same scores and ranks, so each change, typed ones
		// included, is already stored.
		assertEquals("Ann 3° -1, Bob 2° 2, Cid 1° 5, ",
				ranking(open(t, TournamentVersusActivity.class).get()));
	}

	/** Job 24: a participant added from the menu joins at 0; share and export carry the scores. */
	@Test
	public void addParticipantShareAndExport() throws Exception {
		Entity t = cup(Tournament.TYPE_VERSUS, "Ann", "Bob");
		// Saved outside the tournament so that the add menu can offer it as item 0.
		Entity cid = new Entity("participant");
		cid.setValue("name", "Cid");
		cid.setValue("enabled", 1);
		cid.save();
		TournamentVersusActivity a = open(t, TournamentVersusActivity.class).get();
		row(a, 1).findViewById(R.id.button_plus).performClick();
		click(menu(a, R.id.menu_add_participant, "error sd card"), 0);
		// Bob's 1 ranks first, and Ann and Cid share 2° with 0 each.
		assertEquals("Ann 2° 0, Bob 1° 1, Cid 2° 0, ", ranking(a));

		// The menu handler is called directly with a RoboMenuItem instead of a menu click.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_tournament));
		String text = shared(a).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("1. Bob (1 points)") && text.contains("2. Cid (0 points)"));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export_tournament));
		shared(a);
		// The export is read back from the ScoresKeeper folder on external storage.
		File csv = new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/tournament.csv");
		String content = new String(Files.readAllBytes(csv.toPath()), "ISO-8859-1");
		// The exported participants and scores follow ranking order: Bob, Ann, Cid with 1, 0, 0.
		assertTrue(content, content.startsWith("Cup;TYPE_VERSUS") && content.contains("Bob;Ann;Cid") && content.contains("1;0;0"));
	}
}
