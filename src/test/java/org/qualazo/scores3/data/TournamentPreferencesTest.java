/*
 * Checks how TournamentPreferences resolves a value: first a per-tournament key, then the activity
 * key ending in _cat_ and the activity id, then the global default key, then the resource default.
 * put() writes raw values to the shared preference editor and commits each one at once. create()
 * makes an empty tournament in activity 3, which keeps the activity or global values in force at
 * that moment.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.TournamentApplication;
import org.robolectric.RuntimeEnvironment;

public class TournamentPreferencesTest extends AppTest {

	/**
	 * Booleans are stored as booleans and any other value is cast to String, so callers pass only
	 * those two types.
	 */
	private static void put(String key, Object value) {
		if (value instanceof Boolean)
			TournamentApplication.editor.putBoolean(key, (Boolean) value).commit();
		else
			TournamentApplication.editor.putString(key, (String) value).commit();
	}

	private static long create(String type) {
		return Tournament.create(3, type, "T", new ArrayList<Entity>(), RuntimeEnvironment.getApplication()).getId();
	}

	@Test
	public void pointsFallFromTournamentToActivityToGlobalToResource() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With nothing stored yet, the resource default of 3 comes back.
		assertEquals(3, TournamentPreferences.getDefaultVictoryPoints(ctx, 3));
		put("default_tm_victory_points", "5");
		put("default_tm_null_points", "4");
		put("default_tm_defeat_points", "2");
		assertEquals(5, TournamentPreferences.getDefaultVictoryPoints(ctx, 3));
		put("default_tm_victory_points_cat_3", "7");
		put("default_tm_null_points_cat_3", "");
		put("default_tm_defeat_points_cat_3", "x");
		// The activity value 7 applies to activity 3 only, so activity 4 still falls back to the
		// global 5.
		assertEquals(7, TournamentPreferences.getDefaultVictoryPoints(ctx, 3));
		assertEquals(5, TournamentPreferences.getDefaultVictoryPoints(ctx, 4));
		long id = create(Tournament.TYPE_MATCH);
		// Changing the activity value after creation leaves the tournament at the 7 it was given.
		put("default_tm_victory_points_cat_3", "9");
		assertEquals(7, TournamentPreferences.getVictoryPoints(id, ctx));
		// The empty activity value for draws falls back to the global 4, but the unparsable defeat
		// value gives 0, not the global 2.
		assertEquals(4, TournamentPreferences.getNullPoints(id, ctx));
		assertEquals(0, TournamentPreferences.getDefeatPoints(id, ctx));
		// An id with no tournament gets the global value.
		assertEquals(5, TournamentPreferences.getVictoryPoints(id + 1, ctx));
		put("tm_victory_points_" + id, "");
		// An emptied tournament value falls back to the global 5, not to the activity's 9.
		assertEquals(5, TournamentPreferences.getVictoryPoints(id, ctx));
	}

	@Test
	public void switchesAndChoicesFallBackTheSameWay() {
		Context ctx = RuntimeEnvironment.getApplication();
		put("default_tm_enable_bonus", true);
		put("default_tm_enable_bonus_cat_3", false);
		put("default_pro_rata_cat_3", true);
		long match = create(Tournament.TYPE_MATCH);
		// The activity's false overrides the global true for the bonus, the activity's pro rata
		// true applies, and date display, stored nowhere here, comes out true.
		assertFalse(TournamentPreferences.isTournamentMatchBonusEnabled(match, ctx));
		assertTrue(TournamentPreferences.isTournamentProRataEnabled(match, ctx));
		assertTrue(TournamentPreferences.isTournamentMatchDisplayDate(match, ctx));
		assertTrue(TournamentPreferences.isTournamentMatchBonusEnabled(match + 1, ctx));
		put("default_tm_ranking_type", "lower");
		assertEquals("lower", TournamentPreferences.getDefaultRankingType(ctx, 3));
		put("default_tm_ranking_type_cat_3", "goal");
		put("default_turn_sort_cat_3", "ASC");
		long point = create(Tournament.TYPE_POINT);
		put("default_tm_ranking_type_cat_3", "greater");
		// The tournament keeps the goal type and ASC sort its activity had when it was created. An
		// id with no tournament gets DESC, and emptying the tournament's ranking type drops it to
		// the global lower.
		assertEquals("goal", TournamentPreferences.getRankingType(point, ctx));
		assertEquals("ASC", TournamentPreferences.getTurnSort(point, ctx));
		assertEquals("DESC", TournamentPreferences.getTurnSort(point + 1, ctx));
		put("tm_ranking_type_" + point, "");
		assertEquals("lower", TournamentPreferences.getRankingType(point, ctx));
	}
}
