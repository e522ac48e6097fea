package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.dataframework.Entity;

import java.util.ArrayList;

/**
 * Base of the adapters that list entities: an item is the entity, its id the entity's id.
 */
public abstract class EntityAdapter extends BaseAdapter {

	/** Entities to display. */
	public ArrayList<Entity> list = new ArrayList<>();

	protected Context context;

	/** Inflater. */
	protected LayoutInflater mInflater;

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	protected EntityAdapter(final Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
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
		return list.get(position).getId();
	}
}
