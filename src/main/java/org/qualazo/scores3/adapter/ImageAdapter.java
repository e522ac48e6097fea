package org.qualazo.scores3.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Adapter to display images in a picker grid, 48 dp square cells. The position is the image's
 * index in the given array.
 */
public class ImageAdapter extends BaseAdapter {

	/** Images to display. */
	private int[] images;

	private Context context;

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param images image resources to display
	 */
	public ImageAdapter(final Context context, final int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(final int position) {
		return images[position];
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

		imageView.setImageResource(images[position]);

		return imageView;
	}
}
