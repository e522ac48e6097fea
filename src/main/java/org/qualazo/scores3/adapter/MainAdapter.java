package org.qualazo.scores3.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.dataframework.DataFramework;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.ActivityListActivity;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.Participant;

/**
 * Adapter to display grid with new tournament, participants and each category having a tournament.
 */
public class MainAdapter extends BaseAdapter {
	/** Model class to keep some data for a single grid item. */
	private static class GridItem {
		/**
		 * Constructor.
		 *
		 * @param text text to display in grid item
		 * @param icon icon to display in grid item
		 * @param count count to display in grid item
		 * @param categoryId category id
		 */
		public GridItem(final String text, final Integer icon, final Integer count,
				final Long categoryId) {
			this.text = text;
			this.icon = icon;
			this.count = count;
			this.categoryId = categoryId;
		}

		/** Category id. */
		Long categoryId;

		/** Count to display, null to hide the counter. */
		Integer count;

		/** Icon to display. */
		Integer icon;

		/** Text to display.*/
		String text;
	}

	/** Widget holder. */
	static class ViewHolder {
		TextView counter;

		ImageButton button;

		TextView label;
	}

	/** Grid items list to display. */
	ArrayList<GridItem> list = new ArrayList<>();

	/** Inflater. */
	private LayoutInflater mInflater;

	private Context context;

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public MainAdapter(final Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Item id is just the position; use the item's categoryId to find the category.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		// The holder is built only for newly inflated views; recycled views reuse the one in their
		// tag.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(android.R.id.text1);
			holder.button = (ImageButton) view.findViewById(android.R.id.button1);
			holder.counter =
					(TextView) view.findViewById(android.R.id.text2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GridItem gridItem = list.get(position);
		String label = gridItem.text;

		holder.label.setText(label);
		holder.button.setImageResource(gridItem.icon);

		// The listener is reset on every bind, because a recycled button still holds the previous
		// position's listener.
		setButtonClickListener(position, holder.button, gridItem.categoryId, label);

		Integer count = list.get(position).count;

		if (count != null) {
			holder.counter.setVisibility(View.VISIBLE);
			holder.counter.setText(count + "");
		} else {
			holder.counter.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Set click listener to start corresponding activity.
	 *
	 * @param position grid item position
	 * @param button button where to set listener
	 */
	private void setButtonClickListener(final int position, final ImageButton button,
			final long categoryId, final String categoryName) {
		// Relies on the order built in updateCategories: 0 is new tournament, 1 is participants, 2
		// and up are categories.
		switch (position) {
		case 0:
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							v.getContext()
									.startActivity(new Intent(
											v.getContext(),
											ActivityListActivity.class));
						}
					}
			);
			break;
		case 1:
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							v.getContext()
									.startActivity(new Intent(
											v.getContext(),
											ParticipantListActivity.class));
						}
					}
			);
			break;
		default:
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Intent intent = new Intent(context,
									TournamentListActivity.class);
							// TournamentListActivity reads these two extras.
							intent.putExtra("categoryId", categoryId);
							intent.putExtra("categoryName", categoryName);
							context.startActivity(intent);
						}
					}
			);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Assumes item 1 is the participants entry. Calling this before updateCategories has added
		// it throws IndexOutOfBoundsException.
		list.get(1).count = Participant.getParticipantCount();

		super.notifyDataSetChanged();
	}

	/**
	 * Rebuild grid items: the two fixed items followed by categories from database.
	 */
	public void updateCategories(Context context) {
		list.clear();
		// A null count hides the counter. The -1 category id is never read, because positions 0
		// and 1 have their own listeners.
		list.add(new GridItem(context.getString(R.string.new_tournament),
				R.drawable.trophy, null, -1l));
		// The 0 is only a starting value; notifyDataSetChanged below replaces it with the real
		// participant count.
		list.add(new GridItem(context.getString(R.string.participants), R.drawable.footing, 0, -1l));

		list.addAll(getCategoriesWithTournament());

		notifyDataSetChanged();
	}

	/**
	 * Get categories which have at least one tournament.
	 *
	 * @return list of category
	 */
	public ArrayList<MainAdapter.GridItem> getCategoriesWithTournament() {
		// The LEFT JOIN with HAVING count > 0 keeps only categories with at least one tournament.
		// Names are sorted case-insensitively. The columns are 0 id, 1 name, 2 iconIndex, 3 count.
		Cursor c =
				DataFramework.getInstance().getDB()
						.rawQuery(
								"SELECT DISTINCT c._id, c.name, c.iconIndex,"
										+ " count(DISTINCT t._id) AS count"
										+ " FROM category c"
										+ " LEFT OUTER JOIN tournament t"
										+ " ON t.category_id"
										+ " = c._id"
										+ " GROUP BY c._id, c.name, c.iconIndex"
										+ " HAVING count > 0"
										+ " ORDER BY lower(name)"
										+ " ASC",

										null
								);

		ArrayList<MainAdapter.GridItem> result = new ArrayList<>(c.getCount());

		while (c.moveToNext()) {
			// iconIndex indexes Category.icons directly; a stored index outside that array throws.
			result.add(new GridItem(c.getString(1), Category.icons[c.getInt(2)], c.getInt(3),
					c.getLong(0)));
		}

		c.close();

		return result;
	}
}
