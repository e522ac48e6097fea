/*
 * Tests the screen that enters or edits one match of a match tournament. Each participant row has
 * a team 1 and a team 2 button. A click puts the participant on that side, and a second click on
 * the same side takes them off again. The new-match menu item saves the match, and the tournament
 * screen is paused and resumed so its ranking reloads before it is checked.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.qualazo.scores3.MatchTournamentTest.cup;
import static org.qualazo.scores3.MatchTournamentTest.open;
import static org.qualazo.scores3.MatchTournamentTest.row;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.activity.tournament.TournamentMatchActivity;
import org.qualazo.scores3.activity.tournament.TournamentNewMatchActivity;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class NewMatchTest extends AppTest {

	/** The team 1 or team 2 button of the participant in the given row. */
	private static TextView name(Activity a, int row, int team) {
		// Rows start at 0 with no header, so row 0 is the first participant.
		return (TextView) ((TableLayout) a.findViewById(R.id.table_participants)).getChildAt(row)
				.findViewById(team == 1 ? R.id.name_team_1 : R.id.name_team_2);
	}

	private static void pick(Activity a, int row, int team) {
		name(a, row, team).performClick();
	}

	private static EditText score(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Job 22: a new match from the menu is picked, scored and recorded; a tap on it edits it. */
	@Test
	public void recordAndEdit() {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob", "Cid");
		ActivityController<TournamentMatchActivity> c = open(t, TournamentMatchActivity.class);
		c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_match));
		ActivityController<TournamentNewMatchActivity> n = PointTournamentTest.follow(c.get(), TournamentNewMatchActivity.class);
		TournamentNewMatchActivity m = n.get();
		// The first two participants both go to team 1. The recreation then checks that the
		// selection survives, shown by the white text of row 0's button.
		pick(m, 0, 1);
		pick(m, 1, 1);
		m = n.recreate().get();
		assertEquals(Color.WHITE, name(m, 0, 1).getCurrentTextColor());
		// Bob is moved from team 1 to team 2, so the match is Ann against Bob.
		pick(m, 1, 2);
		score(m, R.id.score1).setText("4");
		// Ann wins 4-2, which gives her 3 points and gives Bob one defeat.
		score(m, R.id.score2).setText("2");
		m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_match));
		assertTrue(m.isFinishing());
		c.pause().resume();
		assertEquals("1 Ann 3 1 0 0", row(c.get(), 1));
		assertEquals("2 Bob 0 0 0 1", row(c.get(), 2));

		((ListView) c.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		m = next(c.get(), TournamentNewMatchActivity.class);
		assertEquals("Edit match", m.getTitle());
		assertEquals("4", score(m, R.id.score1).getText().toString());
		// The edit makes it 1-2, so Bob now wins. The match count stays 1, showing the edit
		// replaced the match instead of adding one.
		score(m, R.id.score1).setText("1");
		m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_match));
		c.pause().resume();
		assertEquals("1 Bob 3 1 0 0", row(c.get(), 1));
		assertEquals(1, Tournament.getMatchList(t.getId(), false).size());
	}

	/** Job 22: a generated match opens blank; with an empty team it is refused, then recorded 0-0 and counted. */
	@Test
	public void generatedMatchNeedsBothTeams() {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob");
		ArrayList<Entity> players = Tournament.getParticipants(t.getId());
		// Builds a generated match directly: an event with the generated label and one player per
		// team, each with result 0.
		long event = Event.createEvent(t.getId(), Tournament.GENERATED_LABEL);
		Tournament.addResults(event, new ArrayList<Entity>(players.subList(0, 1)), "team1", 0);
		Tournament.addResults(event, new ArrayList<Entity>(players.subList(1, 2)), "team2", 0);
		ActivityController<TournamentMatchActivity> c = open(t, TournamentMatchActivity.class);
		// The unplayed generated match counts for nothing: no points and no draw.
		assertEquals("1 Ann 0 0 0 0", row(c.get(), 1));

		((ListView) c.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		TournamentNewMatchActivity m = next(c.get(), TournamentNewMatchActivity.class);
		// The score field is blank rather than 0.
		assertEquals("", score(m, R.id.score1).getText().toString());
		// Bob is already on team 2, so this click takes him off and leaves that team empty.
		pick(m, 1, 2);
		m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_match));
		assertEquals("Each team needs at least one participant.", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		// The refused save leaves the stored match unchanged.
		assertEquals(1, Match.find(event).team2.size());

		// The second click puts Bob back on team 2.
		pick(m, 1, 2);
		m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_match));
		assertTrue(m.isFinishing());
		// The blank score was saved as 0.
		assertEquals("0", score(m, R.id.score2).getText().toString());
		c.pause().resume();
		// A 0-0 result counts as a draw, worth 1 point each, and both players are shown at
		// position 1 as tied.
		assertEquals("1 Ann 1 0 1 0", row(c.get(), 1));
		assertEquals("1 Bob 1 0 1 0", row(c.get(), 2));
	}
}
