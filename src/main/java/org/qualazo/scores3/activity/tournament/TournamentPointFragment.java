/*
 * Shows a points tournament as three header rows (participant names, ranking, score inputs) above
 * a list of past turns. onCreate loads the tournament whose id comes from the launching intent.
 * onActivityCreated builds the header through updateViews, and onResume fills the turn list
 * through updateScores. A new turn saves one event with a result for every participant, then
 * refreshes the list. The context menu stores the chosen turn on the fragment, where the delete
 * dialog reads it back; the picker dialog adds a participant and rebuilds both header and list.
 */
package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.graph.TournamentPointChartActivity;
import org.qualazo.scores3.adapter.TurnAdapter;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.data.Tournament.ParticipantScores;
import org.qualazo.scores3.data.TournamentPreferences;
import org.qualazo.scores3.activity.ParticipantListFragment.ErrorSdCardDialog;
import org.qualazo.scores3.services.Database;

public class TournamentPointFragment extends ListFragment {

	/**
	 * Context menu ID for Delete Command
	 */
	private static final int MENU_DELETE = 0;
	/**
	 * Extras key to provide tournament id to the activity.
	 */
	public static final String EXTRA_KEY_ID_TOURNAMENT = "id_tournament";
	/**
	 * Stores adapter to map list item to TableView
	 */
	private TurnAdapter adapter;

	/**
	 * Stores tournament
	 */
	protected Entity tournament = null;

	/**
	 * Table Row Layout for Participants' Names
	 */
	private TableRow rowParticipants;

	/**
	 * Table Row Layout for Ranking
	 */
	private TableRow rowRanking;

	/**
	 * Table Row Layout for Participant Scores
	 */
	private TableRow rowScores;

	/**
	 * Stores table cell width
	 */
	private TableRow.LayoutParams cellWidth;

	/**
	 * Stores scores of the context menu selected turn
	 */
	private ArrayList<Integer> selectedTurn;
	/**
	 * Stores title for the context menu selected turn
	 */
	private String selectedTurnTitle = "";

	/**
	 * Stores a list of other tournament participants
	 */
	ArrayList<Entity> otherParticipants;

	/**
	 * Stores participants scores
	 */
	HashMap<Long, ParticipantScores> data;

	/**
	 * Parallel to the adapter rows: eventIds.get(position) is the event behind the turn shown at
	 * that list position, refilled by every updateScores call.
	 */
	private ArrayList<Long> eventIds;

	/**
	 * -1 means no turn is selected; the selected turn's title and scores are saved and restored
	 * only when this is above -1.
	 */
	Long selectedEventId = -1l;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Databse open
		Database.openDatabase(getActivity());

		// Without the extra the host activity is finished instead of loading a tournament.
		long idTournament = getActivity().getIntent().getLongExtra(
				EXTRA_KEY_ID_TOURNAMENT, -1l);

		if (idTournament == -1l) {
			Log.d("SCORES", "no tournament ID passed");
			getActivity().finish();
		} else {
			tournament = Tournament.findById(idTournament);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tournament_point_fragment, container, false);

		// cache layout
		rowParticipants = (TableRow) v.findViewById(R.id.row_participants);
		rowRanking = (TableRow) v.findViewById(R.id.row_ranking);
		rowScores = (TableRow) v.findViewById(R.id.row_scores);

		adapter = new TurnAdapter(getActivity());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before onResume(), because updateScores() hands the adapter the cellWidth
		// computed here, and before the restore below, which fills the score cells made here.
		updateViews();

		// Typed but unsaved scores are put back cell by cell, using the same index order that
		// onSaveInstanceState wrote them in.
		if (savedInstanceState != null) {
			/*
			 * Reload score while lock/unlock the device
			 */
			int count = rowScores.getChildCount();
			String[] scores = savedInstanceState.getStringArray("scores");
			for (int i = 0; i < count; i++) {
				TextView txtSc = (TextView) rowScores.getChildAt(i);
				txtSc.setText(scores[i]);
			}
			selectedEventId = savedInstanceState.getLong("selectedEventId");
			if (selectedEventId > -1l) {
				selectedTurnTitle = savedInstanceState
						.getString("selectedTurnTitle");
				selectedTurn = savedInstanceState
						.getIntegerArrayList("selectedTurn");
			}

		}

		getListView().setAdapter(adapter);
		// Make the list View able to get a context menu
		registerForContextMenu(getListView());
	}

	/**
	 * Rebuilds the header rows from a fresh score map. Each cell gets an equal share of the screen
	 * width, e.g. 1080 px over 4 participants gives 270 px cells. Columns follow the sort order of
	 * ParticipantScores.
	 */
	final void updateViews() {
		data = Tournament.getParticipantsScoresMap(getActivity(),
				tournament.getId());

		// Getting current screen size
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Scale x cell's width in order to fit the screen
		int width = metrics.widthPixels / data.size();
		// Updating cells width
		cellWidth = new TableRow.LayoutParams(width,
				TableRow.LayoutParams.MATCH_PARENT, 1f);

		// Clearing first keeps repeated calls, such as after adding a participant, from appending
		// a second set of cells.
		rowParticipants.removeAllViews();
		rowRanking.removeAllViews();
		rowScores.removeAllViews();

		// Sort participants
		ArrayList<ParticipantScores> values = new ArrayList<ParticipantScores>(
				data.values());
		Collections.sort(values);
		for (ParticipantScores p : values) {
			rowParticipants.addView(p.participantNameLayout, cellWidth);
			rowRanking.addView(p.rankingText, cellWidth);
			rowScores.addView(p.newScore, cellWidth);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the turn list is rebuilt whenever the fragment comes back to
		// the screen, for example from the settings screen.
		updateScores();

		// set title to "tournament : points for victory"
		String rankingDisplay = TournamentPreferences
				.getRankingType(tournament.getId(),
						getActivity());
		String titleDisplay = tournament.getString("label");
		// Only the "goal" ranking shows the target in the title, e.g. "Cup - 3 points". Any value
		// of 1 or less takes the singular string.
		if ("goal".equals(rankingDisplay)) {
			int points = TournamentPreferences.getPointsForVictory(tournament.getId(), getActivity());
			if (points > 1) {
				titleDisplay += " - " + points + " " + getString(R.string.points);
				
			} else {
				titleDisplay += " - " + points + " " + getString(R.string.point);
				
			}
		}
		getActivity().setTitle(titleDisplay);
	}

	/**
	 * Adds a new turn
	 */
	private void newTurn() {

		// verify scores values
		boolean isSave = false;
		// At least one non-empty input is enough to save a turn.
		for (ParticipantScores p : data.values()) {
			String tmp = p.newScore.getText().toString();
			if (!"".equals(tmp))
				isSave = true;
		}

		// User has entered at least one score
		if (isSave) {
			// save to database
			long idEvent = Event.createEvent(tournament.getId());

			for (ParticipantScores p : data.values()) {
				String newScore = p.newScore.getText().toString();
				int score = 0;
				// An empty or unparsable entry is saved as 0, e.g. "abc" gives 0. Every
				// participant gets a result row for the new event, even those left blank.
				if (!"".equals(newScore))
					try {
						score = Integer.parseInt(newScore);
					} catch (Exception nfe) {
					}

				Entity result = new Entity("result");
				result.setValue("participant_id", p.participant.getId());
				result.setValue("result", score);
				result.setValue("event_id", idEvent);
				result.save();
				// Clears the input so the next turn starts empty.
				p.newScore.setText("");
			}
			// Refreshes the list so the new turn appears.
			updateScores();
			// User have not entered any score
		} else {
			// show Toast
			Toast.makeText(getActivity(),
					org.qualazo.scores3.R.string.enter_at_least_one_score,
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// android.R.id.list is the ListFragment's own list, the only view registered for a context
		// menu here.
		if (v.getId() == android.R.id.list) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The adapter item is the list of scores for that turn. They are joined into the menu
			// title, e.g. [10, 5, 7] gives "10 - 5 - 7".
			selectedTurn = (ArrayList<Integer>) adapter
					.getItem(info.position);

			// The event id is taken at the same position, so a later delete removes the turn that
			// was long-pressed.
			selectedEventId = eventIds.get(info.position);

			// Getting selected turn title
			selectedTurnTitle = "";
			for (int i = 0; i < selectedTurn.size(); i++) {
				if (i > 0)
					selectedTurnTitle += " - ";
				selectedTurnTitle += selectedTurn.get(i);
			}

			menu.setHeaderTitle(selectedTurnTitle);
			menu.add(Menu.NONE, MENU_DELETE, 1, org.qualazo.scores3.R.string.delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Asking for confirmation to remove turn
			new DeleteTurnDialog().show(
					getFragmentManager(), "delete turn");
			break;
		default:
			break;

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case org.qualazo.scores3.R.id.menu_add_participant: {
			// shows dialog to pick participant
			new ParticipantPickerDialog().show(
					getFragmentManager(), "participant picker");
			break;
		}
		case org.qualazo.scores3.R.id.menu_tournament_settings: {
			Intent intent = new Intent(getActivity(),
					TournamentPointPreferencesActivity.class);
			// The settings activity reads the id under this "tournament_id" key, not under
			// EXTRA_KEY_ID_TOURNAMENT.
			intent.putExtra("tournament_id", tournament.getId());
			startActivity(intent);
			break;
		}
		case org.qualazo.scores3.R.id.menu_share_tournament: {
			Tournament.shareTournament(getActivity(), tournament);
			break;
		}
		case org.qualazo.scores3.R.id.menu_export_tournament: {
			// A false result from the CSV export shows the SD card error dialog.
			if (!Tournament.exportCSV(getActivity(), tournament)) {
				/*
				 * An error occured
				 */
				// show Dialog box
				new ErrorSdCardDialog().show(
						getFragmentManager(), "error sd card");
			}
			break;
		}

		case org.qualazo.scores3.R.id.menu_new_turn: {
			newTurn();
			break;
		}
		case org.qualazo.scores3.R.id.menu_chart:
			Intent intent = new Intent(getActivity(),
					TournamentPointChartActivity.class);
			intent.putExtra("id_tournament", tournament.getId());
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
		// Every handled item except the chart ends here and reports the event as consumed.
		return true;
	}

	/**
	 * Update scores adapter, in order to display scores according to turns
	 */
	final void updateScores() {

		// fill available points
		eventIds = Tournament.getPointsList(getActivity(), tournament.getId(),
				data);
		// Hands over the column width computed in updateViews, so the turn cells line up with the
		// header cells.
		adapter.cellWidth = cellWidth;
		adapter.updateScores(data, tournament.getId());
		adapter.notifyDataSetChanged();

	}

	public static class DeleteTurnDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Looks up the owning fragment through the container id R.id.fragment rather than
			// holding a reference, so it is found again after recreation.
			final TournamentPointFragment fragment = (TournamentPointFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(fragment.selectedTurnTitle)
					.setMessage(R.string.confirm_delete)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Deleting turn in Database
									Event.delete(fragment.selectedEventId);

									// Updating scores
									fragment.updateScores();

								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// cancel the dialog
								}
							});
			return builder.create();
		}
	}

	public static class ParticipantPickerDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final TournamentPointFragment fragment = (TournamentPointFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.add_participant);

			// Kept on the fragment so the click's index `which` maps back to the same entity list
			// the labels were built from.
			fragment.otherParticipants = Tournament
					.getOtherParticipants(fragment.tournament.getId());
			// participants list
			String[] participantsList = new String[fragment.otherParticipants
					.size()];
			for (int i = 0; i < fragment.otherParticipants.size(); i++) {
				participantsList[i] = fragment.otherParticipants.get(i)
						.toString();
			}

			// set listener
			builder.setItems(participantsList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Tournament.addPointParticipant(
									fragment.tournament.getId(),
									fragment.otherParticipants.get(
											which).getId());
							// updateViews runs first so the new participant gets a column and
							// cellWidth is recomputed before the adapter uses it.
							fragment.updateViews();
							fragment.updateScores();

						}
					});
			return builder.create();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves each score cell's text in display order, which onActivityCreated restores by
		// index.
		int count = rowScores.getChildCount();
		String[] scores = new String[count];
		for (int i = 0; i < count; i++) {
			TextView txtSc = (TextView) rowScores.getChildAt(i);
			scores[i] = txtSc.getText().toString();
		}
		outState.putStringArray("scores", scores);
		outState.putLong("selectedEventId", selectedEventId);

		// Title and scores are stored only while a turn is selected, matching the check done on
		// restore.
		if (selectedEventId > -1l) {
			outState.putString("selectedTurnTitle", selectedTurnTitle);
			outState.putIntegerArrayList("selectedTurn", selectedTurn);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu holds the items that onOptionsItemSelected handles; setHasOptionsMenu in
		// onCreate is what lets this run.
		inflater.inflate(R.menu.tournament_point_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
