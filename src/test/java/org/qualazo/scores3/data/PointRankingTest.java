/*
 * Runs points tournaments turn by turn and reads each player's ranking cell, a place then a
 * bracketed total or average, from Tournament.getParticipantsScoresList. It covers the greater,
 * lower and goal ranking types. tournament() fills players and sets id first, and turn() and
 * ranking() rely on both.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.robolectric.RuntimeEnvironment;

public class PointRankingTest extends AppTest {

	private final ArrayList<Entity> players = new ArrayList<Entity>();
	private long id;

	private void tournament(String... names) {
		for (String n : names)
			players.add(Participant.find(Participant.getCreateParticipantId(n)));
		id = Tournament.create(1, Tournament.TYPE_POINT, "Cup", players, RuntimeEnvironment.getApplication()).getId();
	}

	/** A turn as the points screen saves it: one result per player, in name order. */
	private void turn(int... scores) {
		long event = Event.createEvent(id);
		for (int i = 0; i < scores.length; i++)
			Tournament.addResult(event, players.get(i).getId(), "", scores[i]);
	}

	/** The ranking cell of each player as the points screen shows it, in name order. */
	private String ranking() {
		StringBuilder s = new StringBuilder();
		for (Tournament.ParticipantScores p : Tournament.getParticipantsScoresList(RuntimeEnvironment.getApplication(), id))
			s.append(p.participant.getString("name")).append(' ').append(p.rankingText.getText()).append(", ");
		return s.toString();
	}

	@Test
	public void greaterRanksHighTotalsAndWhoReachedThemFirst() {
		tournament("Ann", "Bob", "Cid", "Dan", "Eve");
		turn(10, 0, 5, 1, 10);
		turn(0, 10, 0, 1, 0);
		// Ann and Eve reach 10 in turn one and share 1°, while Bob reaches 10 only in turn two and
		// drops to 3°.
		assertEquals("Ann 1° [10], Bob 3° [10], Cid 4° [5], Dan 5° [2], Eve 1° [10], ", ranking());
		TournamentPreferences.setTournamentDisplayAverageEnabled(id, true);
		// Averaging over the two turns changes only the bracket, with Cid's 5 shown as 2, and the
		// turn sort order leaves the places alone.
		assertEquals("Ann 1° [5], Bob 3° [5], Cid 4° [2], Dan 5° [1], Eve 1° [5], ", ranking());
		TournamentPreferences.setTurnSort(id, "ASC");
		assertEquals("Ann 1° [5], Bob 3° [5], Cid 4° [2], Dan 5° [1], Eve 1° [5], ", ranking());
	}

	@Test
	public void lowerRanksLowTotalsFirst() {
		tournament("Ann", "Bob", "Cid", "Dan");
		TournamentPreferences.setRankingType(id, TournamentPreferences.TYPE_LOWER);
		turn(1, 7, 3, 4);
		turn(2, 0, 0, 6);
		// Ann and Cid both total 3 and share 1°, although Cid had 3 after turn one and Ann only
		// after turn two.
		assertEquals("Ann 1° [3], Bob 3° [7], Cid 1° [3], Dan 4° [10], ", ranking());
	}

	@Test
	public void goalRanksWhoReachedItFirstThenHighTotals() {
		tournament("Ann", "Bob", "Cid", "Dan", "Eve", "Fay");
		TournamentPreferences.setRankingType(id, TournamentPreferences.TYPE_GOAL);
		TournamentPreferences.setPointsForVictory(id, 15);
		turn(5, 15, 8, 2, 10, 8);
		turn(17, 0, 4, 21, 4, 4);
		// With a goal of 15, Bob reaches it in turn one and leads. Dan (23) and Ann (22) reach it
		// in turn two and rank by total. Below the goal, Eve's 14 comes before Cid and Fay, who
		// share 5° on 12.
		assertEquals("Ann 3° [22], Bob 1° [15], Cid 5° [12], Dan 2° [23], Eve 4° [14], Fay 5° [12], ", ranking());
		Context ctx = RuntimeEnvironment.getApplication();
		StringBuilder details = new StringBuilder();
		for (Entity p : players)
			details.append(Participant.getParticipantRanking(ctx, p.getId(), id));
		// getParticipantRanking gives the same places, from Ann to Fay, as bare digits.
		assertEquals("315245", details.toString());
		TournamentPreferences.setTurnSort(id, "ASC");
		assertEquals("Ann 3° [22], Bob 1° [15], Cid 5° [12], Dan 2° [23], Eve 4° [14], Fay 5° [12], ", ranking());
	}
}
