/*
 * Stand-in for the DataFramework library's Entity (com.android.dataframework.Entity), written from
 * its callers in this project: one row of a table, read and saved through DataFramework's database.
 */
package com.android.dataframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Entity {

	private final String table;

	/** The row's values by column name, without _id. */
	private final ContentValues values = new ContentValues();

	/** The row id, -1 until the row is saved or loaded. */
	private long id = -1;

	/** A second id, set by callers, beside the row id. */
	private long forceId;

	/**
	 * A new row of the table.
	 */
	public Entity(String table) {
		this.table = table;
	}

	/**
	 * The cursor's current row.
	 */
	public Entity(String table, Cursor cursor) {
		this.table = table;
		load(cursor);
	}

	/**
	 * The row with this id, loaded from the table; stays new (id -1) when there is none.
	 */
	public Entity(String table, long id) {
		this.table = table;
		Cursor c = DataFramework.getInstance().getDB()
				.query(table, null, "_id = ?", new String[] { id + "" }, null, null, null);
		if (c.moveToFirst())
			load(c);
		c.close();
	}

	private void load(Cursor c) {
		for (int i = 0; i < c.getColumnCount(); i++) {
			String name = c.getColumnName(i);
			if (name.equals("_id"))
				id = c.getLong(i);
			else if (c.isNull(i))
				values.putNull(name);
			else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER)
				values.put(name, c.getLong(i));
			else
				values.put(name, c.getString(i));
		}
	}

	public long getId() {
		return id;
	}

	public long getForceId() {
		return forceId;
	}

	public void setForceId(long forceId) {
		this.forceId = forceId;
	}

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	public void setValue(String name, long value) {
		values.put(name, value);
	}

	/**
	 * Stores the entity's id.
	 */
	public void setValue(String name, Entity value) {
		values.put(name, value.getId());
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * The value as text (a number gives its digits), null when unset.
	 */
	public String getString(String name) {
		return values.getAsString(name);
	}

	/**
	 * The value as a number, 0 when unset.
	 */
	public int getInt(String name) {
		Integer value = values.getAsInteger(name);
		return value == null ? 0 : value;
	}

	/**
	 * Inserts the row, or updates it once it was saved.
	 */
	public void save() {
		SQLiteDatabase db = DataFramework.getInstance().getDB();
		if (id == -1)
			id = db.insert(table, null, values);
		else
			db.update(table, values, "_id = ?", new String[] { id + "" });
	}

	public void delete() {
		DataFramework.getInstance().getDB().delete(table, "_id = ?", new String[] { id + "" });
	}

	/**
	 * The name value.
	 */
	@Override
	public String toString() {
		return getString("name");
	}
}
