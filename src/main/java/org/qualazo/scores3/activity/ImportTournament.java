/*
 * Imports a whole tournament from a semicolon-separated ISO-8859-1 CSV. onCreate parses the file
 * and previews the label, type and ranking. The import menu item then asks for a category, and the
 * chosen category triggers importTournament, which creates the tournament and stores its results.
 * parseTournament reads the header and the participant records, then hands the same reader to one
 * of three type-specific parsers that fill rank, turns, matches or versusScores. These fields,
 * together with participantsList and participantsCache, carry data from parsing to saving, so
 * importTournament depends on a successful parse. Errors at any stage show ImportErrorDialog,
 * which finishes the activity.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.Entity;
import com.csvreader.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.services.Database;

public class ImportTournament extends ActionBarActivity {
	private String label;
	private String type;
	/**
	 * Written by ChooseCategoryDialog just before importTournament runs; package-private so the
	 * nested dialog can set it.
	 */
	long choosenCategoryId;
	/**
	 * Names from the third record, in file order; for points and versus files index i matches
	 * rank[i], column i of each turn and participantsList.get(i).
	 */
	private String[] participants;
	private int[] rank;
	/**
	 * One score per participant for a versus tournament; stays null when the file has no scores
	 * record.
	 */
	private int[] versusScores;
	
	/**
	 * Each entry is one points turn, holding one score per participant column.
	 */
	private ArrayList<int[]> turns = new ArrayList<int[]>();
	private ArrayList<Match> matches = new ArrayList<Match>();
	private ArrayList<String> addedParticipants = new ArrayList<String>();
	private EditText labelText;
	private TextView typeText;
	private TableLayout rankingTable;

	/**
	 * Maps a name to its entity so the match parser can resolve team members; participantsList
	 * holds the same entities in file order for saving.
	 */
	private HashMap<String, Entity> participantsCache = new HashMap<String, Entity>();
	private ArrayList<Entity> participantsList = new ArrayList<Entity>();
	/**
	 * Package-private so ChooseCategoryDialog can pass it to importTournament; it has already been
	 * closed by the time that happens.
	 */
	CsvReader csv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.openDatabase(this);
		setContentView(R.layout.import_tournament);
		labelText = (EditText) findViewById(R.id.label);
		typeText = (TextView) findViewById(R.id.type);
		rankingTable = (TableLayout) findViewById(R.id.ranking);
		setTitle(getString(R.string.tournament_import));

		String scheme = getIntent().getScheme();
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)
				&& !ContentResolver.SCHEME_FILE.equals(scheme)) {
			showErrorDialog();
		} else {
			try {
				InputStream attachment = getContentResolver().openInputStream(
						getIntent().getData());
				csv = new CsvReader(attachment, ';',
						Charset.forName("ISO-8859-1"));
				if (!parseTournament()) {
					showErrorDialog();
				} else {
					labelText.setText(label);
					// Builds one table row per participant, rank then name, so rank 2 shows as "2.
					// " beside the name.
					for (int i = 0; i < participants.length; i++) {
						TableRow tr = new TableRow(this);
						TextView rankingText = (TextView) LayoutInflater.from(
								this).inflate(R.layout.normal_text, null);
						rankingText.setText(rank[i] + ". ");
						tr.addView(rankingText);
						TextView participantText = (TextView) LayoutInflater
								.from(this).inflate(R.layout.normal_text, null);
						participantText.setText(participants[i]);
						tr.addView(participantText);
						rankingTable.addView(tr);
					}
					// parseTournament rejects any other type, so after a successful parse one of
					// these three labels is always set.
					if ("TYPE_POINT".equals(type)) {
						typeText.setText(getString(R.string.points_tournament));
					} else if ("TYPE_MATCH".equals(type)) {
						typeText.setText(getString(R.string.matches_tournament));
					} else if ("TYPE_VERSUS".equals(type)){
						typeText.setText(getString(R.string.versus_tournament));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorDialog();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.import_tournament, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_import:
			// The label comes from the editable field, so the user's edit replaces the file's
			// label; an empty label stops the import before a category is asked for.
			label = labelText.getText().toString();
			if ("".equals(label)) {
				Toast.makeText(this, R.string.error_label_is_required, Toast.LENGTH_SHORT).show();
			} else {
				DialogFragment d = new ChooseCategoryDialog();
				d.show(getSupportFragmentManager(), "choose category");
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Record 1 must be exactly "label;type", record 2 is ignored and record 3 lists the
	 * participant names. Names not found are created and saved here, during parsing, before the
	 * user confirms the import. The CSV is closed once parsed.
	 */
	private boolean parseTournament() {
		try {
			csv.readRecord();
			String[] tourneyLine = csv.getValues();
			if (tourneyLine.length == 2) {
				label = tourneyLine[0];
				type = tourneyLine[1];
			} else {
				return false;
			}
			// Only these three exact strings pass; the comparison is case-sensitive, so
			// "type_point" is rejected.
			if (!"TYPE_MATCH".equals(type)
					&& !"TYPE_POINT".equals(type) && !"TYPE_VERSUS".equals(type))
				return false;
			csv.readRecord();
			csv.readRecord();
			// third line - list of participants
			participants = csv.getValues();
			if (participants.length == 0)
				return false;
			Entity participant;
			// Duplicate names each add an entry to participantsList, but the cache keeps a single
			// entity per name.
			for (String p : participants) {
				participant = Participant.findByName(p);
				if (participant == null) {
					participant = new Entity("participant");
					participant.setValue("name", p);
					participant.setValue("avatar", 0);
					participant.setValue("enabled", 1);
					participant.save();
					addedParticipants.add(p);
				}
				participantsList.add(participant);
				participantsCache.put(p, participant);
			}
			// Each sub-parser continues from the record after the names on the same reader, and
			// the finally block closes it once the sub-parser returns.
			if ("TYPE_POINT".equals(type)) {
				return parseTournamentPoint(csv);
			} else if ("TYPE_MATCH".equals(type)) {
				return parseTournamentMatch(csv);
			} else if ("TYPE_VERSUS".equals(type)) {
				return parseTournamentVersus(csv);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			csv.close();
		}
	}

	/**
	 * Expects one skipped record, a ranking record with one integer per participant, three more
	 * skipped records, and then one turn per record with one integer per participant. Records with
	 * no fields are skipped. A turn of the wrong width returns false, and a non-integer field
	 * throws, which parseTournament also turns into failure. For three participants, the record
	 * "10;5;7" becomes the turn {10, 5, 7}.
	 */
	private boolean parseTournamentPoint(CsvReader csv) throws Exception {
		// fifth line - ranking
		csv.readRecord();
		csv.readRecord();
		String[] rankLine = csv.getValues();
		if (participants.length != rankLine.length)
			return false;
		rank = new int[participants.length];
		if (rankLine.length > 0) {
			for (int i = 0; i < rankLine.length; i++) {
				rank[i] = Integer.parseInt(rankLine[i]);
			}
		}
		// skip the next three lines
		csv.readRecord();
		csv.readRecord();
		csv.readRecord();
		// remaining lines - turns
		while (csv.readRecord()) {
			String[] turnLine = csv.getValues();
			if (turnLine.length <= 0)
				continue;
			if (turnLine.length != participants.length)
				return false;
			int turn[] = new int[participants.length];
			for (int i = 0; i < participants.length; i++) {
				turn[i] = Integer.parseInt(turnLine[i]);
			}
			turns.add(turn);
		}
		return true;
	}

	/**
	 * The ranking has the same layout as in a points tournament. After one skipped record comes an
	 * optional scores record. If it is empty, versusScores is left unset and the scores import as 0.
	 */
	private boolean parseTournamentVersus(CsvReader csv) throws Exception {
		// fifth line - ranking
		csv.readRecord();
		csv.readRecord();
		String[] rankLine = csv.getValues();
		if (participants.length != rankLine.length)
			return false;
		rank = new int[participants.length];
		if (rankLine.length > 0) {
			for (int i = 0; i < rankLine.length; i++) {
				rank[i] = Integer.parseInt(rankLine[i]);
			}
		}
		// optional scores line
		csv.readRecord();
		csv.readRecord();
		String[] resultLine = csv.getValues();
		if (resultLine.length <= 0) {
			return true;
		} else if (resultLine.length != participants.length) {
			return false;
		} else {
			// Scores are matched to participants by index, so "3;1" for two participants gives 3
			// to the first and 1 to the second.
			this.versusScores = new int[participants.length];
			for (int i = 0; i < participants.length; i++) {
				this.versusScores[i] = Integer.parseInt(resultLine[i]);
			}
			return true;
		}
	}
	
	/**
	 * After two skipped records, reads ranking records while their first field is all digits. Each
	 * of these must have exactly 7 fields, but only the rank and the name are kept. One more
	 * record is then read. While its first field is all digits, each match takes two further
	 * records, one per side, with the score in field 1 and team member names from field 2 on. Each
	 * of those names must be one of the file's participants. The loop ends at end of input or at a
	 * record with no fields.
	 */
	private boolean parseTournamentMatch(CsvReader csv) throws Exception {
		// skip two lines
		csv.readRecord();
		csv.readRecord();
		// ranking lines
		csv.readRecord();
		String[] rankLine = csv.getValues();
		int i = 0;
		ArrayList<Integer> rankA = new ArrayList<Integer>();
		ArrayList<String> nameA = new ArrayList<String>();
		while (isNumeric(rankLine[0])) {
			if (rankLine.length != 7)
				return false;
			// A ranking record such as "2;name;..." with seven fields adds 2 to rank and the name
			// to nameA.
			rankA.add(Integer.parseInt(rankLine[0]));
			nameA.add(rankLine[1]);
			csv.readRecord();
			rankLine = csv.getValues();
			i++;
		}
		if (i == 0)
			return false;
		rank = new int[rankA.size()];
		for (i = 0; i < rankA.size(); i++) {
			rank[i] = rankA.get(i);
		}
		nameA.toArray(participants);
		csv.readRecord();
		rankLine = csv.getValues();
		// matches
		while (isNumeric(rankLine[0])) {
			Match m = new Match();
			csv.readRecord();
			rankLine = csv.getValues();
			if (rankLine.length < 3)
				return false;
			// Field 0 of a side record is not read; field 1 holds that side's score.
			m.result1 = Integer.parseInt(rankLine[1]);
			for (i = 2; i < rankLine.length; i++) {
				Entity part = participantsCache.get(rankLine[i]);
				if (part == null)
					return false;
				m.team1.add(part);
			}
			csv.readRecord();
			rankLine = csv.getValues();
			if (rankLine.length < 3)
				return false;
			m.result2 = Integer.parseInt(rankLine[1]);
			for (i = 2; i < rankLine.length; i++) {
				Entity part = participantsCache.get(rankLine[i]);
				if (part == null)
					return false;
				m.team2.add(part);
			}
			matches.add(m);
			if (!csv.readRecord())
				return true;
			rankLine = csv.getValues();
			if (rankLine.length == 0)
				return true;
		}
		return true;
	}

	/**
	 * True when every character is a digit, so "12" passes and "-1" or "1.5" do not; an empty
	 * string also passes.
	 */
	private boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Lists the categories by name. The tapped position indexes both arrays from Category, so the
	 * two must come back in the same order. On success the activity finishes, a toast confirms and
	 * Main is started; on failure the error dialog appears. Cancel only closes the dialog.
	 */
	static public class ChooseCategoryDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final ImportTournament activity = (ImportTournament) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(R.string.choose_activity);
			final String[] categories = Category.fetchAllString(activity);
			final long[] categoriesId = Category.fetchAllId(activity);
			builder.setItems(categories,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							activity.choosenCategoryId = categoriesId[item];
							if (activity.importTournament(activity.csv,
									activity.choosenCategoryId)) {
								activity.finish();
								Toast.makeText(activity,
										R.string.success_import_tournament,
										Toast.LENGTH_LONG).show();
								startActivity(new Intent(activity, Main.class));
							} else {
								activity.showErrorDialog();
							}
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return builder.create();
		}

	}

	final void showErrorDialog() {
		DialogFragment d = new ImportErrorDialog();
		d.show(getSupportFragmentManager(), "import error");
	}

	/**
	 * Creates the tournament in choosenCategoryId with participantsList, then stores the data for
	 * its type; any exception makes it return false, which leads the caller to show the error
	 * dialog.
	 */
	final boolean importTournament(CsvReader reader, long categoryId) {
		try {
			Entity tourney = Tournament.create(choosenCategoryId, type, label,
					participantsList, this);
			if ("TYPE_MATCH".equals(type)) {
				for (Match m : this.matches) {
					m.save(tourney.getId());
				}
			} else if ("TYPE_POINT".equals(type)) {
				saveTurns(tourney.getId());
			} else if ("TYPE_VERSUS".equals(type)) {
				saveVersusScores(tourney.getId());
			} else 
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores one event for the tournament with one result per participant, matched by index, 0
	 * for each when the file has no scores.
	 */
	private void saveVersusScores(long tourneyId) {
		long versusId = Event.createEvent(tourneyId);
		for (int j = 0; j < participantsList.size(); j++) {
			int result = versusScores == null ? 0 : versusScores[j];
			Entity e = new Entity("result");
			e.setValue("participant_id", participantsList.get(j));
			e.setValue("result", result);
			e.setValue("event_id", versusId);
			e.save();
		}
	}

	/**
	 * Creates one event per turn, walking from the last turn in the file to the first, with one
	 * result per participant column in each; two turns over three participants make two events and
	 * six results.
	 */
	private void saveTurns(long idTourney) {
		for (int i = turns.size() - 1; i >= 0; i--) {
			int turn[] = turns.get(i);
			long turnId = Event.createEvent(idTourney);
			for (int j = 0; j < turn.length; j++) {
				int result = turn[j];
				Entity e = new Entity("result");
				e.setValue("participant_id", participantsList.get(j));
				e.setValue("result", result);
				e.setValue("event_id", turnId);
				e.save();
			}
		}
	}

	/**
	 * Shows the tournament import error and finishes the activity on OK, so the user can't
	 * continue with half-parsed data.
	 */
	public static class ImportErrorDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_import_tournament);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			return builder.create();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
