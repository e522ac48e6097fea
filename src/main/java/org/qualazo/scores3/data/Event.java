package org.qualazo.scores3.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

/**
 * 
 * Facade for ENTITY = event
 *
 */
public class Event {
	
	/**
	 * Delete an event
	 * @param id
	 */
	public static void delete(long id) {
		// Delete event
		DataFramework.getInstance().getDB().delete("event", "_id = " +id, null);
		// Delete results
		DataFramework.getInstance().getDB().delete("result", "event_id = " +id, null);
	}

	/**
	 * Create an event within a tournament with an empty label
	 * @param idTournament
	 * @return
	 */
	public static long createEvent(long idTournament) {
		// Creates the event with an empty label.
		return Event.createEvent(idTournament, "");
	}
	
	/**
	 * Create an event within a tournament
	 * @param idTournament
	 * @param label
	 * @return
	 */
	public static long createEvent(long idTournament, String label) {
		// Stays -1 if the sort query returns no row.
		long idEvent = -1;
		// The aggregate always yields one row. The new sort is one past the highest sort across
		// events of every tournament, not just this one.
		String [] fields = {"MAX(sort)+1"};
		Cursor c = DataFramework.getInstance().getDB().query("event", fields, null, null, null, null, null);
		if ( c.moveToFirst() ) {
			idEvent = Event.createEvent(idTournament, label, c.getInt(0));				
		}
		c.close();		
		return idEvent;
	}
	
	public static long createEvent(long idTournament, String label, int sort) {
		Entity event = new Entity("event");
		event.setValue("tournament_id", idTournament);
		event.setValue("label", label);
		event.setValue("sort", sort);
		event.save();
		return event.getId();
	}

	public static void emptyEventResults(long idEvent) {
		// Removes the event's results but keeps the event row itself.
		DataFramework.getInstance().getDB().delete("result", "event_id = ?", new String [] { idEvent+"" });	
	}
	
	/**
	 * Delete the generated label by clearing it in database
	 * @param id_event
	 */
	public static void deleteGeneratedTag(long id_event) {
		ContentValues cv = new ContentValues();
		cv.put("label", "");
		DataFramework.getInstance().getDB().update("event", cv, "_id = ?", new String [] { id_event + "" });
	}
}
