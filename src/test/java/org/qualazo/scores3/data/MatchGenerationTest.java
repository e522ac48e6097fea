/*
 * Checks the match count the generator gives for a player count and two team sizes, and checks
 * that Combinaison lists teams as distinct subsets in input order. The count for n players with
 * teams of a and b must equal the number of ordered pairs of disjoint teams built from those
 * subsets.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;

import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.qualazo.scores3.AppTest;

public class MatchGenerationTest extends AppTest {

	@Test
	public void matchCountsAreOrderedTeamChoices() {
		// The counts are C(n, a) × C(n − a, b), so 4 players in pairs give 6 × 1 = 6 and 5 players
		// one against two give 5 × 6 = 30.
		assertEquals(6, Match.calculateMatchNumber(4, 2, 2));
		assertEquals(4, Match.calculateMatchNumber(4, 1, 3));
		assertEquals(30, Match.calculateMatchNumber(5, 1, 2));
		assertEquals(20, Match.calculateMatchNumber(6, 3, 3));
	}

	@Test
	public void teamsAreDistinctSetsAndDisjointPairsMatchTheCount() {
		ArrayList<Entity> players = new ArrayList<Entity>();
		for (String n : new String[] { "Ann", "Bob", "Cid", "Dan", "Eve" })
			players.add(Participant.find(Participant.getCreateParticipantId(n)));
		Participant.Combinaison combinator = new Participant.Combinaison();
		assertEquals("[[Ann, Bob], [Ann, Cid], [Ann, Dan], [Bob, Cid], [Bob, Dan], [Cid, Dan]]",
				combinator.getParticipantsCombinaisons(new ArrayList<Entity>(players.subList(0, 4)), 2).toString());
		// Asking for teams larger than the player list yields no combination.
		assertEquals(0, combinator.getParticipantsCombinaisons(players, 6).size());
		// Only i = 1 and i = 2 enter the inner loop, because j starts at i and i + j may not pass
		// 5.
		for (int i = 1; i <= 5; i++)
			for (int j = i; i + j <= 5; j++) {
				ArrayList<ArrayList<Entity>> teams1 = combinator.getParticipantsCombinaisons(players, i);
				ArrayList<ArrayList<Entity>> teams2 = combinator.getParticipantsCombinaisons(players, j);
				int pairs = 0;
				for (ArrayList<Entity> a : teams1)
					for (ArrayList<Entity> b : teams2)
						if (Collections.disjoint(a, b))
							pairs++;
				// For i = 1 and j = 2 there are 5 single teams and 10 pairs, and each single is
				// disjoint from the 6 pairs without it, which gives 30.
				assertEquals(i + " against " + j, Match.calculateMatchNumber(5, i, j), pairs);
			}
	}
}
