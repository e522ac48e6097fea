/*
 * Stores tournament scoring and display options as key/value entries in the application's
 * settings, reading through TournamentApplication.settings and writing through
 * TournamentApplication.editor. Each option can exist at three levels: a per-tournament key (base
 * key + "_" + tournamentId), a per-category default (default key + "_cat_" + categoryId) and a
 * global default key. Each level falls back to the next when unset, and the global default finally
 * falls back to an app resource read through the Context. Per-tournament getters skip the category
 * level and fall back straight to the global default. Both static fields must be initialized
 * before any method here runs, because every getter or setter dereferences them.
 */
package org.qualazo.scores3.data;

import android.content.Context;

import java.util.Date;

import org.qualazo.scores3.R;
import org.qualazo.scores3.TournamentApplication;

/**
 * All members are static and the class holds no state of its own, so every result depends only on
 * what has been committed to the settings store and on the resources reached through the Context
 * argument.
 */
public class TournamentPreferences {
	/**
	 * Base names for per-tournament options; getters and setters append "_" and the tournament id,
	 * so tournament 42's victory points live under "tm_victory_points_42". Several bases lack the
	 * "tm_" prefix, and renaming any of these strings orphans values already saved under the old
	 * key.
	 */
	public static final String TM_VICTORY_POINTS_KEY = "tm_victory_points";
	public static final String TM_NULL_POINTS_KEY = "tm_null_points";
	public static final String TM_DEFEAT_POINTS_KEY = "tm_defeat_points";
	public static final String TM_OFFENSIVE_BONUS_KEY = "tm_offensive_bonus";
	public static final String TM_DEFENSIVE_BONUS_KEY = "tm_defensive_bonus";
	public static final String TM_PRO_RATA_KEY = "pro_rata";
	public static final String TM_RANKING_TYPE_KEY = "tm_ranking_type";
	public static final String TM_POINTS_FOR_VICTORY_KEY = "points_for_victory";
	public static final String TM_COUNT_POINT_KEY = "count_points";
	public static final String TM_DISPLAY_AVERAGE_KEY = "display_average";
	public static final String TM_TURN_SORT = "turn_sort";
	public static final String TM_DISPLAY_MATCH_HOUR = "tm_display_hour";
	public static final String TM_ENABLE_BONUS_KEY = "tm_enable_bonus";
	public static final String TM_DISPLAY_MATCH_DATE = "tm_display_date";
	
	/**
	 * Global default keys, used bare and also with "_cat_" plus a category id as per-category
	 * defaults, e.g. "default_tm_null_points_cat_3". Each pairs with a resource that supplies the
	 * built-in value when the key was never written.
	 */
	public static final String DEFAULT_TM_VICTORY_POINTS_KEY = "default_tm_victory_points";
	public static final String DEFAULT_TM_NULL_POINTS_KEY = "default_tm_null_points";
	public static final String DEFAULT_TM_DEFEAT_POINTS_KEY = "default_tm_defeat_points";
	public static final String DEFAULT_TM_OFFENSIVE_BONUS_KEY = "default_tm_offensive_bonus";
	public static final String DEFAULT_TM_DEFENSIVE_BONUS_KEY = "default_tm_defensive_bonus";
	public static final String DEFAULT_TM_RANKING_TYPE_KEY = "default_tm_ranking_type";
	public static final String DEFAULT_TM_POINTS_FOR_VICTORY_KEY = "default_points_for_victory";
	public static final String DEFAULT_TM_COUNT_POINT_KEY = "default_count_points";
	public static final String DEFAULT_TM_DISPLAY_AVERAGE_KEY = "default_display_average";
	public static final String DEFAULT_TM_PRO_RATA_KEY = "default_pro_rata";
	public static final String DEFAULT_TM_TURN_SORT = "default_turn_sort";
	public static final String DEFAULT_TM_DISPLAY_MATCH_DATE = "default_tm_display_date";
	public static final String DEFAULT_TM_DISPLAY_MATCH_HOUR = "default_tm_display_hour";
	public static final String DEFAULT_TM_ENABLE_BONUS_KEY = "default_tm_enable_bonus";
	
	
	/**
	 * String option values; getStringValue returns stored text verbatim, so any comparison against
	 * these must match exact text and case.
	 */
	public static final String TYPE_GREATER = "greater";
	public static final String TYPE_LOWER = "lower";
	public static final String TYPE_GOAL = "goal";
	public static final String TURN_SORT_DESC = "DESC";
	public static final String TURN_SORT_ASC = "ASC";
	
	/**
	 * Prefixes for per-match keys; the match id follows "_" and the stored value is already
	 * formatted display text, not a timestamp.
	 */
	public static final String MATCH_HOUR = "match_hour";
	public static final String MATCH_DATE = "match_date";
	
	public static final int DIALOG_ERROR = 0;
	
	
	/**
	 * Resolves the per-tournament key first, otherwise getDefaultVictoryPoints, which tries the
	 * global key and then the resource. The fallback argument is evaluated before the lookup, so
	 * the resource is read and the Context must be usable even when the tournament has its own
	 * value. The category default is never consulted here.
	 */
	public static int getVictoryPoints(long tournamentId, Context context) {
		return getIntValue(TM_VICTORY_POINTS_KEY + "_" + tournamentId, getDefaultVictoryPoints(context));
	}
	
	/**
	 * Writes only this tournament's key; the global and category defaults are untouched.
	 */
	public static void setVictoryPoints(long tournamentId, int value) {
		setIntValue(TM_VICTORY_POINTS_KEY + "_" + tournamentId, value);
	}
	
	/**
	 * Falls back to R.integer.default_tm_victory_dv when the global key is absent or holds empty
	 * text; unparsable text yields 0 via getIntValue.
	 */
	public static int getDefaultVictoryPoints(Context context) {
		return getIntValue(DEFAULT_TM_VICTORY_POINTS_KEY, context.getResources().getInteger(R.integer.default_tm_victory_dv));
	}
	
	/**
	 * Changes the global default, so every tournament without its own null-points key sees the new
	 * value on its next read.
	 */
	public static void setDefaultNullPoints(int value) {
		setIntValue(DEFAULT_TM_NULL_POINTS_KEY, value);
	}
	
	public static int getDefaultNullPoints(Context context) {
		return getIntValue(DEFAULT_TM_NULL_POINTS_KEY, context.getResources().getInteger(R.integer.default_tm_null_dv));
	}
	
	public static void setDefaultVictoryPoints(int value) {
		setIntValue(DEFAULT_TM_VICTORY_POINTS_KEY, value);
	}
	
	/**
	 * Same three-step resolution as getVictoryPoints, stored under its own key and resource.
	 */
	public static int getPointsForVictory(long tournamentId, Context context) {
		return getIntValue(TM_POINTS_FOR_VICTORY_KEY + "_" + tournamentId, getDefaultPointsForVictory(context));
	}
	
	public static void setPointsForVictory(long tournamentId, int value) {
		setIntValue(TM_POINTS_FOR_VICTORY_KEY + "_" + tournamentId, value);
	}
	
	public static int getDefaultPointsForVictory(Context context) {
		return getIntValue(DEFAULT_TM_POINTS_FOR_VICTORY_KEY, context.getResources().getInteger(R.integer.default_tm_points_for_victory_dv));
	}
	
	public static void setDefaultPointsForVictory(int value) {
		setIntValue(DEFAULT_TM_POINTS_FOR_VICTORY_KEY, value);
	}
	/**
	 * An empty stored string counts as unset, so saving "" through setRankingType makes the
	 * tournament follow the default again.
	 */
	public static String getRankingType(long tournamentId, Context context) {
		return getStringValue(TM_RANKING_TYPE_KEY + "_" + tournamentId, getDefaultRankingType(context));
	}
	
	public static void setRankingType(long tournamentId, String value) {
		setStringValue(TM_RANKING_TYPE_KEY + "_" + tournamentId, value);
	}
	
	public static String getDefaultRankingType(Context context) {
		return getStringValue(DEFAULT_TM_RANKING_TYPE_KEY, context.getResources().getString(R.string.default_tm_ranking_type_dv));
	}
	
	public static void setDefaultRankingType(String value) {
		setStringValue(DEFAULT_TM_RANKING_TYPE_KEY, value);
	}
	
	/**
	 * Per-tournament null points, falling back to the global null-points default.
	 */
	public static int getNullPoints(long tournamentId, Context context) {
		return getIntValue(TM_NULL_POINTS_KEY + "_" + tournamentId, getDefaultNullPoints(context));
	}
	
	public static void setNullPoints(long tournamentId, int value) {
		setIntValue(TM_NULL_POINTS_KEY + "_" + tournamentId, value);
	}
	
	/**
	 * Per-tournament defeat points, falling back to the global defeat-points default and then its
	 * resource.
	 */
	public static int getDefeatPoints(long tournamentId, Context context) {
		return getIntValue(TM_DEFEAT_POINTS_KEY + "_" + tournamentId, getDefaultDefeatPoints(context));
	}
	
	public static void setDefeatPoints(long tournamentId, int value) {
		setIntValue(TM_DEFEAT_POINTS_KEY + "_" + tournamentId, value);
	}
	
	public static void setDefaultDefeatPoints(int value) {
		setIntValue(DEFAULT_TM_DEFEAT_POINTS_KEY, value);
	}
	
	public static int getDefaultDefeatPoints(Context context) {
		return getIntValue(DEFAULT_TM_DEFEAT_POINTS_KEY, context.getResources().getInteger(R.integer.default_tm_defeat_dv));
	}
	
	/**
	 * Offensive and defensive bonus values are read regardless of isTournamentMatchBonusEnabled;
	 * they are separate keys and nothing in this class ties them together.
	 */
	public static int getOffensiveBonus(long tournamentId, Context context) {
		return getIntValue(TM_OFFENSIVE_BONUS_KEY + "_" + tournamentId, getDefaultOffensiveBonus(context));
	}
	
	public static int getDefaultOffensiveBonus(Context context) {
		return getIntValue(DEFAULT_TM_OFFENSIVE_BONUS_KEY, context.getResources().getInteger(R.integer.default_tm_offensive_bonus_dv));
	}

	public static int getDefensiveBonus(long tournamentId, Context context) {
		return getIntValue(TM_DEFENSIVE_BONUS_KEY + "_" + tournamentId, getDefaultDefensiveBonus(context));
	}
	
	public static int getDefaultDefensiveBonus(Context context) {
		return getIntValue(DEFAULT_TM_DEFENSIVE_BONUS_KEY, context.getResources().getInteger(R.integer.default_tm_defensive_bonus_dv));
	}
	
	public static void setOffensiveBonus(long tournamentId, int value) {
		setIntValue(TM_OFFENSIVE_BONUS_KEY + "_" + tournamentId, value);
	}
	
	public static void setDefaultOffensiveBonus(int value) {
		setIntValue(DEFAULT_TM_OFFENSIVE_BONUS_KEY, value);
	}
	
	public static void setDefensiveBonus(long tournamentId, int value) {
		setIntValue(TM_DEFENSIVE_BONUS_KEY + "_" + tournamentId, value);
	}
	
	public static void setDefaultDefensiveBonus(int value) {
		setIntValue(DEFAULT_TM_DEFENSIVE_BONUS_KEY, value);
	}
	
	// Integers are stored as strings; an unparsable stored value yields 0
	public static int getIntValue(String key, int defaultValue) {
		int ret = defaultValue;
		try {
			// An absent key yields the default as text, which parses back unchanged. Stored ""
			// skips the parse and keeps defaultValue, stored "12" gives 12, and stored "abc" or
			// "3000000000" makes parseInt throw, giving 0 rather than the default.
			String s = TournamentApplication.settings.getString(key, defaultValue + "");
			if (!"".equals(s)) {
				ret = Integer.parseInt(s);
			}
		} catch (Exception e) {
			// Catches any exception in the block, including one raised by the settings lookup
			// itself, so a failed read also returns 0 instead of propagating.
			ret = 0;
		}
		return ret;
	}
	
	public static String getStringValue(String key, String defaultValue) {
		// Returns the stored text exactly, whitespace included; only an exactly empty string falls
		// back to defaultValue.
		String ret = TournamentApplication.settings.getString(key, defaultValue + "");
		if ("".equals(ret)) {
			ret = defaultValue;
		}
		return ret;
	}
	
	/**
	 * Stores the number as decimal text, e.g. -3 becomes "-3", which is the form getIntValue
	 * parses; an int key written any other way would not read back through getIntValue.
	 */
	public static void setIntValue(String key, int value) {
		try {
			Integer.parseInt(value + "");
		} catch (Exception ex) {
			return;
		}
		TournamentApplication.editor.putString(key, value + "");
		// Commits after every single put, so each setter call is persisted on its own and no
		// separate save step is needed.
		TournamentApplication.editor.commit();
	}
	
	/**
	 * Booleans are stored natively, unlike ints, so these keys must be read with getBoolean, not
	 * getIntValue or getStringValue.
	 */
	public static void setBooleanValue(String key, boolean value) {
		TournamentApplication.editor.putBoolean(key, value);
		TournamentApplication.editor.commit();
	}
		
	public static void setStringValue(String key, String value) {
		TournamentApplication.editor.putString(key, value);
		TournamentApplication.editor.commit();
	}
	
	/**
	 * Per-tournament flag falling back to the global default flag and then the resource; as with
	 * the int getters, the category flag is skipped and the fallback is computed even when the
	 * tournament key exists.
	 */
	public static boolean isTournamentMatchDisplayDate(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_DISPLAY_MATCH_DATE + "_" + tournamentId, isTournamentMatchDefaultDisplayDate(context));
	}
	
	public static void setTournamentMatchDisplayDate(long tournamentId, boolean value) {
		setBooleanValue(TM_DISPLAY_MATCH_DATE + "_" + tournamentId, value);
	}
	
	public static boolean isTournamentMatchDisplayHour(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_DISPLAY_MATCH_HOUR + "_" + tournamentId, isTournamentMatchDefaultDisplayHour(context));
	}
	
	public static void setTournamentMatchDisplayHour(long tournamentId, boolean value) {
		setBooleanValue(TM_DISPLAY_MATCH_HOUR + "_" + tournamentId, value);
	}
	
	/**
	 * Whether bonuses apply to this tournament; the bonus amounts come from getOffensiveBonus and
	 * getDefensiveBonus.
	 */
	public static boolean isTournamentMatchBonusEnabled(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_ENABLE_BONUS_KEY + "_" + tournamentId, isTournamentMatchDefaultBonusEnabled(context));
	}
	
	public static void setTournamentMatchBonusEnabled(long tournamentId, boolean value) {
		setBooleanValue(TM_ENABLE_BONUS_KEY + "_" + tournamentId, value);
	}
	
	/**
	 * Global default flags: the stored setting wins, otherwise the boolean resource decides.
	 */
	public static boolean isTournamentMatchDefaultDisplayDate(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_MATCH_DATE, context.getResources().getBoolean(R.bool.default_tm_display_match_date));
	}
	
	public static boolean isTournamentMatchDefaultDisplayHour(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_MATCH_HOUR, context.getResources().getBoolean(R.bool.default_tm_display_match_hour));
	}
	
	public static boolean isTournamentMatchDefaultBonusEnabled(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_ENABLE_BONUS_KEY, context.getResources().getBoolean(R.bool.default_tm_enable_bonus_dv));
	}
	
	public static void setTournamentMatchDefaultBonusEnabled(boolean value) {
		setBooleanValue(DEFAULT_TM_ENABLE_BONUS_KEY, value);
	}
	
	public static void setTournamentMatchDefaultDisplayDate(boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_MATCH_DATE, value);
	}
	
	public static void setTournamentMatchDefaultDisplayHour(boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_MATCH_HOUR, value);
	}
	
	/**
	 * Per-tournament count-points flag, falling back to
	 * isDefaultTournamentCountPointEnabled(Context).
	 */
	public static boolean isTournamentCountPointEnabled(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_COUNT_POINT_KEY + "_" + tournamentId, isDefaultTournamentCountPointEnabled(context));
	}
	
	public static void setTournamentCountPointEnabled(long tournamentId, boolean value) {
		setBooleanValue(TM_COUNT_POINT_KEY + "_" + tournamentId, value);
	}
	
	/**
	 * Per-tournament pro-rata flag; its key is "pro_rata_" plus the id, with no "tm_" prefix.
	 */
	public static boolean isTournamentProRataEnabled(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_PRO_RATA_KEY + "_" + tournamentId, isDefaultTournamentProRataEnabled(context));
	}
	
	public static void setTournamentProRataEnabled(long tournamentId, boolean value) {
		setBooleanValue(TM_PRO_RATA_KEY + "_" + tournamentId, value);
	}
	
	public static boolean isDefaultTournamentCountPointEnabled(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_COUNT_POINT_KEY, context.getResources().getBoolean(R.bool.default_tm_count_point_dv));
	}
	
	public static void setDefaultTournamentCountPointEnabled(boolean value) {
		setBooleanValue(DEFAULT_TM_COUNT_POINT_KEY, value);
	}
	public static boolean isDefaultTournamentProRataEnabled(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_PRO_RATA_KEY, context.getResources().getBoolean(R.bool.default_tm_pro_rata_dv));
	}
	
	public static void setDefaultTournamentProRataEnabled(boolean value) {
		setBooleanValue(DEFAULT_TM_PRO_RATA_KEY, value);
	}
	
	/**
	 * Per-tournament display-average flag, falling back to the global default and then its
	 * resource.
	 */
	public static boolean isTournamentDisplayAverageEnabled(long tournamentId, Context context) {
		return TournamentApplication.settings.getBoolean(TM_DISPLAY_AVERAGE_KEY + "_" + tournamentId, isDefaultTournamentDisplayAverageEnabled(context));
	}
	
	public static void setTournamentDisplayAverageEnabled(long tournamentId, boolean value) {
		setBooleanValue(TM_DISPLAY_AVERAGE_KEY + "_" + tournamentId, value);
	}
	
	public static boolean isDefaultTournamentDisplayAverageEnabled(Context context) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_AVERAGE_KEY, context.getResources().getBoolean(R.bool.default_tm_display_average_dv));
	}
	
	public static void setDefaultTournamentDisplayAverageEnabled(boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_AVERAGE_KEY, value);
	}
	
	/**
	 * Returns whatever text was saved; nothing here checks it against TURN_SORT_ASC or
	 * TURN_SORT_DESC, so an unexpected string comes back unchanged.
	 */
	public static String getTurnSort(long tournamentId, Context context) {
		return getStringValue(TM_TURN_SORT + "_" + tournamentId, getDefaultTurnSort(context));
	}
	
	public static void setTurnSort(long tournamentId, String value) {
		setStringValue(TM_TURN_SORT + "_" + tournamentId, value);
	}
	
	public static String getDefaultTurnSort(Context context) {
		return getStringValue(DEFAULT_TM_TURN_SORT, context.getResources().getString(R.string.default_tm_turn_sort_dv));
	}
	
	public static void setDefaultTurnSort(String value) {
		setStringValue(DEFAULT_TM_TURN_SORT, value);
	}
	
	/**
	 * Rewrites each of the fourteen global default keys with its resource value, one commit per
	 * key. Per-tournament and per-category keys are left alone, so only tournaments and categories
	 * still relying on the global defaults see the reset.
	 */
	public static void resetDefaultPreferences(Context context) {
		setDefaultVictoryPoints(context.getResources().getInteger(R.integer.default_tm_victory_dv));
		setDefaultNullPoints(context.getResources().getInteger(R.integer.default_tm_null_dv));
		setDefaultDefeatPoints(context.getResources().getInteger(R.integer.default_tm_defeat_dv));
		setTournamentMatchDefaultBonusEnabled(context.getResources().getBoolean(R.bool.default_tm_enable_bonus_dv));
		setDefaultOffensiveBonus(context.getResources().getInteger(R.integer.default_tm_offensive_bonus_dv));
		setDefaultDefensiveBonus(context.getResources().getInteger(R.integer.default_tm_defensive_bonus_dv));
		setDefaultRankingType(context.getResources().getString(R.string.default_tm_ranking_type_dv));
		setDefaultPointsForVictory(context.getResources().getInteger(R.integer.default_tm_points_for_victory_dv));
		setDefaultTournamentCountPointEnabled(context.getResources().getBoolean(R.bool.default_tm_count_point_dv));
		setDefaultTournamentProRataEnabled(context.getResources().getBoolean(R.bool.default_tm_pro_rata_dv));
		setDefaultTournamentDisplayAverageEnabled(context.getResources().getBoolean(R.bool.default_tm_display_average_dv));
		setDefaultTurnSort(context.getResources().getString(R.string.default_tm_turn_sort_dv));
		setTournamentMatchDefaultDisplayDate(context.getResources().getBoolean(R.bool.default_tm_display_match_date));
		setTournamentMatchDefaultDisplayHour(context.getResources().getBoolean(R.bool.default_tm_display_match_hour));
		
	}
	
	/**
	 * Returns "" for a match never stamped, because getStringValue falls back to the "" default.
	 */
	public static String getMatchHour(long matchId, Context context) {
		return getStringValue(MATCH_HOUR + "_" + matchId, "");
	}
	
	/**
	 * Stamps the current time in the device's time format from the Context, e.g. "14:05" or "2:05
	 * PM". Each call overwrites the previous stamp, and stored text is not reformatted if the
	 * format setting changes later.
	 */
	public static void setMatchHour(long matchId, Context context) {
		final java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
		setStringValue(MATCH_HOUR + "_" + matchId, dateFormat.format(new Date()));	
	}
	
	public static String getMatchDate(long matchId, Context context) {
		return getStringValue(MATCH_DATE + "_" + matchId, "");
	}
	
	/**
	 * Same as setMatchHour but with the device's short date format, stored under the match_date
	 * key.
	 */
	public static void setMatchDate(long matchId, Context context) {
		final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		setStringValue(MATCH_DATE + "_" + matchId, dateFormat.format(new Date()));	
	}
	
	/**
	 * Category-level default: tries "default_tm_victory_points_cat_<categoryId>", then the global
	 * key, then the resource. For category 3 with neither key saved, the result is
	 * R.integer.default_tm_victory_dv.
	 */
	public static int getDefaultVictoryPoints(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_VICTORY_POINTS_KEY + "_cat_" + categoryId, getDefaultVictoryPoints(context));
	}
	public static int getDefaultNullPoints(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_NULL_POINTS_KEY + "_cat_" + categoryId, getDefaultNullPoints(context));
	}
	public static int getDefaultDefeatPoints(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_DEFEAT_POINTS_KEY + "_cat_" + categoryId, getDefaultDefeatPoints(context));
	}
	/**
	 * Boolean category defaults follow the same pattern, reading the "_cat_" key with getBoolean
	 * and falling back to the global flag getter.
	 */
	public static boolean isTournamentMatchDefaultBonusEnabled(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_ENABLE_BONUS_KEY + "_cat_" + categoryId, isTournamentMatchDefaultBonusEnabled(context));
	}
	public static int getDefaultOffensiveBonus(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_OFFENSIVE_BONUS_KEY + "_cat_" + categoryId, getDefaultOffensiveBonus(context));
	}
	public static int getDefaultDefensiveBonus(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_DEFENSIVE_BONUS_KEY + "_cat_" + categoryId, getDefaultDefensiveBonus(context));
	}
	public static boolean isDefaultTournamentProRataEnabled(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_PRO_RATA_KEY + "_cat_" + categoryId, isDefaultTournamentProRataEnabled(context));
	}
	public static boolean isDefaultTournamentCountPointEnabled(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_COUNT_POINT_KEY + "_cat_" + categoryId, isDefaultTournamentCountPointEnabled(context));
	}
	public static boolean isTournamentMatchDefaultDisplayDate(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_MATCH_DATE + "_cat_" + categoryId, isTournamentMatchDefaultDisplayDate(context));
	}
	public static boolean isTournamentMatchDefaultDisplayHour(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_MATCH_HOUR + "_cat_" + categoryId, isTournamentMatchDefaultDisplayHour(context));
	}
	/**
	 * String category defaults treat a stored "" as unset and fall through to the global default.
	 */
	public static String getDefaultRankingType(Context context, long categoryId) {
		return getStringValue(DEFAULT_TM_RANKING_TYPE_KEY + "_cat_" + categoryId, getDefaultRankingType(context));
	}
	public static int getDefaultPointsForVictory(Context context, long categoryId) {
		return getIntValue(DEFAULT_TM_POINTS_FOR_VICTORY_KEY + "_cat_" + categoryId, getDefaultPointsForVictory(context));
	}
	public static boolean isDefaultTournamentDisplayAverageEnabled(Context context, long categoryId) {
		return TournamentApplication.settings.getBoolean(DEFAULT_TM_DISPLAY_AVERAGE_KEY + "_cat_" + categoryId, isDefaultTournamentDisplayAverageEnabled(context));

	}
	public static String getDefaultTurnSort(Context context, long categoryId) {
		return getStringValue(DEFAULT_TM_TURN_SORT + "_cat_" + categoryId, getDefaultTurnSort(context));
	}
	
	/**
	 * Argument order is category id, then value; a one-argument call resolves to the global setter
	 * instead. Only the (Context, long) getters read these keys, not the per-tournament getters.
	 */
	public static void setDefaultVictoryPoints(long categoryId,int value) {
		setIntValue(DEFAULT_TM_VICTORY_POINTS_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultNullPoints(long categoryId, int value) {
		setIntValue(DEFAULT_TM_NULL_POINTS_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultDefeatPoints(long categoryId, int value) {
		setIntValue(DEFAULT_TM_DEFEAT_POINTS_KEY + "_cat_" + categoryId, value);
	}
	/**
	 * Counterpart of isTournamentMatchDefaultBonusEnabled(Context, long); both use the
	 * enable-bonus key with the "_cat_" suffix.
	 */
	public static void setDefaultBonusEnabled(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_ENABLE_BONUS_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultOffensiveBonus(long categoryId, int value) {
		setIntValue(DEFAULT_TM_OFFENSIVE_BONUS_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultDefensiveBonus(long categoryId, int value) {
		setIntValue(DEFAULT_TM_DEFENSIVE_BONUS_KEY + "_cat_" + categoryId, value);
	}
	/**
	 * Counterpart of isDefaultTournamentProRataEnabled(Context, long), writing the same "_cat_"
	 * key.
	 */
	public static void setDefaultProRataEnabled(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_PRO_RATA_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultTournamentCountPointEnabled(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_COUNT_POINT_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultTournamentMatchDisplayDate(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_MATCH_DATE + "_cat_" + categoryId, value);
	}
	public static void setDefaultTournamentMatchDisplayHour(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_MATCH_HOUR + "_cat_" + categoryId, value);
	}
	public static void setDefaultRankingType(long categoryId, String value) {
		setStringValue(DEFAULT_TM_RANKING_TYPE_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultPointsForVictory(long categoryId, int value) {
		setIntValue(DEFAULT_TM_POINTS_FOR_VICTORY_KEY + "_cat_" + categoryId, value);
	}
	public static void setDefaultTournamentDisplayAverageEnabled(long categoryId, boolean value) {
		setBooleanValue(DEFAULT_TM_DISPLAY_AVERAGE_KEY + "_cat_" + categoryId, value);
	}
	/**
	 * Stores the text as given; getDefaultTurnSort(Context, long) treats an empty value as unset
	 * and falls back to the global turn sort.
	 */
	public static void setDefaultTurnSort(long categoryId, String value) {
		setStringValue(DEFAULT_TM_TURN_SORT + "_cat_" + categoryId, value);
	}
}
