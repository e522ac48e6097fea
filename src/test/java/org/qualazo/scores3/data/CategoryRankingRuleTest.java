/*
 * Checks the activity ranking from Category.getCategoryRanking, where each player earns the points
 * set for their place in every tournament of the activity, whatever its type. A versus, a points
 * and a match tournament are filled in one activity and the summed ranking is read. Two place
 * values are then changed and the ranking is read again.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.robolectric.RuntimeEnvironment;

public class CategoryRankingRuleTest extends AppTest {

	/**
	 * Turns names into participant entities, in argument order, through getCreateParticipantId and
	 * then find.
	 */
	private ArrayList<Entity> players(String... names) {
		ArrayList<Entity> list = new ArrayList<Entity>();
		for (String n : names)
			list.add(Participant.find(Participant.getCreateParticipantId(n)));
		return list;
	}

	/** Each row as "rank name points", in ranking order. */
	private static String ranking(Context ctx, long category) {
		StringBuilder s = new StringBuilder();
		for (Category.ParticipantCategoryRanking p : Category.getCategoryRanking(ctx, category))
			s.append(p.ranking).append(' ').append(p.participant.getString("name")).append(' ').append(p.getPoints()).append(", ");
		return s.toString();
	}

	@Test
	public void placesOfEveryTournamentTypeEarnTheActivityPlacePoints() {
		Context ctx = RuntimeEnvironment.getApplication();
		Entity c = new Entity("category");
		c.setValue("name", "Games");
		c.save();
		long cat = c.getId();
		ArrayList<Entity> all = players("Ann", "Bob", "Cid", "Dan", "Eve", "Fay");
		long versus = Tournament.create(cat, Tournament.TYPE_VERSUS, "V", all, ctx).getId();
		long event = Tournament.getVersusEventId(versus);
		for (int i = 0; i < all.size(); i++) {
			Participant.getVersusScore(all.get(i).getId(), event);
			Participant.updateVersusScore(all.get(i).getId(), event, 10 - i);
		}
		ArrayList<Entity> two = players("Ann", "Bob");
		long points = Tournament.create(cat, Tournament.TYPE_POINT, "P", two, ctx).getId();
		long turn = Event.createEvent(points);
		Tournament.addResult(turn, two.get(0).getId(), "", 1);
		Tournament.addResult(turn, two.get(1).getId(), "", 5);
		Match m = new Match();
		m.team1.add(two.get(0));
		m.team2.add(two.get(1));
		m.result1 = 2;
		m.save(Tournament.create(cat, Tournament.TYPE_MATCH, "M", two, ctx).getId());
		// Place points of 10, 6, 4, 2, 1 and 0 give Ann 10 for versus first, 6 for points second
		// (Bob's 5 beats her 1) and 10 for the match win, which is 26. Bob gets 6 + 10 + 6 = 22.
		assertEquals("1 Ann 26, 2 Bob 22, 3 Cid 4, 4 Dan 2, 5 Eve 1, 6 Fay 0, ", ranking(ctx, cat));
		CategoryPreferences.setRankingPoints(cat, 2, 20);
		CategoryPreferences.setRankingPoints(cat, 3, 2);
		// With place 2 worth 20 and place 3 worth 2, Ann has 10 + 20 + 10 = 40 and Bob 20 + 10 +
		// 20 = 50. Cid and Dan tie at 2 and share rank 3, and Eve takes rank 5.
		assertEquals("1 Bob 50, 2 Ann 40, 3 Cid 2, 3 Dan 2, 5 Eve 1, 6 Fay 0, ", ranking(ctx, cat));
		// An id with no stored setting still gives 6 for place 2, so the changes above stay with
		// their own activity.
		assertEquals(6, CategoryPreferences.getRankingPoints(cat + 1, 2, ctx));
	}
}
