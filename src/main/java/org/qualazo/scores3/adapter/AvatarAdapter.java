package org.qualazo.scores3.adapter;

import android.content.Context;

import org.qualazo.scores3.R;

/**
 * Adapter to display the avatars in the avatar picker grid. The position is the avatar index
 * stored in the participant's avatar column.
 */
public class AvatarAdapter extends ImageAdapter {

	/** Avatar drawables, indexed by the avatar column. */
	public static int[] mThumbIds = {
		R.drawable.avatar_0,
		R.drawable.avatar_1,
		R.drawable.avatar_2,
		R.drawable.avatar_3,
		R.drawable.avatar_4,
		R.drawable.avatar_5
	};

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public AvatarAdapter(final Context context) {
		super(context, mThumbIds);
	}
}
