/*
 * Stand-in for the DataFramework library (com.android.dataframework.DataFramework), written from
 * its callers in this project: it holds the app's SQLite database and reads rows as entities.
 */
package com.android.dataframework;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Scanner;

public class DataFramework {

	private static DataFramework instance;

	private SQLiteDatabase db;

	public static DataFramework getInstance() {
		if (instance == null)
			instance = new DataFramework();
		return instance;
	}

	/**
	 * Opens the app's database, unless it is open already (a host that moves the app's files
	 * between runs, as Robolectric does between tests, gets the database at the new place). On
	 * first use the tables are created from the statements of res/raw/tables.sql of the given
	 * package, split on ';'.
	 */
	public void open(final Context context, String packageName) {
		String name = packageName + ".db";
		if (db != null && db.isOpen() && db.getPath().equals(context.getDatabasePath(name).getPath()))
			return;
		final int tables = context.getResources().getIdentifier("tables", "raw", packageName);
		db = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				Scanner statements = new Scanner(context.getResources().openRawResource(tables), "UTF-8")
						.useDelimiter(";");
				while (statements.hasNext()) {
					String sql = statements.next().trim();
					if (sql.length() > 0)
						db.execSQL(sql);
				}
				statements.close();
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	public ArrayList<Entity> getEntityList(String table) {
		return getEntityList(table, null, null);
	}

	public ArrayList<Entity> getEntityList(String table, String where) {
		return getEntityList(table, where, null);
	}

	/**
	 * One entity per row of the table that matches where (all rows when null), in the given order.
	 */
	public ArrayList<Entity> getEntityList(String table, String where, String order) {
		ArrayList<Entity> list = new ArrayList<Entity>();
		Cursor c = getCursor(table, null, where, null, null, null, order, null);
		while (c.moveToNext())
			list.add(new Entity(table, c));
		c.close();
		return list;
	}

	public Cursor getCursor(String table, String[] columns, String where, String[] args,
			String groupBy, String having, String order, String limit) {
		return db.query(table, columns, where, args, groupBy, having, order, limit);
	}
}
