package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Category;

/**
 * Adapter to display the activities (categories) with their icon and name.
 */
public class ActivityListAdapter extends EntityAdapter {

	/** Widget holder. */
	static class ViewHolder {
		ImageView icon;

		TextView name;
	}

	/**
	 * Constructor. The list is loaded at once, because the fragment restores its selection by
	 * position before its first updateList.
	 *
	 * @param context context
	 */
	public ActivityListAdapter(final Context context) {
		super(context);
		list = new ArrayList<>(Category.fetchAll(context));
	}

	/**
	 * Reload the activities from database and redraw.
	 */
	public void updateList() {
		list = new ArrayList<>(Category.fetchAll(context));
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.icon_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(android.R.id.icon);
			holder.name = (TextView) view.findViewById(android.R.id.text1);
			view.findViewById(android.R.id.text2).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Entity category = list.get(position);
		holder.icon.setImageResource(Category.icons[category.getInt("iconIndex")]);
		holder.name.setText(category.getString("name"));

		return view;
	}
}
