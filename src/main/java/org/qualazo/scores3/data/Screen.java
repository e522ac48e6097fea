/*
 * Tells whether the current resource configuration is portrait; landscape or undefined orientation
 * gives false.
 */
package org.qualazo.scores3.data;

import android.content.Context;
import android.content.res.Configuration;

public class Screen {

	public static boolean isVertical(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

}
