package org.qualazo.scores3.services;

import android.app.Activity;

import com.android.dataframework.DataFramework;

/**
 * Class Database manages the opening and closing of the database.
 */
public class Database {

	/**
	 * Set up the database.
	 */
	static public void openDatabase(Activity activity) {
		// Failure is not rethrown. The method returns normally after calling finish, so callers
		// should not assume the database is open.
		try {
			DataFramework.getInstance().open(activity, "org.qualazo.scores3");
		} catch (Exception e) {
			e.printStackTrace();

			// We could not open the database. Finish the activity.
			activity.finish();
		}
	}

	/**
	 * Close the database.
	 */
	static public void closeDatabase() {
		DataFramework.getInstance().close();
	}

}
