package org.qualazo.scores3.adapter;

import android.content.Context;

import org.qualazo.scores3.data.Category;

/**
 * Adapter to display the activity icons in the icon picker grid. The position is the index in
 * Category.icons.
 */
public class ActivityIconAdapter extends ImageAdapter {

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public ActivityIconAdapter(final Context context) {
		super(context, Category.icons);
	}
}
