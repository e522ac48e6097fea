/*
 * Stores tournaments, their participants, events and per-participant results through
 * DataFramework, and computes rankings for three tournament kinds: match, point and versus. Match
 * tournaments are read as Match objects by getMatchList and scored by getMatchRanking, using
 * per-tournament preferences that create copies from the category defaults. Point tournaments
 * treat each event as a turn: getParticipantsScoresMap builds ParticipantScores views, and
 * getPointsList fills in their scores in turn order, ranks them with a comparator chosen by
 * ranking type, and writes each rank into its view. Versus tournaments keep one event and rank
 * participants by score through updateVersusRanking. These rankings feed the winner label, the
 * shared text and image, and the CSV export.
 */
package org.qualazo.scores3.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.tournament.TournamentMatchActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointActivity;
import org.qualazo.scores3.activity.tournament.TournamentVersusActivity;

/**
 * Service to deal with tournaments
 * 
 */
public class Tournament {

	/**
	 * Charset and field delimiter handed to CsvWriter when exportCSV writes the tournament file.
	 */
	public static final String CSV_CHARSET = "ISO-8859-1"; //$NON-NLS-1$
	public static final char CSV_DELIMITER = ';';
	/**
	 * Values stored in the tournament "type" column. create, startTournamentActivity,
	 * getWinnersLabel, getTextToShare and exportCSV branch on them. A value matching none of them
	 * takes no branch, except in startTournamentActivity, where it shows a toast.
	 */
	public static final String TYPE_VERSUS = "TYPE_VERSUS"; //$NON-NLS-1$
	public static final String TYPE_POINT = "TYPE_POINT"; //$NON-NLS-1$
	public static final String TYPE_MATCH = "TYPE_MATCH"; //$NON-NLS-1$
	/**
	 * Events carrying this label can be filtered out by getMatchList and are always skipped by
	 * getMatchRanking, so they never count toward played matches or points.
	 */
	public static final String GENERATED_LABEL = "--label for generated match--"; //$NON-NLS-1$

	/**
	 * return list of categories
	 */
	public static String[] getCategories() {
		// Distinct query on the category column alone, sorted ascending, so each category name
		// appears once.
		DataFramework data = DataFramework.getInstance();
		Cursor list = data.getDB().query(true, "tournament",//$NON-NLS-1$
				new String[] { "category" },//$NON-NLS-1$
				null, null, null, null, "category ASC",//$NON-NLS-1$
				null);

		// The array is sized from the cursor count before reading, so each row fills exactly one
		// slot. With no tournaments an empty array is returned.
		String[] result = new String[list.getCount()];
		int i = 0;
		while (list.moveToNext()) {
			result[i] = list.getString(0);
			i++;
		}

		list.close();
		return result;
	}

	/**
	 * Create new tournament and initialize preferences
	 */
	public static Entity create(long categoryId, String type, String label,
			ArrayList<Entity> participants, Context context) {
		// The tournament row is saved first because its generated id is needed for every
		// participate row written below.
		Entity tournament = new Entity("tournament");//$NON-NLS-1$
		tournament.setValue("category_id", categoryId);//$NON-NLS-1$
		tournament.setValue("type", type); //$NON-NLS-1$
		tournament.setValue("label", label); //$NON-NLS-1$
		tournament.save();
		long idTournament = tournament.getId();
		// One participate row per given participant. An empty list leaves a tournament with no
		// participants.
		for (Entity p : participants) {
			Entity participate = new Entity("participate");//$NON-NLS-1$
			participate.setValue("tournament_id", idTournament);//$NON-NLS-1$
			participate.setValue("participant_id", p.getId());//$NON-NLS-1$
			participate.save();
		}
		// Match and point tournaments get their own copy of each setting, taken from the category
		// defaults. Versus tournaments and any other type get none here.
		if (TYPE_MATCH.equals(type)) {
			TournamentPreferences.setVictoryPoints(idTournament, TournamentPreferences.getDefaultVictoryPoints(context, categoryId));
			TournamentPreferences.setNullPoints(idTournament, TournamentPreferences.getDefaultNullPoints(context, categoryId));
			TournamentPreferences.setDefeatPoints(idTournament, TournamentPreferences.getDefaultDefeatPoints(context, categoryId));
			TournamentPreferences.setTournamentMatchBonusEnabled(idTournament, TournamentPreferences.isTournamentMatchDefaultBonusEnabled(context, categoryId));
			TournamentPreferences.setOffensiveBonus(idTournament, TournamentPreferences.getDefaultOffensiveBonus(context, categoryId));
			TournamentPreferences.setDefensiveBonus(idTournament, TournamentPreferences.getDefaultDefensiveBonus(context, categoryId));
			TournamentPreferences.setTournamentProRataEnabled(idTournament, TournamentPreferences.isDefaultTournamentProRataEnabled(context, categoryId));
			TournamentPreferences.setTournamentCountPointEnabled(idTournament, TournamentPreferences.isDefaultTournamentCountPointEnabled(context, categoryId));
			TournamentPreferences.setTournamentMatchDisplayDate(idTournament, TournamentPreferences.isTournamentMatchDefaultDisplayDate(context, categoryId));
			TournamentPreferences.setTournamentMatchDisplayHour(idTournament, TournamentPreferences.isTournamentMatchDefaultDisplayHour(context, categoryId));
		}else if(TYPE_POINT.equals(type)){
			// Point tournaments copy the ranking type, points for victory, average display and
			// turn sort. getPointsList and the comparators read these later.
			TournamentPreferences.setRankingType(idTournament, TournamentPreferences.getDefaultRankingType(context, categoryId));
			TournamentPreferences.setPointsForVictory(idTournament, TournamentPreferences.getDefaultPointsForVictory(context, categoryId));
			TournamentPreferences.setTournamentDisplayAverageEnabled(idTournament, TournamentPreferences.isDefaultTournamentDisplayAverageEnabled(context, categoryId));
			TournamentPreferences.setTurnSort(idTournament, TournamentPreferences.getDefaultTurnSort(context, categoryId));
		}
		return tournament;
	}

	/**
	 * Start activity associated with the tournament
	 */
	public static void startTournamentActivity(Context context, Entity tournament) {
		// All three activities receive the id under the same "id_tournament" extra. A type
		// matching no constant starts nothing and only shows a toast.
		String type = tournament.getString("type");//$NON-NLS-1$
		if(TYPE_MATCH.equals(type)){
			Intent intent = new Intent(context, TournamentMatchActivity.class);
			intent.putExtra("id_tournament", tournament.getId());//$NON-NLS-1$
			context.startActivity(intent);
		}else if(TYPE_POINT.equals(type)){
			Intent intent = new Intent(context, TournamentPointActivity.class);
			intent.putExtra("id_tournament", tournament.getId());//$NON-NLS-1$
			context.startActivity(intent);
		}else if(TYPE_VERSUS.equals(type)){
			Intent intent = new Intent(context, TournamentVersusActivity.class);
			intent.putExtra("id_tournament", tournament.getId());//$NON-NLS-1$
			context.startActivity(intent);
		}else{
			Toast.makeText(context, R.string.tournament_type_not_found, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * return tournament with the given id
	 */
	public static Entity findById(long idTournament) {
		// Returns the first entity whose _id matches. The id is joined into the where text as a
		// number.
		return DataFramework.getInstance().getEntityList("tournament", "_id = " + idTournament).get(0);//$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * return all tournaments for the given participant
	 */
	public static ArrayList<Entity> findByParticipant(long participantId) {
		ArrayList<Entity> result = new ArrayList<Entity>();
		// The participant id is bound as a query argument. The inner join returns one tournament
		// row for each participate link of this participant.
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery(
						"SELECT t.* FROM tournament t INNER JOIN participate p ON t._id = p.tournament_id WHERE p.participant_id = ?", new String[] { participantId + "" });//$NON-NLS-1$ //$NON-NLS-2$
		while (c.moveToNext()) {
			result.add(new Entity("tournament", c));//$NON-NLS-1$
		}
		c.close();
		return result;

	}

	/**
	 * return all tournaments related to the category with the given id
	 */
	public static ArrayList<Entity> findByCategory(long id) {
		ArrayList<Entity> result = new ArrayList<Entity>();
		// Filters on category_id, whereas fetchAll filters on a category name column.
		Cursor c = DataFramework.getInstance().getCursor("tournament", null,//$NON-NLS-1$
				"category_id = " + id, null, null, null, null, null);//$NON-NLS-1$
		while (c.moveToNext()) {
			result.add(new Entity("tournament", c));//$NON-NLS-1$
		}
		c.close();
		return result;

	}

	/**
	 * return all tournaments based on the category name
	 */
	public static ArrayList<Entity> fetchAll(String category) {
		ArrayList<Entity> result = new ArrayList<Entity>();
		Cursor c;
		// A null category drops the filter and returns every tournament.
		if (category != null) {
			c = DataFramework.getInstance().getCursor("tournament", null,//$NON-NLS-1$
					"category = ?", new String[] { category }, null, null, null,
					null);
		} else {
			c = DataFramework.getInstance().getCursor("tournament", null, null,//$NON-NLS-1$
					null, null, null, null, null);
		}
		while (c.moveToNext()) {
			result.add(new Entity("tournament", c));//$NON-NLS-1$
		}
		c.close();
		return result;
	}

	/**
	 * list of participants of the tournament
	 */
	public static ArrayList<Entity> getParticipants(long id) {
		ArrayList<Entity> result = new ArrayList<Entity>();
		// Rows come ordered by lower-cased name, so callers that build tables, exports or mail
		// lists see participants alphabetically, whatever their case.
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery("SELECT p1.* FROM participant p1 INNER JOIN participate p2 ON p1._id = p2.participant_id WHERE p2.tournament_id = " + id + " ORDER BY LOWER(p1.name) ASC", null);//$NON-NLS-1$ //$NON-NLS-2$
		while (c.moveToNext()) {
			Entity entity = new Entity("participant", c);//$NON-NLS-1$
			// The row id is also set as the forced id. getMatchRanking keys its map by getId of
			// these entities and looks up match players by getForceId, so both ids must agree.
			entity.setForceId(entity.getId());
			result.add(entity);
		}
		c.close();
		return result;
	}
	
	/**
	 * list of participants not in the tournament
	 */
	public static ArrayList<Entity> getOtherParticipants(long id) {
		ArrayList<Entity> result = new ArrayList<Entity>();
		// The tournament condition sits in the join clause rather than in WHERE, so every
		// participant is kept and only links to this tournament can match. Rows where no link
		// matched have a null participant_id, and those are the ones returned. No order is
		// applied.
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery("SELECT p1.* FROM participant p1 LEFT OUTER JOIN participate p2 ON (p1._id = p2.participant_id AND p2.tournament_id = " + id + ")WHERE p2.participant_id IS NULL", null);//$NON-NLS-1$ //$NON-NLS-2$
		while (c.moveToNext()) {
			Entity entity = new Entity("participant", c);//$NON-NLS-1$
			// Same forced id as in getParticipants, so these entities behave alike in later
			// lookups.
			entity.setForceId(entity.getId());
			result.add(entity);
		}
		c.close();
		return result;
	}

	/**
	 * return list of match of the tournament
	 */
	public static ArrayList<Match> getMatchList(long id, boolean filterGenerated) {
		// When filterGenerated is set, events labelled GENERATED_LABEL are left out of the query
		// itself.
		String filterGeneratedClause = ""; //$NON-NLS-1$
		if(filterGenerated){
			filterGeneratedClause = " AND e.label <> '" + GENERATED_LABEL + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		ArrayList<Match> result = new ArrayList<Match>();
		// Each row is one stored result: event id, participant id, team label, team result,
		// participant name and enabled flag, event sort and event label. Rows are ordered by event
		// sort.
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery("SELECT e._id, p._id, r.team, r.result, p.name, p.enabled, e.sort, e.label FROM event e INNER JOIN result r ON e._id = r.event_id INNER JOIN participant p ON p._id = r.participant_id WHERE e.tournament_id = " + id + filterGeneratedClause + " ORDER BY e.sort ASC", null);//$NON-NLS-1$ //$NON-NLS-2$
		// Rows of one event must arrive together, because a new Match starts whenever the event id
		// differs from the previous row. Example: rows for event 4 (team1, team1, team2) followed
		// by event 9 give two matches, the first with two players in team1. The Match created
		// before the loop is a placeholder that the first row replaces.
		int idEvent = -1;
		Match match = new Match();

		while (c.moveToNext()) {
			if (idEvent != c.getInt(0)) {
				match = new Match();
				result.add(match);
				idEvent = c.getInt(0);
			}
			// Each player is rebuilt from the joined columns, with only id, name and enabled set,
			// rather than loaded from the participant table.
			Entity participant = new Entity("participant");//$NON-NLS-1$
			participant.setForceId(c.getLong(1));
			participant.setValue("name", c.getString(4));//$NON-NLS-1$
			participant.setValue("enabled", c.getInt(5));//$NON-NLS-1$
			// The event id and label are reassigned on every row of the event; all those rows
			// carry the same values.
			match.idEvent = c.getLong(0);
			match.label = c.getString(7);
			// Any team label other than "team1" lands in team2. Each row overwrites the team
			// result, which works because addResults writes the same result for every member of a
			// team.
			if ("team1".equals(c.getString(2))) {//$NON-NLS-1$
				match.team1.add(participant);
				match.result1 = c.getInt(3);
			} else {
				match.team2.add(participant);
				match.result2 = c.getInt(3);
			}
		}
		c.close();
		return result;
	}

	/**
	 * return match ranking for the given tournament
	 * 
	 * @param matchList
	 * @param context 
	 */
	public static ArrayList<ParticipantMatchRanking> getMatchRanking(ArrayList<Match> matchList, long idTournament, Context context) {
		// All scoring settings are read once per call. With bonuses disabled, both thresholds are
		// 0, and the bonus checks below also test bonusEnabled.
		int victoryPoints = TournamentPreferences.getVictoryPoints(idTournament, context);
		int nullPoints = TournamentPreferences.getNullPoints(idTournament, context);
		int defeatPoints = TournamentPreferences.getDefeatPoints(idTournament, context);
		boolean bonusEnabled = TournamentPreferences.isTournamentMatchBonusEnabled(idTournament, context);
		boolean countPoints = TournamentPreferences.isTournamentCountPointEnabled(idTournament, context);
		boolean prorata = TournamentPreferences.isTournamentProRataEnabled(idTournament, context);
		final int offensiveBonus = bonusEnabled?TournamentPreferences.getOffensiveBonus(idTournament, context):0;
		final int defensiveBonus = bonusEnabled?TournamentPreferences.getDefensiveBonus(idTournament, context):0;
		ParticipantMatchRanking participantRanking;
		ArrayList<ParticipantMatchRanking> result = new ArrayList<ParticipantMatchRanking>();
		HashMap<Long, ParticipantMatchRanking> map = new HashMap<Long, ParticipantMatchRanking>();

		// Every current participant gets a row first, so participants who played nothing still
		// appear with zero counts. The map finds a row by participant id.
		ArrayList<Entity> participants = Tournament.getParticipants(idTournament);
		for (Entity participant : participants) {
			participantRanking = new ParticipantMatchRanking();
			participantRanking.participant = participant;
			participantRanking.name = participant.getString("name");//$NON-NLS-1$
			map.put(participant.getId(), participantRanking);
			result.add(participantRanking);
		}

		for (Match match : matchList) {
			// Generated matches are skipped here even when the list passed in was not filtered.
			if(!GENERATED_LABEL.equals(match.label)){
				for (Entity participant : match.team1) {
					participantRanking = map.get(participant.getForceId());
					// Example with victory 3, draw 1, defeat 0, offensive bonus 3, defensive bonus
					// 1 and point counting off. A 4-1 win gives team1 players 3 points plus 1 for
					// a margin of 3. The losers of a 2-1 match get 0 plus 1 for losing by only 1.
					participantRanking.playedMatch++;
					participantRanking.againstPoints += match.result2;
					participantRanking.forPoints += match.result1;
					participantRanking.diffPoints += match.result1;
					participantRanking.diffPoints -= match.result2;
					// With point counting on, the goal difference is also added to points: a 4-1
					// result adds 3 for each team1 player and subtracts 3 for each team2 player.
					if(countPoints) {
						participantRanking.points += (match.result1-match.result2);
					}
					if (match.result1 > match.result2) {
						participantRanking.winMatch++;
						participantRanking.points += victoryPoints;
						if(bonusEnabled && (match.result1-match.result2)>=offensiveBonus) {
							participantRanking.points++;
						}
					} else if (match.result1 < match.result2) {
						participantRanking.lostMatch++;
						participantRanking.points += defeatPoints;
						if(bonusEnabled && (match.result2-match.result1)<=defensiveBonus) {
							participantRanking.points++;
						}
					} else {
						participantRanking.nullMatch++;
						participantRanking.points += nullPoints;
					}
				}
				for (Entity participant : match.team2) {
					// A team2 player who is not among the current participants gets a new row
					// holding only a name, without a participant entity. That row is also added to
					// the result list.
					if(!map.containsKey(participant.getForceId())){
						participantRanking = new ParticipantMatchRanking();
						participantRanking.name = participant.getString("name");//$NON-NLS-1$
						map.put(participant.getForceId(), participantRanking);
						result.add(participantRanking);
					}else{
						participantRanking = map.get(participant.getForceId());
					}
					participantRanking.playedMatch++;
					participantRanking.againstPoints += match.result1;
					participantRanking.forPoints += match.result2;
					participantRanking.diffPoints += match.result2;
					participantRanking.diffPoints -= match.result1;
					if(countPoints) {
						participantRanking.points += (match.result2-match.result1);
					}
					if (match.result1 < match.result2) {
						participantRanking.winMatch++;
						participantRanking.points += victoryPoints;
						if(bonusEnabled && (match.result2-match.result1)>=offensiveBonus) {
							participantRanking.points++;
						}
					} else if (match.result1 > match.result2) {
						participantRanking.lostMatch++;
						participantRanking.points += defeatPoints;
						if(bonusEnabled && (match.result1-match.result2)<=defensiveBonus) {
							participantRanking.points++;
						}
					} else {
						participantRanking.nullMatch++;
						participantRanking.points += nullPoints;
					}
				}
			}
		}
		
		// With pro rata on, each row's points are divided by its played matches. Rows with no
		// played match keep their points unchanged.
		if(prorata) {
			for (ParticipantMatchRanking p : result) {
				if(p.playedMatch!=0) {
					p.points /= p.playedMatch;
				}
			}
		}

		// The order comes from ParticipantMatchRanking's own comparison.
		Collections.sort(result);
		
		// Rows equal to the previous one, by ParticipantMatchRanking.equals, keep its position,
		// and the next different row takes its own index. Example: three rows where only the first
		// two are equal get positions 1, 1, 3.
		ParticipantMatchRanking prev = null;
		int prevI = 1;
		int i = 1;
		for (Iterator<ParticipantMatchRanking> iterator = result.iterator(); iterator.hasNext();) {
			ParticipantMatchRanking item = iterator.next();
			if(prev!=null && !item.equals(prev)){
				prevI = i;
			}
			item.position = prevI;
			prev = item;
			i++;
		}
		
		return result;
	}
	
	/**
	 * return String with winner(s) of the tournament
	 */
	public static String getWinnersLabel(Context context, Entity tournament){
		// Collects the names holding rank 1 for the tournament's type, then joins them into one
		// localized sentence.
		ArrayList<String> result = new ArrayList<String>();
		String finalResult = ""; //$NON-NLS-1$
		if(TYPE_MATCH.equals(tournament.getString("type"))){ //$NON-NLS-1$
			// Generated matches are filtered out before ranking, as in the shared text and the CSV
			// export.
			ArrayList<ParticipantMatchRanking> list = getMatchRanking(getMatchList(tournament.getId(), true), tournament.getId(), context);
			// Sums matches played over all rows. A total of zero means no match counted, and a
			// message is returned instead of a winner.
			int played = 0;
			for (ParticipantMatchRanking p : list) {
				if(p.playedMatch>0){
					played += p.playedMatch;
				}
			}
			if(played<=0){
				return context.getString(R.string.no_match_played);
			}
			for(ParticipantMatchRanking participant : list){
				if(participant.position==1){
					result.add(participant.name);
				}
			}
		}else if(TYPE_POINT.equals(tournament.getString("type"))){ //$NON-NLS-1$
			HashMap<Long, ParticipantScores> list = getParticipantsScoresMap(context, tournament.getId());
			ArrayList<ParticipantScores> participants = new ArrayList<Tournament.ParticipantScores>(list.values());
			// Turns are checked on whichever participant the map yields first. A tournament with
			// no participants, or with no turn yet, returns the no-turn message.
			if(!(participants.size()>0 && participants.get(0).scores.size()>0)){
				return context.getString(R.string.no_turn_played);
			}
			// Ranks were written by getPointsList inside getParticipantsScoresMap, so several tied
			// participants can all hold rank 1.
			for (ParticipantScores participant : list.values()) {
				if(participant.ranking==1){
					result.add(participant.participant.getString("name")); //$NON-NLS-1$
				}
			}
		}else if(TYPE_VERSUS.equals(tournament.getString("type"))){ //$NON-NLS-1$
			// Versus ranks are computed from the stored scores on every call. Every participant
			// sharing the top score counts as a winner.
			ArrayList<ParticipantVersus> list = getParticipantVersus(tournament.getId());
			updateVersusRanking(context, list);
			for(ParticipantVersus participant : list){
				if(participant.ranking==1){
					result.add(participant.entity.getString("name")); //$NON-NLS-1$
				}
			}
		}
		// Names are joined with ", ", and the plural message is used once there are two or more.
		// With no name at all, for example for an unknown type, the singular message receives an
		// empty string.
		boolean plural = false;
		for (int i = 0; i < result.size(); i++) {
			String name = result.get(i);
			if(i>0){
				plural = true;
				finalResult += ", "; //$NON-NLS-1$
			}
			finalResult += name;
		}
		if(plural){
			finalResult = context.getString(R.string.tournament_winner_plural, finalResult);
		}else{
			finalResult = context.getString(R.string.tournament_winner_singular, finalResult);
		}
		return finalResult;
	}

	/**
	 * add results of match in database
	 */
	public static void addResults(long idEvent, ArrayList<Entity> team,
			String teamLabel, int result) {
		// Writes one result row per team member, all with the same result and team label.
		// getMatchList relies on this when it reads a team's result from any one of its rows.
		for (Entity item : team) {
			long idParticipant = item.getId();
			Entity resultEntity = new Entity("result");//$NON-NLS-1$
			resultEntity.setValue("participant_id", idParticipant);//$NON-NLS-1$
			resultEntity.setValue("event_id", idEvent);//$NON-NLS-1$
			resultEntity.setValue("result", result);//$NON-NLS-1$
			resultEntity.setValue("team", teamLabel);//$NON-NLS-1$
			resultEntity.save();
		}

	}

	/**
	 * add result of a participant in database
	 */
	public static void addResult(long idEvent, long participantId,
			String teamLabel, int result) {
		// Single-row form, used for point and versus scores. addPointParticipant passes an empty
		// team label and a result of 0.
		Entity resultEntity = new Entity("result");//$NON-NLS-1$
		resultEntity.setValue("participant_id", participantId);//$NON-NLS-1$
		resultEntity.setValue("event_id", idEvent);//$NON-NLS-1$
		resultEntity.setValue("result", result);//$NON-NLS-1$
		resultEntity.setValue("team", teamLabel);//$NON-NLS-1$
		resultEntity.save();
	}

	/**
	 * delete tournament
	 * 
	 * @param tournament
	 */
	public static void delete(Entity tournament) {
		// Each event of the tournament is removed together with its result rows, then the
		// participate links, and only then the tournament row itself.
		DataFramework df = DataFramework.getInstance();
		List<Entity> list = df.getEntityList("event", "tournament_id = " //$NON-NLS-1$ //$NON-NLS-2$
				+ tournament.getId());
		for (Entity item : list) {
			long id = item.getId();
			Event.delete(id);
			DataFramework.getInstance().getDB()
					.delete("result", "event_id = ?",//$NON-NLS-1$ //$NON-NLS-2$
							new String[] { id + "" });//$NON-NLS-1$
		}
		DataFramework
				.getInstance()
				.getDB()
				.delete("participate", "tournament_id = " + tournament.getId(), null);//$NON-NLS-1$ //$NON-NLS-2$
		tournament.delete();
	}

	/**
	 * reset points of the tournament
	 * 
	 * @param tournamentId
	 */
	public static void resetTournament(long tournamentId) {
		// Same event and result removal as delete, but the tournament row and its participate
		// links stay, so the tournament starts again with no matches or turns.
		DataFramework df = DataFramework.getInstance();
		List<Entity> list = df.getEntityList("event", "tournament_id = " //$NON-NLS-1$ //$NON-NLS-2$
				+ tournamentId, null);
		for (Entity item : list) {
			long id = item.getId();
			Event.delete(id);
			DataFramework.getInstance().getDB()
					.delete("result", "event_id = ?",//$NON-NLS-1$ //$NON-NLS-2$
							new String[] { id + "" });//$NON-NLS-1$
		}
	}

	/**
	 * return number of events (match or point) in the tournament
	 * 
	 * @param id
	 */
	public static int getNbEvents(long id) {
		// A count(*) query always returns one row, so moveToFirst and getInt(0) read the count
		// even when the tournament has no events.
		Cursor result = DataFramework
				.getInstance()
				.getDB()
				.query("event", new String[] { "count(*)" }, "tournament_id = " + id, null, null, null, null);//$NON-NLS-1$ //$NON-NLS-2$
		result.moveToFirst();
		int nb = result.getInt(0);
		result.close();
		return nb;
	}

	/**
	 * return true if the label is already used for the given category
	 * 
	 * @param label
	 * @param category
	 */
	public static boolean isLabelAlreadyUsedLocally(String label, String category) {
		// Label and category are bound as arguments. The check is per category name, so the same
		// label in another category is not counted.
		Cursor result = DataFramework.getInstance().getDB()
				.query("tournament", new String[] { "count(*)" }, "label = ? AND category = ?", new String[]{label, category}, null, null, null);//$NON-NLS-1$ //$NON-NLS-2$
		result.moveToFirst();
		int nb = result.getInt(0);
		result.close();
		return nb > 0;
	}

	/**
	 * return list of events associated with the tournament
	 * 
	 * @param id
	 */
	public static List<Entity> getEvents(long id) {
		// Events of one tournament, in no requested order. getVersusEventId takes the first one,
		// and addPointParticipant walks all of them.
		return DataFramework.getInstance().getEntityList("event",//$NON-NLS-1$
				"tournament_id = " + id);//$NON-NLS-1$
	}

	/**
	 * return list of results associated with the event
	 * 
	 * @param id
	 */
	public static List<Entity> getResults(long id) {
		// All result rows stored for one event.
		return DataFramework.getInstance().getEntityList("result",//$NON-NLS-1$
				"event_id = " + id);//$NON-NLS-1$
	}
	
	/**
	 * return text to share other than application
	 */
	public static String getTextToShare(Context context, Entity tournament){
		// The text starts with the localized title line and a blank line, followed by one line per
		// participant in ranking order.
		String result = context.getString(R.string.result_of_tournament, tournament.getString("label")) + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
		if(TYPE_MATCH.equals(tournament.getString("type"))){ //$NON-NLS-1$
			ArrayList<ParticipantMatchRanking> list = getMatchRanking(getMatchList(tournament.getId(), true), tournament.getId(), context);
			// "#.##" prints at most two decimals and drops trailing zeros, so 3.5 stays 3.5 and
			// 4.0 prints as 4.
			DecimalFormat decimalFormatter = new DecimalFormat("#.##"); //$NON-NLS-1$
			for(ParticipantMatchRanking p : list){
				result += context.getString(R.string.participants_position_and_points, p.position, p.name, decimalFormatter.format(p.points)) + "\n"; //$NON-NLS-1$
			}
		}else if(TYPE_POINT.equals(tournament.getString("type"))){ //$NON-NLS-1$
			// The map already has ranks set by getPointsList. Sorting with byName false orders the
			// lines by the tournament's ranking type.
			HashMap<Long, ParticipantScores> list = getParticipantsScoresMap(context, tournament.getId());
			ArrayList<ParticipantScores> participantScoreslist = new ArrayList<Tournament.ParticipantScores>(list.values());
			sortParticipantScoresList(context, tournament.getId(), participantScoreslist, false);
			String type = TournamentPreferences.getRankingType(tournament.getId(), context);
			for(ParticipantScores p : participantScoreslist){
				// Only the "goal" ranking type prints the total next to position and name. Other
				// types print position and name only.
				if(type.equals("goal")){ //$NON-NLS-1$
					result += context.getString(R.string.participants_position_and_points,
							p.ranking, p.participant.getString("name"), p.total) + "\n"; //$NON-NLS-1$
				}else{
					result += context.getString(R.string.participants_position_and_points_lite,
							p.ranking, p.participant.getString("name")) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}else if(TYPE_VERSUS.equals(tournament.getString("type"))){ //$NON-NLS-1$
			// Versus lines come out highest score first, because updateVersusRanking sorts the
			// list in place.
			ArrayList<ParticipantVersus> list = getParticipantVersus(tournament.getId());
			updateVersusRanking(context, list);
			for(ParticipantVersus p : list){
				result += context.getString(R.string.participants_position_and_points, 
						p.ranking, p.entity.getString("name"), //$NON-NLS-1$
						p.score) + "\n"; //$NON-NLS-1$
			}
		}
		return result;
	}
	
	/**
	 * share tournament results
	 * 
	 * @param activity
	 * @param tournament
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void shareTournament(Activity activity, Entity tournament) {
		// The chooser receives the subject, the text, the participant mails and, when image
		// creation works, a picture of the ranking.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*"); //$NON-NLS-1$
		String subject = tournament.getString("label"); //$NON-NLS-1$
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String textToShare = getTextToShare(activity, tournament);
		
		// clipboard sharing
        try{
        	// The clipboard copy uses the API 11 ClipboardManager, so older devices skip it. Any
        	// failure is swallowed so sharing still goes on.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		ClipboardManager clipboardNew= (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        		clipboardNew.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.ranking_csv_export), textToShare));
        	}
        }catch (Exception e) {
        }
        try{
        	// The share layout is inflated without a parent, given a minimum width of 240 dp
        	// converted to pixels, filled with the title and text, and then drawn to a bitmap.
        	LayoutInflater inflater = activity.getLayoutInflater();
        	View view = inflater.inflate(R.layout.share, null);
        	view.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources().getDisplayMetrics()));
        	TextView tv = (TextView) view.findViewById(R.id.title);
        	tv.setText(subject);
        	tv = (TextView) view.findViewById(R.id.text);
        	tv.setText(textToShare);
        	Bitmap image = loadBitmapFromView(view);
    		// The bitmap is saved to the media store to obtain a URI for EXTRA_STREAM. If any step
    		// throws, a warning is logged and the intent goes out without the image.
    		String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, subject, null);
    		Uri imageUri = Uri.parse(path);
    		sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }catch (Exception e) {
			Log.w("Tournament", "error while generating image to share"); //$NON-NLS-1$ //$NON-NLS-2$
        }
		
		// Text and mail list are added in every case, so the share still works as text alone.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
		sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, Tournament
				.getParticipantMailList(activity, tournament.getId()));
		activity.startActivity(Intent.createChooser(sharingIntent,
				activity.getString(R.string.share) + " " + subject)); //$NON-NLS-1$
	}
	
    /**
     * Same flow as shareTournament, but the image shows the given Picture inside an ImageView
     * instead of the ranking text. The ranking text still goes into EXTRA_TEXT and onto the
     * clipboard.
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void shareTournamentGraph(Activity activity, Entity tournament, Picture picture) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*"); //$NON-NLS-1$
		String subject = tournament.getString("label"); //$NON-NLS-1$
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String textToShare = getTextToShare(activity, tournament);

		// clipboard sharing
        try{
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		ClipboardManager clipboardNew= (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        		clipboardNew.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.ranking_csv_export), textToShare));
        	}
        }catch (Exception e) {
        }
        try{
        	LayoutInflater inflater = activity.getLayoutInflater();
        	View view = inflater.inflate(R.layout.share_graph, null);
        	view.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources().getDisplayMetrics()));
        	TextView tv = (TextView) view.findViewById(R.id.title);
        	tv.setText(subject);
        	ImageView iv = (ImageView) view.findViewById(R.id.graph);
        	PictureDrawable pd = new PictureDrawable(picture);
        	iv.setImageDrawable(pd);
        	Bitmap image = loadBitmapFromView(view);
    		String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, subject, null);
    		Uri imageUri = Uri.parse(path);
    		sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }catch (Exception e) {
			Log.w("Tournament", "error while generating image to share"); //$NON-NLS-1$ //$NON-NLS-2$
        }
		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
		sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, Tournament
				.getParticipantMailList(activity, tournament.getId()));
		activity.startActivity(Intent.createChooser(sharingIntent,
				activity.getString(R.string.share) + " " + subject)); //$NON-NLS-1$
	}
    
    /**
     * A view that has never been measured is measured with no size limits, so it takes its natural
     * size; it is then laid out at the origin and drawn to a bitmap of that size. A view that is
     * already measured is drawn at its current bounds.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        if(v.getMeasuredHeight() <= 0) {
        	v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(b);
        	v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        	v.draw(c);
        } else  {
            // In this branch the bitmap size comes from the view's layout parameters, not from its
            // measured size.
            b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

	/**
	 * return list of mails from participants of the tournament
	 * 
	 * @param context
	 * @param tournamentId
	 */
	public static String[] getParticipantMailList(Context context, long tournamentId) {
		// Participant.getMail is called for each participant. Empty strings are dropped, so the
		// array holds only participants who have a mail address.
		List<Entity> participants = getParticipants(tournamentId);
		ArrayList<String> mails = new ArrayList<String>();
		for (Entity participant : participants) {
			String mail = Participant.getMail(participant.getId(), context);
			if (mail.length() > 0) {
				mails.add(mail);
			}
		}
		return mails.toArray(new String[mails.size()]);
	}

	/**
	 * export tournament to CSV format
	 * 
	 * @param tournament
	 */
	public static boolean exportCSV(Context context, Entity tournament) {
		CsvWriter csvWriter = null;
		try {
			// The file is always tournament.csv in a fixed folder on external storage, so each
			// export overwrites the previous one. mkdirs creates the folder when it is missing.
			File tournamentDirectory = new File(Environment
					.getExternalStorageDirectory().getPath() + "/ScoresKeeper/"); //$NON-NLS-1$
			tournamentDirectory.mkdirs();
			File tournamentFile = new File(tournamentDirectory, "tournament.csv"); //$NON-NLS-1$
			// The writer opens the same path as tournamentFile, which is later shared by its file
			// URI.
			csvWriter = new CsvWriter(tournamentDirectory+"/tournament.csv", CSV_DELIMITER, Charset.forName(CSV_CHARSET)); //$NON-NLS-1$
			// The type is read with equals on the stored string, so it must not be null. A type
			// matching none of the branches writes no records, and the empty file is still shared.
			if(tournament.getString("type").equals(TYPE_POINT)){ //$NON-NLS-1$
				exportCSVPoint(context, csvWriter, tournament);
			}else if(tournament.getString("type").equals(TYPE_MATCH)){ //$NON-NLS-1$
				exportCSVMatch(context, csvWriter, tournament);
			}else if(tournament.getString("type").equals(TYPE_VERSUS)){ //$NON-NLS-1$
				exportCSVVersus(context, csvWriter, tournament);
			}
			// The writer is flushed and closed before the file is offered to other apps, so they
			// read complete data.
			csvWriter.flush();
			csvWriter.close();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain"); //$NON-NLS-1$
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, tournament.getString("label")); //$NON-NLS-1$
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Tournament
					.getTextToShare(context, tournament));
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(tournamentFile));
			sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, Tournament
					.getParticipantMailList(context, tournament.getId()));
			context.startActivity(Intent.createChooser(sharingIntent,
					context.getString(R.string.share) + " " + tournament.getString("label"))); //$NON-NLS-1$
			// true means the chooser was started. An IOException prints its trace, and false is
			// returned.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(csvWriter!=null){
				csvWriter.close();
			}
		}
		return false;
	}

	/**
	 * Record layout: label and type; a participants title and all names; a ranking title; column
	 * titles; one row per ranking entry; then a matches title and, for each match, its number
	 * followed by one row per team with team title, score and player names.
	 */
	static void exportCSVMatch(Context context, CsvWriter csvWriter,
			Entity tournament) throws IOException {
		csvWriter.writeRecord(new String[]{tournament.getString("label"), tournament.getString("type")});//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		csvWriter.writeRecord(new String[]{context.getString(R.string.participants)});
		ArrayList<Entity> participants = getParticipants(tournament.getId());
		for (Entity entity : participants) {
			csvWriter.write(entity.getString("name")); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.ranking_csv_export)});
		// Generated matches are excluded from both the ranking and the match section.
		ArrayList<Match> matchList = getMatchList(tournament.getId(), true);
		ArrayList<ParticipantMatchRanking> list = getMatchRanking(matchList, tournament.getId(), context);
		csvWriter.writeRecord(new String[]{context.getString(R.string.abbr_ranking),
				context.getString(R.string.abbr_player),
				context.getString(R.string.abbr_score_points),
				context.getString(R.string.abbr_score_win),
				context.getString(R.string.abbr_score_null),
				context.getString(R.string.abbr_score_lost),
				context.getString(R.string.abbr_score_goal_difference)});
		DecimalFormat decimalFormatter = new DecimalFormat("#.##");//$NON-NLS-1$
		for (int i=0; i<list.size();i++) {
			ParticipantMatchRanking participant = list.get(i);
			csvWriter.write(participant.position+""); //$NON-NLS-1$
			csvWriter.write(participant.name);
			// Points use the same "#.##" format as the shared text, so both outputs show the same
			// figures.
			csvWriter.write(decimalFormatter.format(participant.points));
			csvWriter.write(participant.winMatch+""); //$NON-NLS-1$
			csvWriter.write(participant.nullMatch+""); //$NON-NLS-1$
			csvWriter.write(participant.lostMatch+""); //$NON-NLS-1$
			csvWriter.write(participant.diffPoints+""); //$NON-NLS-1$
			csvWriter.endRecord();
		}
		csvWriter.writeRecord(new String[]{context.getString(R.string.matchs)});
		for (int i=0; i<matchList.size();i++) {
			Match match = matchList.get(i);
			// Matches are numbered from 1 in event sort order.
			csvWriter.writeRecord(new String[]{(i+1)+"" }); //$NON-NLS-1$
			csvWriter.write(context.getString(R.string.team_1));
			csvWriter.write(match.result1+""); //$NON-NLS-1$
			for (Entity entity : match.team1) {
				csvWriter.write(entity.getString("name")); //$NON-NLS-1$
			}
			csvWriter.endRecord();
			csvWriter.write(context.getString(R.string.team_2));
			csvWriter.write(match.result2+""); //$NON-NLS-1$
			for (Entity entity : match.team2) {
				csvWriter.write(entity.getString("name")); //$NON-NLS-1$
			}
			csvWriter.endRecord();
		}
	}

	/**
	 * Columns line up across rows: getParticipantsScoresList sorts participants by name, and
	 * getPointsArrayList sorts each turn by name too, so column n always belongs to the same
	 * participant.
	 */
	static void exportCSVPoint(Context context,
			CsvWriter csvWriter, Entity tournament) throws IOException {
		csvWriter.writeRecord(new String[]{tournament.getString("label"), tournament.getString("type")});//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		csvWriter.writeRecord(new String[]{context.getString(R.string.participants)});
		// Rank and total were set by getPointsList, which runs inside getParticipantsScoresMap.
		ArrayList<ParticipantScores> scoresList = Tournament.getParticipantsScoresList(context, tournament.getId());
		for (ParticipantScores participantScore : scoresList) {
			csvWriter.write(participantScore.participant.getString("name")); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.ranking_csv_export)});
		for (ParticipantScores participantScore : scoresList) {
			csvWriter.write(participantScore.ranking + ""); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.total)});
		for (ParticipantScores participantScore : scoresList) {
			csvWriter.write(participantScore.total+""); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.turns)});
		// One row per turn, each holding that turn's score for every participant.
		ArrayList<ArrayList<Integer>> points = getPointsArrayList(context, tournament);
		for (ArrayList<Integer> turn : points) {
			for (Integer point : turn) {
				csvWriter.write(""+point); //$NON-NLS-1$
			}
			csvWriter.endRecord();
		}
	}

	/**
	 * Names, ranks and scores are written in score order, because updateVersusRanking sorts the
	 * list before any row is written.
	 */
	static void exportCSVVersus(Context context, CsvWriter csvWriter,
			Entity tournament) throws IOException {
		csvWriter.writeRecord(new String[]{tournament.getString("label"), tournament.getString("type")});//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		csvWriter.writeRecord(new String[]{context.getString(R.string.participants)});
		ArrayList<ParticipantVersus> list = Tournament.getParticipantVersus(tournament.getId());
		Tournament.updateVersusRanking(context, list);
		for (ParticipantVersus participantVersus : list) {
			csvWriter.write(participantVersus.entity.getString("name")); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.ranking_csv_export)});
		for (ParticipantVersus participantVersus : list) {
			csvWriter.write(participantVersus.ranking + ""); //$NON-NLS-1$
		}
		csvWriter.endRecord();
		csvWriter.writeRecord(new String[]{context.getString(R.string.scoring)});
		for (ParticipantVersus participantVersus : list) {
			csvWriter.write(participantVersus.score+""); //$NON-NLS-1$
		}
		csvWriter.endRecord();
	}
	
	/**
	 * Update list of points for the given tournament
	 */
	public static ArrayList<Long> getPointsList(Context context, long id, HashMap<Long, ParticipantScores> result) {
		// Scores and totals are reset first, so running this again on the same map, as
		// getPointsArrayList does, does not count any turn twice.
		for (ParticipantScores p : result.values()) {
			p.scores = new ArrayList<Integer>();
			p.total = 0;
		}
		// The direction from getTurnSort is appended to ORDER BY, and both queries use the same
		// order. Index i of every score list is therefore the same turn as eventIds.get(i).
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery("SELECT e._id" //$NON-NLS-1$
						+ " FROM event e" //$NON-NLS-1$
						+ " WHERE e.tournament_id = " + id //$NON-NLS-1$
						+ " " //$NON-NLS-1$
						+ "ORDER BY e.sort " + TournamentPreferences.getTurnSort(id, context), null);//$NON-NLS-1$
		// The returned eventIds list the turn events in display order.
		ArrayList<Long> eventIds = new ArrayList<Long>();
		while (c.moveToNext()) {
			eventIds.add(c.getLong(0));
		}
		c.close();
		c = DataFramework
				.getInstance()
				.getDB()
				.rawQuery(
						"SELECT r.participant_id, r.result" //$NON-NLS-1$
								+ " FROM event e INNER JOIN result r ON e._id = r.event_id" //$NON-NLS-1$
								+ " WHERE e.tournament_id = " + id //$NON-NLS-1$
								+ " " //$NON-NLS-1$
								+ "ORDER BY e.sort " + TournamentPreferences.getTurnSort(id, context), null); //$NON-NLS-1$
		// Each result row is added to the participant with that id in the map. Rows arrive in turn
		// order, so scores are appended turn by turn.
		while (c.moveToNext()) {
			ParticipantScores p = result.get(c.getLong(0));
			int score = c.getInt(1);
			p.scores.add(score);
			p.total += score;
		}
		// average is an int division of the total by the number of turns, so a total of 7 over 2
		// turns gives 3. Participants with no turn are skipped, which avoids dividing by zero.
		for (ParticipantScores p : result.values()) {
			int nbRounds = p.scores.size();
			if(nbRounds>0) {
				p.average = p.total / nbRounds;
			}
		}
		c.close();
		ArrayList<ParticipantScores> values = new ArrayList<ParticipantScores>(result.values());
		// The list is sorted under the tournament's ranking rule, so participants that compare
		// equal are neighbours when ranks are assigned below.
		sortParticipantScoresList(context, id, values, false);
		// "greater" ranks higher totals first and "lower" ranks lower totals first. Any other
		// type, such as "goal", uses the goal comparator with the tournament's points for victory.
		Comparator<ParticipantScores> comparator;
		String rankingType = TournamentPreferences.getRankingType(id, context);
		boolean descending = "DESC".equals(TournamentPreferences.getTurnSort(id, context)); //$NON-NLS-1$
		if("greater".equals(rankingType)) { //$NON-NLS-1$
			comparator = new ParticipantScoresComparator(descending);
		}else if("lower".equals(rankingType)) { //$NON-NLS-1$
			comparator = new ParticipantLowerScoresComparator();
		}else {
			comparator = new ParticipantScoresGoalComparator(TournamentPreferences.getPointsForVictory(id, context), descending);
		}
		int i; // index in the sorted list
		int previous = 1; // position shared by tied participants
		ParticipantScores prev = null;
		int scoreToDisplay;
		int comparaison = 0;
		for (i = 0; i < values.size(); i++) {
			ParticipantScores p = values.get(i);
			// The first participant keeps comparaison at 0 and so takes the else branch with
			// position 1. Each following participant is compared with the one just before it: a
			// difference gives it its index plus one, and a tie reuses the shared position.
			// Example: if the first two compare equal and the third differs, positions are 1, 1,
			// 3.
			if(prev!=null){
				comparaison = comparator.compare(prev, p);
			}
			// The bracketed number is either the average or the total, depending on the tournament
			// setting. Rank and number are written straight into the participant's view.
			if(TournamentPreferences.isTournamentDisplayAverageEnabled(id, context)){
				scoreToDisplay = p.average;
			}else{
				scoreToDisplay = p.total;
			}
			if(comparaison!=0){
				p.rankingText.setText((i+1) + "° [" + scoreToDisplay + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				p.ranking = i+1;
				previous = i+1;
			}else{
				p.rankingText.setText(previous + "° [" + scoreToDisplay + "]"); //$NON-NLS-1$ //$NON-NLS-2$	
				p.ranking = previous;			
			}
			prev = p;
			// Participants in positions 1 to 3 get bold text; all others are reset to normal.
			if(previous <= 3) {
				p.rankingText.setTypeface(null, Typeface.BOLD);
			}else {
				p.rankingText.setTypeface(null, Typeface.NORMAL);
			}
		}
		return eventIds;
	}
	
	/**
	 * return arraylist with turn, for each participant
	 */
	public static ArrayList<ArrayList<Integer>> getPointsArrayList(
			Context context, Entity tournament) {
		// The map already holds computed scores. getPointsList runs again on it, and its reset
		// keeps the totals correct.
		HashMap<Long, ParticipantScores> data = Tournament.getParticipantsScoresMap(context, tournament.getId());
		getPointsList(context, tournament.getId(), data);
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();
		// The number of turns is read from whichever participant the map yields first, none
		// without participants. addPointParticipant keeps all score lists the same length.
		int nbTurns = data.isEmpty() ? 0 : data.values().iterator().next().scores.size();
		// For each turn, a fresh copy of the participants is sorted by name, so every turn row
		// uses the column order that exportCSVPoint writes. getScore returns 0 when a participant
		// has fewer turns.
		for (int i = 0; i < nbTurns; i++) {
			ArrayList<Integer> turn = new ArrayList<Integer>();
			ArrayList<ParticipantScores> values = new ArrayList<ParticipantScores>(data.values());
			Collections.sort(values);
			for (ParticipantScores participant : values) {
				turn.add(participant.getScore(i));
			}
			result.add(turn);
		}
		return result;
	}
	
	/**
	 * Builds one ParticipantScores with its views per participant, keyed by participant id, and
	 * then fills in scores and ranks. The context must be able to inflate views.
	 */
	public static HashMap<Long, ParticipantScores> getParticipantsScoresMap(
			Context context, long id) {
		ArrayList<Entity> participants = Tournament.getParticipants(id);
		HashMap<Long, ParticipantScores> result = new HashMap<Long, ParticipantScores>();
		ParticipantScores participantScore;
		EditText newScore = null;
		for (Entity participant : participants) {
			participantScore = new ParticipantScores(context, participant);
			result.put(participant.getId(), participantScore);
			// Every input keeps IME_ACTION_NEXT from its constructor. Only the last participant's
			// field, in name order, is switched to DONE, so the keyboard finishes there.
			newScore = participantScore.newScore;
		}
		if(newScore!=null){
			newScore.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		getPointsList(context, id, result);
		return result;
	}

	public static ArrayList<ParticipantScores> getParticipantsScoresList(
			Context context, long id) {
		// byName true leaves the list in alphabetical order; ranks set by getPointsList are kept.
		HashMap<Long, ParticipantScores> data = Tournament.getParticipantsScoresMap(context, id);
		ArrayList<ParticipantScores> values = new ArrayList<ParticipantScores>(data.values());
		sortParticipantScoresList(context, id, values, true);
		return values;
	}
	
	/**
	 * With byName, the list is ordered by name and ranks are untouched. Otherwise it is ordered by
	 * ranking type. Only the goal branch also writes ranks; for "greater" and "lower" the ranks
	 * from getPointsList remain.
	 */
	public static void sortParticipantScoresList(Context context, long tournamentId, ArrayList<ParticipantScores> participantList, boolean byName){
		if(byName) {
			Collections.sort(participantList);
		}else {
			boolean descending = "DESC".equals(TournamentPreferences.getTurnSort(tournamentId, context)); //$NON-NLS-1$
			if(TournamentPreferences.getRankingType(tournamentId, context).equals("greater")) { //$NON-NLS-1$
				Collections.sort(participantList, new ParticipantScoresComparator(descending));
			}else if(TournamentPreferences.getRankingType(tournamentId, context).equals("lower")) { //$NON-NLS-1$
				Collections.sort(participantList, new ParticipantLowerScoresComparator());
			}else 
			{
				int pointsForVictory = TournamentPreferences.getPointsForVictory(tournamentId, context);
				ParticipantScoresGoalComparator comparator = new ParticipantScoresGoalComparator(pointsForVictory, descending);
				Collections.sort(participantList, comparator);
				// Each rank is the index plus one of the first participant in a run of equal
				// comparisons. Example with 15 points for victory: two participants who pass 15 on
				// the same turn with equal sums, followed by one at 9, get ranks 1, 1, 3.
				int displayedRank = -1;
				ParticipantScores prev = null;
				for(int i=0 ; i<participantList.size() ; ++i) {
					ParticipantScores currentPS = participantList.get(i);
					if(prev!=null) {
						int comparaison = comparator.compare(currentPS, prev);
						if(comparaison != 0) {
							displayedRank = i+1;
						}
					}else {
						displayedRank = 1;
					}
					currentPS.ranking = displayedRank;
					prev = currentPS;
				}
			}
		}
	}
	
	/**
	 * move tournament in a category
	 * @param selectedTournament
	 * @param categoryId 
	 */
	public static void moveTournament(Entity selectedTournament, long categoryId) {
		// Only category_id changes, and the row is saved immediately.
		selectedTournament.setValue("category_id", categoryId);//$NON-NLS-1$
		selectedTournament.save();
	}

	/**
	 * return info of participants for versus tournament
	 * @param tournamentId
	 */
	public static ArrayList<ParticipantVersus> getParticipantVersus(
			long tournamentId) {
		// The versus event is fetched or created first, so every participant's score is read from
		// the same event.
		long eventId = getVersusEventId(tournamentId);
		ArrayList<Entity> participantsList = getParticipants(tournamentId);
		ArrayList<ParticipantVersus> result = new ArrayList<Tournament.ParticipantVersus>();
		for (Entity participant : participantsList) {
			ParticipantVersus participantVersus = new ParticipantVersus();
			participantVersus.entity = participant;
			// The score comes from Participant.getVersusScore for that event. ranking stays at its
			// default of 1 until updateVersusRanking runs.
			participantVersus.score = Participant.getVersusScore(participant.getId(), eventId);
			result.add(participantVersus);
		}
		return result;
	}

	/**
	 * return VS event of the tournament (create one if not found)
	 * @param id
	 */
	public static long getVersusEventId(long id) {
		List<Entity> events = getEvents(id);
		// A versus tournament uses its first event. When it has none, the id returned by
		// Event.createEvent is used instead, so that first call writes to the database.
		return events.size()>0?events.get(0).getId():Event.createEvent(id);
	}
	
	/**
	 * update ranking of versus tournament
	 * 
	 * @param context
	 * @param listForRanking
	 */
	public static void updateVersusRanking(Context context, ArrayList<ParticipantVersus> listForRanking) {
		// Sorting puts the highest score first. Equal scores share a rank, and the next different
		// score takes its index plus one: scores 5, 5, 3 give ranks 1, 1, 3. Because previousScore
		// starts at Integer.MIN_VALUE, the first entry always gets rank 1.
		Collections.sort(listForRanking);
		int previousRanking = 1;
		int previousScore = Integer.MIN_VALUE;
		for(int i=0;i<listForRanking.size();i++){
			ParticipantVersus current = listForRanking.get(i);
			if(previousScore!=current.score){
				previousRanking = i+1;
			}
			current.ranking = previousRanking;
			// The rank view is optional. When it is null, only the ranking field is updated.
			if(current.rankingText!=null){
				current.rankingText.setText(current.ranking + "°"); //$NON-NLS-1$
			}
			previousScore = current.score;
		}
	}
	
	/**
	 * add participant to a tournament
	 */
	public static void addParticipant(long tournamentId, long participantId){
		// Writes only the participate link. Point tournaments use addPointParticipant so that past
		// turns also receive entries.
		Entity resultEntity = new Entity("participate");//$NON-NLS-1$
		resultEntity.setValue("tournament_id", tournamentId);//$NON-NLS-1$
		resultEntity.setValue("participant_id", participantId);//$NON-NLS-1$
		resultEntity.save();
	}

	/**
	 * add participant to a point tournament
	 */
	public static void addPointParticipant(long tournamentId, long participantId) {
		// Example: a participant joining after three turns receives three results of 0, so their
		// score list lines up with everyone else's turn by turn.
		addParticipant(tournamentId, participantId);
		List<Entity> events = getEvents(tournamentId);
		for (Entity event : events) {
			addResult(event.getId(), participantId, "", 0); //$NON-NLS-1$
		}
	}

	/**
	 * Holds one versus participant's score, rank and optional views. The natural order is by
	 * score, highest first: another.score minus this.score is negative when this score is larger.
	 */
	public static class ParticipantVersus implements Comparable<ParticipantVersus>{

		public EditText scoreText;
		public int score;
		public Entity entity;
		public int ranking;
		public TextView rankingText;
		
		public ParticipantVersus(){
			score = 0;
			ranking = 1;
		}

		@Override
		public int compareTo(ParticipantVersus another) {
			return another.score-this.score;
		}
		
		@Override
		public String toString() {
			// Shows the participant name when the object is turned into text.
			return entity.getString("name"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Orders by ascending total, lowest first, with no tie break, so equal totals compare as 0.
	 */
	private static class ParticipantLowerScoresComparator implements Comparator<ParticipantScores> {
		@Override
		public int compare(ParticipantScores object1, ParticipantScores object2) {
			return object1.total - object2.total;
		}
	}
	
	/**
	 * Orders by total, highest first, and breaks ties with the turn race described inside compare.
	 */
	private static class ParticipantScoresComparator implements Comparator<ParticipantScores> {

		/**
		 * True when turns are stored newest first, so the race starts at the end of the lists.
		 */
		boolean descending;

		public ParticipantScoresComparator(boolean descending) {
			this.descending = descending;
		}

		@Override
		public int compare(ParticipantScores object1, ParticipantScores object2) {
			// Equal totals are broken by summing both score lists from the oldest turn on;
			// whoever reaches the shared total first sorts ahead. Example: total 10, turns
			// [10,0] against [0,10]: at the first turn 10 against 0, so the first participant
			// sorts first. Turns are only counted while the second list also has that index.
			// With descending turn order the oldest turn is the last index.
			if (object2.total == object1.total) {
				int score1 = 0;
				int score2 = 0;
				for (int n=0; n<object1.scores.size(); n++) {
					int i = descending ? object1.scores.size()-1-n : n;
					if(object2.scores.size()>i){
						score1 += object1.scores.get(i);
						score2 += object2.scores.get(i);
						if (score1>=object1.total && score2>=object1.total) {
							return 0;
						}else if (score1>=object1.total && score2<object1.total) {
							return -1;
						}else if (score2>=object1.total && score1<object1.total) {
							return 1;
						}
					}
				}
				// Neither running sum reached the shared total while both lists had turns, so the
				// pair counts as tied.
				return 0;
			}else {
				return object2.total - object1.total;
			}
		}
	}

	/**
	 * Ranks against a target score, nbPoints, which is the tournament's points for victory.
	 */
	private static class ParticipantScoresGoalComparator implements
			Comparator<ParticipantScores> {

		int nbPoints;
		boolean descending;
		
		public ParticipantScoresGoalComparator(int nbPoints, boolean descending) {
			this.nbPoints = nbPoints;
			this.descending = descending;
		}

		@Override
		public int compare(ParticipantScores p1,
				ParticipantScores p2) {
			// A total at or above nbPoints always sorts ahead of one below it. If both reached the
			// goal, the turns are summed from the oldest on and the first to reach nbPoints wins.
			// Example, nbPoints 15, turns [17,5] against [10,15]: 17 against 10 at the first
			// turn, so the first participant sorts ahead. If neither reached it, the higher total
			// comes first.
			if(p1.total>=nbPoints && p2.total<nbPoints) {
				return -1;
			}else if(p2.total>=nbPoints && p1.total<nbPoints) {
				return 1;
			}else if(p2.total>=nbPoints || p1.total>=nbPoints) {
				// both reached the goal: the first one to reach it, from the oldest turn on, wins
				int score1 = 0;
				int score2 = 0;
				for (int n=0; n<p1.scores.size(); n++) {
					int i = descending ? p1.scores.size()-1-n : n;
					if(p2.scores.size()>i){
						score1 += p1.scores.get(i);
						score2 += p2.scores.get(i);
						if (score1>=nbPoints && score2>=nbPoints) {
							// When both pass the goal on the same turn, the larger running sum
							// sorts first. Example with nbPoints 15: sums of 16 against 18 return
							// 2, so the second participant goes ahead.
							return score2-score1;
						}else if (score1>=nbPoints && score2<nbPoints) {
							return -1;
						}else if (score2>=nbPoints && score1<nbPoints) {
							return 1;
						}
					}
				}
				// No turn separated them, so they tie.
				return 0;
			}else {
				// Neither reached the goal, so the higher total comes first: 12 against 9 returns
				// -3.
				return p2.total - p1.total;
			}
		}
	}

	/**
	 * Per-participant state for a point tournament: scores per turn, total, average and rank, plus
	 * the views for the rank cell, the name header with avatar, and a numeric input for the next
	 * score.
	 */
	public static class ParticipantScores implements Comparable<ParticipantScores> {
		public TextView rankingText;
		public LinearLayout participantNameLayout;
		public EditText newScore;
		public Entity participant;
		public int total;
		public ArrayList<Integer> scores;
		public int ranking;
		public int average;

		public ParticipantScores(Context context, Entity participant) {
			total = 0;
			average = 0;
			scores = new ArrayList<Integer>();
			this.participant = participant;
			// The rank cell starts as "1 [0]" until getPointsList writes the real rank and number.
			// Its padding is 2 dp converted to pixels.
			rankingText = (TextView) View.inflate(context, R.layout.table_blue_data_cell, null);
			rankingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			rankingText.setText("1 [0]");//$NON-NLS-1$
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
			rankingText.setPadding(padding, padding, padding, padding );
			
			participantNameLayout = (LinearLayout) View.inflate(context, R.layout.table_header_cell_layout, null);
			TextView participantNameView = (TextView) participantNameLayout.findViewById(R.id.participant_name);
			participantNameView.setText(participant.getString("name"));//$NON-NLS-1$
			Participant.setAvatarDrawable(context, participant, (ImageView) participantNameLayout.findViewById(R.id.participant_avatar));
			
			newScore = new EditText(context);
			newScore.setHint(participant.getString("name"));//$NON-NLS-1$
			// The input accepts signed whole numbers, so negative turn scores can be entered.
			newScore.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			newScore.setLines(1);
			newScore.setEllipsize(TextUtils.TruncateAt.END);
			// Each input moves the keyboard to the next field; getParticipantsScoresMap switches
			// the last one to DONE.
			newScore.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		@Override
		public int compareTo(ParticipantScores another) {
			// The natural order is by lower-cased name, matching the order in which
			// getParticipants returns rows.
			return participant.getString("name").toLowerCase().compareTo(another.participant.getString("name").toLowerCase());//$NON-NLS-1$
		}

		public int getScore(int turn) {
			// Turns past the end of the list count as 0, so a shorter list still fills a full row.
			return scores.size()<=turn?0:scores.get(turn);
		}
		
	}
	
	/**
	 * Orders by total, highest first, with no tie break.
	 */
	public static class totalComparator implements Comparator<ParticipantScores> {

		@Override
		public int compare(ParticipantScores object1, ParticipantScores object2) {
			return object2.total - object1.total;
		}
	}
}
