/*
 * Static data access for participants stored through DataFramework, touching the participant,
 * participate and result tables. It covers lookups, find-or-create, merging one participant's
 * history into another, and versus score counters kept per event. It also builds per-tournament
 * and per-category summaries whose rankings come from Tournament according to each tournament's
 * type. Avatar display, mail addresses kept in TournamentPreferences, and a CSV export shared
 * through a send intent are handled here too. Combinaison enumerates groups of entities, keeping
 * its working state in static fields that each call resets.
 */
package org.qualazo.scores3.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.AvatarAdapter;

public class Participant {

	/**
	 * Enumerates groups of participants by choosing indices recursively. All fields are static, so
	 * every instance shares them, and each call to getParticipantsCombinaisons overwrites the
	 * previous state.
	 */
	public static class Combinaison {
		static int p; // Number of participants par match
		static int n; // Number of participants
		/**
		 * Current partial tuple of participant indices, one slot per team position, rewritten in
		 * place during the recursion.
		 */
		static int[] liste;
		static ArrayList<int[]> combinaisons;
		static ArrayList<Entity> participants;
		/**
		 * When true, each position starts just after the previous index, so tuples are strictly
		 * increasing and each set appears once. When false, every position restarts at 0, giving
		 * all n^p tuples, including repeats.
		 */
		static boolean ordered = true;

		/**
		 * Return List of combinaisons of participants
		 */
		public ArrayList<ArrayList<Entity>> getParticipantsCombinaisons(
				ArrayList<Entity> participants,
				int teamSize) {
			// The fields must be set before partition(0) reads them. Example: A, B, C with
			// teamSize 2 give index tuples [0,1], [0,2], [1,2], mapped to [A,B], [A,C], [B,C]. A
			// teamSize larger than the list yields no groups, and teamSize 0 yields one empty
			// group.
			n = participants.size();
			p = teamSize;
			Combinaison.participants = participants;
			liste = new int[teamSize];
			combinaisons = new ArrayList<int[]>();
			partition(0);

			ArrayList<ArrayList<Entity>> result = new ArrayList<ArrayList<Entity>>();
			for (int[] combinaison : combinaisons) {
				ArrayList<Entity> participantCombinaison = new ArrayList<Entity>();
				for (int i = 0; i < combinaison.length; i++)
					participantCombinaison.add(participants.get(combinaison[i]));
				result.add(participantCombinaison);
			}

			return result;
		}

		/**
		 * Depth-first fill of liste from position index; at depth p the tuple is complete and
		 * recorded. It relies on n, p, liste and combinaisons having been set by
		 * getParticipantsCombinaisons.
		 */
		public static void partition(int index) {
			if (index >= p) {
				// Cloned because later branches keep overwriting liste.
				combinaisons.add(liste.clone());
			} else {
				int start = 0;
				if (ordered && index > 0)
					start = liste[index - 1] + 1;
				for (int i = start; i < n; i++) {
					liste[index] = i;
					partition(index + 1);
				}
			}
		}
	}

	public static class Detail {
		public String label;
		public int score;
		public long id;
		public int icon;
		/**
		 * Filled only for category entries in getTournamentDetails, while ranking is set only for
		 * tournament entries.
		 */
		public ArrayList<Integer> rankings = new ArrayList<Integer>();
		public double averageRanking;
		public int ranking;
	}

	public static class ParticipantDetail {
		public long participantId;
		/**
		 * LinkedHashMap keeps insertion order, which follows the query's order of category name,
		 * then tournament label.
		 */
		public HashMap<Long, Detail> tournaments = new LinkedHashMap<Long, Detail>();
		public HashMap<Long, Detail> categories = new LinkedHashMap<Long, Detail>();
	}

	/**
	 * Sorted case-insensitively by name.
	 */
	public static ArrayList<Entity> fetchAllEnabled() {
		return DataFramework.getInstance().getEntityList(
				"participant", "enabled = 1",
				"lower(name) ASC");
	}

	public static ArrayList<Entity> fetchAll() {
		return DataFramework.getInstance().getEntityList(
				"participant", null, "lower(name) ASC");
	}

	/**
	 * Shows the built-in avatar picked by the "avatar" index. When contact_id is non-zero, it then
	 * replaces that image with the contact picture saved as contactId.png in the app's internal
	 * files. The avatar value must be a valid index into AvatarAdapter.mThumbIds.
	 */
	public static void setAvatarDrawable(Context context, Entity participant,
			ImageView imageView) {
		// Default avatar
		imageView.setImageResource(AvatarAdapter.mThumbIds[participant
				.getInt("avatar")]);

		final int contactId = participant.getInt("contact_id");
		if (contactId != 0)
			try {
				FileInputStream picture = new FileInputStream(
						context.getFileStreamPath(contactId + ".png"));
				imageView.setImageDrawable(new BitmapDrawable(picture));
				picture.close();
			} catch (IOException e) {
				// Keep the default avatar when the contact picture is missing
			}
	}
	
	public static void setAvatarDrawable(Context context, int avatarId,
			ImageView imageView) {
		// Default avatar
		imageView.setImageResource(AvatarAdapter.mThumbIds[avatarId]);
	}

	/**
	 * Name is bound as a query parameter; true when any row has exactly this name, whether enabled
	 * or not.
	 */
	public static boolean nameAlreadyUsed(String name) {
		Cursor cursor = DataFramework.getInstance()
				.getDB()
				.query("participant", new String[] { "count(*)" },
						"name = ?", new String[] { name }, null, null, null,
						null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		return result > 0;
	}

	/**
	 * Returns the first matching row as an Entity, or null when none matches; the cursor is closed
	 * on both paths.
	 */
	public static Entity findByName(String participantName) {
		Cursor cursor = DataFramework.getInstance()
				.getDB()
				.query("participant", null,
						"name = ?", new String[] { participantName }, null, null,
						null, null);
		Entity result = null;
		if (cursor.moveToFirst()) {
			result = new Entity("participant", cursor);
			cursor.close();
		} else
			cursor.close();
		return result;
	}

	public static Entity findByContactId(Long contactId) {
		Cursor cursor = DataFramework.getInstance().getDB()
				.query("participant", null,
						"contact_id = ?", new String[] { contactId + "" }, null, null,
						null, null);
		Entity result = null;
		if (cursor.moveToFirst()) {
			result = new Entity("participant", cursor);
			cursor.close();
		} else
			cursor.close();
		return result;
	}
	
	/**
	 * Number of participate rows for this participant, that is, tournaments joined.
	 */
	public static int playedTournament(long participantId) {
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.query("participate", new String[] { "count(*)" },
						"participant_id = " + participantId,
						null, null, null, null);
		c.moveToFirst();
		int result = c.getInt(0);
		c.close();
		return result;
	}

	/**
	 * Find-or-create: returns the _id of the first participant with this name, or else saves a new
	 * enabled participant and returns its generated id.
	 */
	public static long getCreateParticipantId(String participantName) {
		Cursor cursor = null;
		cursor = DataFramework
				.getInstance()
				.getDB()
				.query("participant", new String[] { "_id" },
						"name = ?", new String[] { participantName }, null,
						null, null);
		long result = 0;
		if (cursor.getCount() == 0) {
			Entity participantEntity = new Entity("participant");
			participantEntity.setValue("name", participantName);
			participantEntity.setValue("enabled", 1);
			participantEntity.save();
			result = participantEntity.getId();
		} else {
			cursor.moveToFirst();
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * get(0) is called on the result directly, so an id with no row throws
	 * IndexOutOfBoundsException.
	 */
	public static String getName(long participantId) {
		return DataFramework
				.getInstance()
				.getEntityList("participant",
						"_id = " + participantId).get(0).getString("name");
	}

	/**
	 * Builds an IN list from the ids; for example, {3,8} gives "_id IN (3,8)".
	 */
	public static ArrayList<Entity> find(long[] participantId) {
		return DataFramework.getInstance().getEntityList(
				"participant",
				"_id IN (" + implode(",", participantId) + ")");
	}

	public static Entity find(long participantId) {
		ArrayList<Entity> list = DataFramework.getInstance().getEntityList(
				"participant", "_id = " + participantId);
		// Returns null when the id is absent, unlike getName.
		return list.size() >= 1 ? list.get(0) : null;
	}

	/**
	 * Puts delim only between values: "," with {4,7,9} gives "4,7,9", and an empty array gives "".
	 */
	public static String implode(String delim, long[] args) {

		String sb = "";
		for (int i = 0; i < args.length; i++)
			sb += (i > 0 ? delim : "") + args[i];
		return sb;
	}

	/**
	 * Counts enabled participants only, and returns 0 if the cursor has no row.
	 */
	public static int getParticipantCount() {
		Cursor c = DataFramework
				.getInstance()
				.getDB()
				.query("participant", new String[] { "count(*)" },
						"enabled = 1", null, null, null, null);
		int result = 0;
		if (c.moveToFirst())
			result = c.getInt(0);
		c.close();
		return result;
	}

	/**
	 * Participants with a contact_id set, whether enabled or not.
	 */
	public static List<Entity> getImportedFromContactList(Context context) {
		return DataFramework.getInstance().getEntityList(
				"participant", "contact_id IS NOT NULL");
	}

	// ------------------------------- CHOOSE ASSOCIATION

	public static String[] fetchAllNamesUnless(Entity p) {
		// Names of enabled participants other than p, compared by id, in the lower(name) order of
		// fetchAllEnabled.
		ArrayList<Entity> participants = fetchAllEnabled();
		ArrayList<String> result = new ArrayList<String>();
		int i = 0;
		for (Entity participant1 : participants)
			if (p.getId() != participant1.getId())
				if (i < participants.size()) {
					result.add(participant1.getString("name"));
					i++;
				}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Same filtering and order as fetchAllNamesUnless, but returns the entities, so positions
	 * match that names array.
	 */
	public static ArrayList<Entity> fetchAllUnless(Entity p) {
		ArrayList<Entity> participants = fetchAllEnabled();
		ArrayList<Entity> result = new ArrayList<Entity>();
		for (Entity participant1 : participants)
			if (p.getId() != participant1.getId())
				result.add(participant1);
		return result;
	}

	/**
	 * True when the two participants share at least one tournament in participate; every pair of
	 * their tournament ids is compared.
	 */
	public static boolean sameTournament(Entity p1, Entity p2) {
		Cursor t1 = DataFramework
				.getInstance()
				.getDB()
				.query("participate",
						new String[] { "tournament_id" },
						"participant_id = ?",
						new String[] { p1.getId() + "" }, null, null, null);
		Cursor t2 = DataFramework
				.getInstance()
				.getDB()
				.query("participate",
						new String[] { "tournament_id" },
						"participant_id = ?",
						new String[] { p2.getId() + "" }, null, null, null);
		boolean result = false;
		while (t1.moveToNext()) {
			long t1Id = t1.getLong(0);
			while (t2.moveToNext()) {
				long t2Id = t2.getLong(0);
				if (t1Id == t2Id)
					result = true;
			}
			// Rewinds t2 to before its first row so the inner loop rescans all of p2's tournaments
			// for the next t1 row. Without it, only the first t1 row would be compared.
			t2.moveToPosition(-1);
		}
		t1.close();
		t2.close();
		return result;
	}

	/**
	 * Merges selectedParticipant into choosenAssociation: its participate and result rows are
	 * repointed to the chosen id, and only then is the selected participant deleted. Running the
	 * updates first keeps its history under the surviving participant.
	 */
	public static void proceedAssociation(Entity selectedParticipant,
			Entity choosenAssociation) {
		ContentValues cv = new ContentValues();
		cv.put("participant_id", choosenAssociation.getId());
		DataFramework.getInstance()
				.getDB()
				.update("participate", cv,
						"participant_id = ?",
						new String[] { selectedParticipant.getId() + "" });
		DataFramework.getInstance()
				.getDB()
				.update("result", cv,
						"participant_id = ?",
						new String[] { selectedParticipant.getId() + "" });
		selectedParticipant.delete();
	}

	public static ParticipantDetail getTournamentDetails(Context context,
			long participantId) {
		// One row per tournament in which the participant has results, giving the sum of those
		// results across the tournament's events together with its category.
		String query = "SELECT SUM(r.result), t._id, t.label, c._id, c.name, c.iconIndex FROM result r"
				+ " INNER JOIN event e ON e._id = r.event_id"
				+ " INNER JOIN tournament t ON t._id = e.tournament_id"
				+ " INNER JOIN category c ON c._id = t.category_id"
				+ " WHERE r.participant_id = " + participantId
				+ " GROUP BY t._id, t.label, c._id, c.name, c.iconIndex"
				+ " ORDER BY lower(c.name), lower(t.label)";
				
		Cursor c = DataFramework.getInstance().getDB().rawQuery(query, null);

		ParticipantDetail participantDetail = new ParticipantDetail();
		participantDetail.participantId = participantId;
		while (c.moveToNext()) {
			int result = c.getInt(0);
			Long tId = c.getLong(1);
			String tLabel = c.getString(2);
			Long cId = c.getLong(3);
			String cLabel = c.getString(4);
			int cIconIndex = c.getInt(5);
			
			// Recomputes that tournament's full ranking for every row, so the cost grows with the
			// number of tournaments played.
			int tRanking = getParticipantRanking(context, participantId, tId);

			Detail detail = null;
			
			// TOURNAMENT
			if (!participantDetail.tournaments.containsKey(tId)) {
				detail = new Detail();
				participantDetail.tournaments.put(tId, detail);
			}
			else
				detail = participantDetail.tournaments.get(tId);

			detail.label = tLabel;
			// Using += lets repeated tournament ids accumulate, though GROUP BY t._id yields each
			// at most once.
			detail.score += result;
			detail.ranking = tRanking;
			detail.icon = Category.icons[cIconIndex];
			detail.id = tId;
			
			// CATEGORY
			if (!participantDetail.categories.containsKey(cId)) {
				detail = new Detail();
				participantDetail.categories.put(cId, detail);
			}
			else
				detail = participantDetail.categories.get(cId);
			
			// Category entries aggregate over their tournaments: scores add up, and each
			// tournament ranking is kept for the average.
			detail.rankings.add(tRanking);
			detail.label = cLabel;
			detail.score += result;
			detail.icon = Category.icons[cIconIndex];
			detail.id = cId;
		}
		c.close();
		
		// Every category received at least one ranking in the loop, so size() is never zero.
		// Example: rankings 1 and 4 give 2.5. A ranking of 0 (participant not found) is averaged
		// in as well.
		for (Detail category : participantDetail.categories.values()) {
			category.averageRanking = 0;
			for (int ranking : category.rankings)
				category.averageRanking += ranking;
			category.averageRanking /= category.rankings.size();
		}
		
		return participantDetail;
	}
	
	/**
	 * Participant's position from the Tournament ranking routine that matches the tournament's
	 * type string. Returns 0 when the type is none of the three handled or the participant is not
	 * listed.
	 */
	public static int getParticipantRanking(Context context, long participantId, long tournamentId) {
		int result = 0;
		Entity tournament = new Entity("tournament", tournamentId);
		if ("TYPE_MATCH".equals(tournament.getString("type"))) {
			ArrayList<ParticipantMatchRanking> participants = Tournament
					.getMatchRanking(Tournament.getMatchList(tournament.getId(), true),
							tournament.getId(), context);
			for (ParticipantMatchRanking p : participants)
				if (p.participant.getId() == participantId) {
					result = p.position;
					break;
				}
		} else if ("TYPE_POINT".equals(tournament.getString("type"))) {
			HashMap<Long, Tournament.ParticipantScores> list = Tournament
					.getParticipantsScoresMap(context, tournament.getId());
			ArrayList<Tournament.ParticipantScores> participantScoreslist = new ArrayList<Tournament.ParticipantScores>(
					list.values());
			Tournament.sortParticipantScoresList(context, tournament.getId(),
					participantScoreslist, false);
			for (Tournament.ParticipantScores p : participantScoreslist)
				if (p.participant.getId() == participantId) {
					result = p.ranking;
					break;
				}
		} else if ("TYPE_VERSUS".equals(tournament.getString("type"))) {
			ArrayList<Tournament.ParticipantVersus> list = Tournament
					.getParticipantVersus(tournamentId);
			Tournament.updateVersusRanking(context, list);
			for (Tournament.ParticipantVersus p : list)
				if (p.entity.getId() == participantId) {
					result = p.ranking;
					break;
				}
		}
		return result;
	}

	/**
	 * Reads this participant's score for the event. If no result row exists, it inserts one
	 * holding 0 and returns 0, so updateVersusScore then has a row to update.
	 */
	public static int getVersusScore(long participantId, long eventId) {
		int result = 0;
		ArrayList<Entity> resultEntityList = DataFramework
				.getInstance()
				.getEntityList(
						"result",
						"event_id = " + eventId + " AND participant_id = "
								+ participantId);
		if (resultEntityList.size() > 0)
			result = resultEntityList.get(0).getInt("result");
		else {
			Entity resultEntity = new Entity("result");
			resultEntity.setValue("event_id", eventId);
			resultEntity.setValue("participant_id", participantId);
			resultEntity.setValue("result", 0);
			resultEntity.save();
		}
		return result;
	}

	/**
	 * Example: a stored 2 becomes 3 on increment. With no stored row, a 0 row is created first and
	 * then set to 1, or to -1 on decrement; nothing stops the score going below zero.
	 */
	public static void updateVersusScore(long participantId, long eventId,
			boolean increment) {
		int score = getVersusScore(participantId, eventId);
		if (increment)
			score++;
		else
			score--;
		Participant.updateVersusScore(participantId, eventId, score);
	}

	/**
	 * Updates only an existing result row; when none matches nothing is written, which is why the
	 * increment path calls getVersusScore first.
	 */
	public static void updateVersusScore(long participantId, long eventId,
			int score) {
		ContentValues cv = new ContentValues();
		cv.put("result", score);
		DataFramework.getInstance()
				.getDB()
				.update("result", cv,
						"event_id = ? and participant_id = ?",
						new String[] { eventId + "", participantId + "" });
	}

	/**
	 * Preferences key prefix; getMail and setMail append "_" and the id, so id 42 gives
	 * "participant_mail__42".
	 */
	private static final String PARTICIPANT_MAIL_KEY = "participant_mail_";

	public static String getMail(long participantId, Context context) {
		// Returns "" when no mail was stored.
		return TournamentPreferences.getStringValue(PARTICIPANT_MAIL_KEY + "_"
				+ participantId, "");
	}

	public static void setMail(long participantId, String mail) {
		TournamentPreferences.setStringValue(PARTICIPANT_MAIL_KEY + "_"
				+ participantId, mail);
	}

	public static boolean emailValidator(String email) {

		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[\\w.-]+@[\\w.-]+\\.[a-zA-Z]{2,6}$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Writes one ';'-separated ISO-8859-1 record per participant (name, stored mail, avatar index)
	 * to ScoresKeeper/participants.csv on external storage, replacing any earlier file. It then
	 * opens a chooser to send the file, returning true once the chooser is started and false on
	 * IOException.
	 */
	public static boolean exportParticipants(Context context,
			ArrayList<Entity> participants) {
		CsvWriter csvWriter = null;
		try {
			File root = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/ScoresKeeper/");
			root.mkdirs();

			// Same path the writer is given; used to build the shared Uri.
			File participantsFile = new File(root, "participants.csv");
			csvWriter = new CsvWriter(root + "/participants.csv",
					';', Charset.forName("ISO-8859-1"));

			for (Entity participant : participants)
				csvWriter.writeRecord(new String[] {
						participant.getString("name"),
						Participant.getMail(participant.getId(), context),
						participant.getString("avatar") });

			// Flushed and closed before the intent is built, so the attached file is complete.
			csvWriter.flush();
			csvWriter.close();

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String sendMailText = context
					.getString(R.string.participants_list);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					sendMailText);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(participantsFile));

			context.startActivity(Intent.createChooser(shareIntent,
					sendMailText));

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (csvWriter != null)
				csvWriter.close();
		}
		return false;
	}

}
