/*
 * Checks versus ranking: equal scores share a rank, and the next player's rank is its position in
 * the list. Tournament.updateVersusRanking both reorders the list and writes each rank into any
 * attached cell.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.robolectric.RuntimeEnvironment;

public class VersusRankingTest extends AppTest {

	@Test
	public void equalScoresShareARankAndTheNextTakesItsIndex() {
		Context ctx = RuntimeEnvironment.getApplication();
		ArrayList<Entity> players = new ArrayList<Entity>();
		for (String n : new String[] { "Ann", "Bob", "Cid", "Dan" })
			players.add(Participant.find(Participant.getCreateParticipantId(n)));
		Entity t = Tournament.create(1, Tournament.TYPE_VERSUS, "Duel", players, ctx);
		long event = Tournament.getVersusEventId(t.getId());
		int[] scores = { 4, 9, 9 };
		for (int i = 0; i < 3; i++) {
			Participant.getVersusScore(players.get(i).getId(), event);
			Participant.updateVersusScore(players.get(i).getId(), event, scores[i]);
		}
		// Dan gets no score, only the false flag, and later shows -1 and the last rank.
		Participant.updateVersusScore(players.get(3).getId(), event, false);
		ArrayList<Tournament.ParticipantVersus> list = Tournament.getParticipantVersus(t.getId());
		TextView annCell = new TextView(ctx);
		// Only Ann's entry, first in the list before ranking, gets a cell, so a single cell write
		// can be checked.
		list.get(0).rankingText = annCell;
		Tournament.updateVersusRanking(ctx, list);
		StringBuilder s = new StringBuilder();
		for (Tournament.ParticipantVersus p : list)
			s.append(p.ranking).append(' ').append(p).append(' ').append(p.score).append(", ");
		// Bob and Cid share 1 on 9, Ann takes 3 rather than 2, and Dan takes 4. The same list now
		// prints in that order, so it was reordered in place.
		assertEquals("1 Bob 9, 1 Cid 9, 3 Ann 4, 4 Dan -1, ", s.toString());
		assertEquals("3°", annCell.getText().toString());
		assertEquals("Winners: Bob, Cid", Tournament.getWinnersLabel(ctx, t));
	}
}
