/*
 * Builds match tournaments one game at a time and reads the standings from
 * Tournament.getMatchRanking, checking points, played/won/drawn/lost counts, goals and shared
 * positions under each scoring preference. tournament() must run first, because it fills players
 * and sets id, which match() and ranking() then use.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.robolectric.RuntimeEnvironment;

public class MatchRankingTest extends AppTest {

	private final ArrayList<Entity> players = new ArrayList<Entity>();
	private long id;

	private void tournament(String... names) {
		for (String n : names)
			players.add(Participant.find(Participant.getCreateParticipantId(n)));
		id = Tournament.create(1, Tournament.TYPE_MATCH, "League", players, RuntimeEnvironment.getApplication()).getId();
	}

	/** A match saved as the new match screen saves it: one player a side. */
	private void match(int a, int r1, int b, int r2) {
		Match m = new Match();
		m.team1.add(players.get(a));
		m.team2.add(players.get(b));
		m.result1 = r1;
		m.result2 = r2;
		m.save(id);
	}

	/** Each row as "position name points played/won/drawn/lost for:against diff", in ranking order. */
	private String ranking() {
		StringBuilder s = new StringBuilder();
		for (ParticipantMatchRanking r : Tournament.getMatchRanking(Tournament.getMatchList(id, false), id, RuntimeEnvironment.getApplication()))
			s.append(r.position).append(' ').append(r.name).append(' ').append(r.points).append(' ').append(r.playedMatch).append('/')
					.append(r.winMatch).append('/').append(r.nullMatch).append('/').append(r.lostMatch).append(' ')
					.append(r.forPoints).append(':').append(r.againstPoints).append(' ').append(r.diffPoints).append('\n');
		return s.toString();
	}

	@Test
	public void victoryDrawAndDefeatPointsOnBothSides() {
		tournament("Ann", "Bob", "Cid");
		TournamentPreferences.setVictoryPoints(id, 5);
		TournamentPreferences.setNullPoints(id, 2);
		TournamentPreferences.setDefeatPoints(id, 1);
		// Ann beats Bob 2-1 and draws Cid 1-1, and Bob beats Cid 3-0. That gives Ann 5 + 2 = 7,
		// Bob 1 + 5 = 6 and Cid 2 + 1 = 3.
		match(0, 2, 1, 1);
		match(2, 1, 0, 1);
		match(2, 0, 1, 3);
		assertEquals("1 Ann 7.0 2/1/1/0 3:2 1\n2 Bob 6.0 2/1/0/1 4:2 2\n3 Cid 3.0 2/0/1/1 1:4 -3\n", ranking());
	}

	@Test
	public void bonusesFollowTheirMarginsOnlyWhenEnabled() {
		tournament("Ann", "Bob", "Cid", "Dan");
		TournamentPreferences.setOffensiveBonus(id, 3);
		TournamentPreferences.setDefensiveBonus(id, 1);
		match(0, 5, 1, 1);
		match(2, 2, 3, 3);
		match(3, 3, 0, 6);
		match(1, 2, 2, 1);
		// With the default 3 for a win, Dan and Bob tie on 3 points, and Dan's goal difference of
		// -2 beats Bob's -3.
		assertEquals("1 Ann 6.0 2/2/0/0 11:4 7\n2 Dan 3.0 2/1/0/1 6:8 -2\n3 Bob 3.0 2/1/0/1 3:6 -3\n4 Cid 0.0 2/0/0/2 3:5 -2\n", ranking());
		TournamentPreferences.setTournamentMatchBonusEnabled(id, true);
		// Ann's wins by 4 and 3 meet the offensive margin of 3, and Cid's two one-goal defeats
		// meet the defensive margin of 1, which adds 2 to each. Bob's four-goal defeat and Dan's
		// three-goal defeat add nothing.
		assertEquals("1 Ann 8.0 2/2/0/0 11:4 7\n2 Dan 3.0 2/1/0/1 6:8 -2\n3 Bob 3.0 2/1/0/1 3:6 -3\n4 Cid 2.0 2/0/0/2 3:5 -2\n", ranking());
	}

	@Test
	public void countPointsAddsTheGoalDifference() {
		tournament("Ann", "Bob", "Cid");
		TournamentPreferences.setTournamentCountPointEnabled(id, true);
		match(0, 5, 1, 1);
		match(2, 2, 0, 2);
		// Each total adds the goal difference to the result points: Ann 3 + 1 + 4 = 8, Cid 1 + 0 =
		// 1 and Bob 0 − 4 = −4.
		assertEquals("1 Ann 8.0 2/1/1/0 7:3 4\n2 Cid 1.0 1/0/1/0 2:2 0\n3 Bob -4.0 1/0/0/1 1:5 -4\n", ranking());
	}

	@Test
	public void proRataDividesPointsByMatchesPlayed() {
		tournament("Ann", "Bob", "Cid", "Dan", "Eve");
		match(0, 1, 2, 0);
		match(0, 1, 1, 1);
		match(1, 2, 2, 0);
		match(3, 1, 2, 0);
		// Ann and Bob both have 4 points, and Bob's better goal difference puts him first. Eve,
		// with no match, has 0.
		assertEquals("1 Bob 4.0 2/1/1/0 3:1 2\n2 Ann 4.0 2/1/1/0 2:1 1\n3 Dan 3.0 1/1/0/0 1:0 1\n4 Cid 0.0 3/0/0/3 0:4 -4\n5 Eve 0.0 0/0/0/0 0:0 0\n", ranking());
		TournamentPreferences.setTournamentProRataEnabled(id, true);
		// Dividing by matches played gives Dan 3 / 1 = 3 and Bob and Ann 4 / 2 = 2, while Eve with
		// no match still shows 0.0.
		assertEquals("1 Dan 3.0 1/1/0/0 1:0 1\n2 Bob 2.0 2/1/1/0 3:1 2\n3 Ann 2.0 2/1/1/0 2:1 1\n4 Cid 0.0 3/0/0/3 0:4 -4\n5 Eve 0.0 0/0/0/0 0:0 0\n", ranking());
	}

	@Test
	public void tiesShareAPositionAndGeneratedMatchesDoNotCount() {
		tournament("Ann", "Bob", "Cid", "Dan", "Eve", "Fay", "Gus");
		match(0, 2, 2, 0);
		match(1, 2, 3, 0);
		match(4, 3, 5, 1);
		// The event labelled GENERATED_LABEL holds a Gus 9-0 Ann result that must not reach the
		// standings, so Gus stays at 0 played and Ann at 2:0.
		long generated = Event.createEvent(id, Tournament.GENERATED_LABEL);
		Tournament.addResult(generated, players.get(6).getId(), "team1", 9);
		Tournament.addResult(generated, players.get(0).getId(), "team2", 0);
		// Eve, Ann and Bob all have 3 points and a difference of 2, and Eve's 3 goals scored put
		// her first. Ann and Bob tie and share 2, so Fay is 4, Cid and Dan share 5, and Gus is 7.
		assertEquals("1 Eve 3.0 1/1/0/0 3:1 2\n2 Ann 3.0 1/1/0/0 2:0 2\n2 Bob 3.0 1/1/0/0 2:0 2\n4 Fay 0.0 1/0/0/1 1:3 -2\n"
				+ "5 Cid 0.0 1/0/0/1 0:2 -2\n5 Dan 0.0 1/0/0/1 0:2 -2\n7 Gus 0.0 0/0/0/0 0:0 0\n", ranking());
	}
}
