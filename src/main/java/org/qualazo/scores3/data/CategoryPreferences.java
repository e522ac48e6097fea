/*
 * Stores per-category settings in the application's shared preferences held by
 * TournamentApplication, keeping integers as strings. Point values for each place are keyed by
 * place and category id, and fall back to integer resources when nothing is stored. Every setter
 * commits at once through the shared editor.
 */
package org.qualazo.scores3.data;

import android.content.Context;

import org.qualazo.scores3.R;
import org.qualazo.scores3.TournamentApplication;

/**
 * 
 * Basic class wrapper for shared preferences each category has separately
 *
 */
public class CategoryPreferences {
	
	/**
	 * getRankingPoints appends the place and the id to this prefix, e.g. place 2 of category 7
	 * becomes ct_points_2_7.
	 */
	public final static String CT_POINTS_KEY = "ct_points_"; 

	public static int getIntValue(String key, int defaultValue) {
		int result = defaultValue;
		// The default goes through String.valueOf, so a missing key parses back to the default
		// itself.
		String stringResult = TournamentApplication.settings.getString(key, String.valueOf(defaultValue));
		// A stored empty string keeps the default; any other text that is not an integer yields 0,
		// not the default.
		if ( !"".equals(stringResult) ) {
			try {
				result = Integer.parseInt(stringResult);
			} catch (Exception e) {
				result = 0;
			}
		}
		return result;
	}

	public static int getRankingPoints(long categoryId, int ranking, Context context) {
		return getIntValue(CT_POINTS_KEY + ranking + "_" + categoryId, getDefaultValue(ranking, context));
	}
	
	public static int getDefaultValue(int ranking, Context context) {
		switch (ranking) {
		case 1:
			return context.getResources().getInteger( R.integer.ct_category_ranking_1_dv);
		case 2:
			return context.getResources().getInteger( R.integer.ct_category_ranking_2_dv);
		case 3:
			return context.getResources().getInteger( R.integer.ct_category_ranking_3_dv);
		case 4:
			return context.getResources().getInteger( R.integer.ct_category_ranking_4_dv);
		case 5:
			return context.getResources().getInteger( R.integer.ct_category_ranking_5_dv);
		// Places outside 1 to 5 are worth nothing.
		default:
			return 0;
		}
	}
		
	public static void setRankingPoints(long categoryId, int ranking, int points) {
		setIntValue(CT_POINTS_KEY + ranking + "_" + categoryId, points);
	}
	
	public static String getStringValue(String key, String defaultValue) {
		String result = TournamentApplication.settings.getString(key, defaultValue);
		// Stored empty text is treated the same as a missing key.
		if ( "".equals(result) ) {
			result = defaultValue;
		}
		return result;
	}
	
	public static void setIntValue(String key, int i) {
		try {
			Integer.parseInt(String.valueOf(i));
		} catch (Exception e) {
			return;
		}
		TournamentApplication.editor.putString(key, String.valueOf(i));
		TournamentApplication.editor.commit();
	}

	public static void setBooleanValue(String key, boolean b) {
		TournamentApplication.editor.putBoolean(key, b);
		TournamentApplication.editor.commit();
	}	
	
	public static void setStringValue(String key, String s) {
		TournamentApplication.editor.putString(key, s);
		TournamentApplication.editor.commit();
	}
}
