package org.qualazo.scores3.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.qualazo.scores3.data.Category;

/**
 * Adapter to display the activity icons in the icon picker grid. The position is the index in
 * Category.icons.
 */
public class ActivityIconAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public ActivityIconAdapter(final Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return Category.icons.length;
	}

	@Override
	public Object getItem(final int position) {
		return Category.icons[position];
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

		imageView.setImageResource(Category.icons[position]);

		return imageView;
	}
}
