/*
 * Keeps the running application and its default shared preferences, with one editor, in static
 * fields set in onCreate before any activity of the process starts.
 */
package org.qualazo.scores3;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TournamentApplication extends Application {
	
	public static TournamentApplication application;
	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
	}
}
