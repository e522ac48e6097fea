package org.qualazo.scores3.data;

import android.database.Cursor;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import java.util.ArrayList;

/**
 * 
 * Data model mapping a match used for view management
 *
 */
public class Match {

	/**
	 * Participant entities on each side of the match.
	 */
	public ArrayList <Entity> team1 = new ArrayList <Entity>(), team2 = new ArrayList <Entity>();
	public int result1, result2;
	public long idEvent;
	public String label;
	
	/**
	 * Convert player team1 list to string
	 * @return string holding all the team1 players
	 */
	public CharSequence team1ToString() {
		return teamToString(team1);
	}
	
	/**
	 * Convert player team list to string
	 * @param team list of players
	 * @return string with player list
	 */
	private CharSequence teamToString(ArrayList<Entity> team) {
		String result = "";
		// Players are joined by newlines, with no trailing newline.
		for ( int i = 0 ; i < team.size() ; i++ ) {
			if ( i > 0 ) {
				result += "\n";
			}
			result += team.get(i);
		}
		return result;
	}

	/**
	 * Convert player team2 list to string
	 * @return string holding all the team2 players
	 */
	public CharSequence team2ToString() {
		return teamToString(team2);
	}
	
	/**
	 * Delete match
	 */
	public void delete() {
		Event.delete(idEvent);
	}
	
	/**
	 * Save match
	 * @param tournamentId
	 */
	public void save(long tournamentId) {
		// Each save creates a new event, then stores one result per player tagged with its team
		// and that team's score.
		long idEvent = Event.createEvent(tournamentId);
		Tournament.addResults(idEvent, team1, "team1", result1);
		Tournament.addResults(idEvent, team2, "team2", result2);
	}
	
	/**
	 * Find a match by his identifier
	 * @param id
	 * @return
	 */
	public static Match find(long id) {
		// Returns one row per participant in the event. With no rows, the match comes back empty,
		// with idEvent 0 and a null label.
		String query = "SELECT e._id, p._id, r.team, r.result, p.name, p.enabled, e.sort, e.label " +
			"FROM event e " +
				"INNER JOIN result r ON e._id = r.event_id " +
				"INNER JOIN participant p ON p._id = r.participant_id " +
			"WHERE e._id = " + id;
		Cursor c = DataFramework.getInstance().getDB().rawQuery(query, null);
		int idEvent = -1;
		
		Match match = new Match();
		while ( c.moveToNext() ) {
			if ( idEvent != c.getInt(0) ) {
				idEvent = c.getInt(0);
			}
			Entity participant = new Entity("participant");
			participant.setForceId(c.getLong(1));
			participant.setValue("name", c.getString(4));
			participant.setValue("enabled", c.getInt(5));
			match.idEvent = c.getLong(0);
			match.label = c.getString(7);
			// Any team value other than "team1" is placed in team2. Each row repeats its team's
			// result, and the last one read is kept.
			if ( "team1".equals(c.getString(2)) ) {
				match.team1.add(participant);
				match.result1 = c.getInt(3);
			} else {
				match.team2.add(participant);
				match.result2 = c.getInt(3);
			}
		}
		c.close();
		return match;
	}	
	
	/**
	 * Calculate the total number of matches for a given number of players for a common combination setting (combiTeam1 vs combiTeam2)
	 * @param nbPlayers 	: total number of players 
	 * @param combiTeam1	: combination parameter for team 1
	 * @param combiTeam2	: combination parameter for team 2
	 * @return
	 */
	public static int calculateMatchNumber(int nbPlayers, int combiTeam1, int combiTeam2) {
		// Ordered count: with 4 players, 2 against 2 gives C(4,2) × C(2,2) = 6 × 1 = 6, so a
		// pairing and its swap count as two.
		int combination1 = nbCombinaisons(nbPlayers, combiTeam1);
		int remainingPlayers = nbPlayers - combiTeam1;
		int combination2 = nbCombinaisons(remainingPlayers, combiTeam2);
		return combination1 * combination2;
	}

	/**
	 * Binomial coefficient by Pascal's rule, e.g. (5, 2) gives 10. p must lie between 1 and n; p
	 * of 0 or above n never reaches a base case.
	 */
	private static int nbCombinaisons(int n, int p) {
		if (n == p) {
			return 1;
		} else if (p == 1) {
			return n;
		} else
		return nbCombinaisons( n - 1, p - 1) + nbCombinaisons( n - 1, p);
	}
}
