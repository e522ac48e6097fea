package org.qualazo.scores3.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.qualazo.scores3.R;

/**
 * Adapter to display the avatars in the avatar picker grid. The position is the avatar index
 * stored in the participant's avatar column.
 */
public class AvatarAdapter extends BaseAdapter {

	/** Avatar drawables, indexed by the avatar column. */
	public static int[] mThumbIds = {
		R.drawable.avatar_0,
		R.drawable.avatar_1,
		R.drawable.avatar_2,
		R.drawable.avatar_3,
		R.drawable.avatar_4,
		R.drawable.avatar_5
	};

	private Context context;

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public AvatarAdapter(final Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(final int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;

		if (imageView == null) {
			// 48 dp square cells.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
					context.getResources().getDisplayMetrics());
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		imageView.setImageResource(mThumbIds[position]);

		return imageView;
	}
}
