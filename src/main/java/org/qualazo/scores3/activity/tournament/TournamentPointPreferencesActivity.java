package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.TournamentPreferences;

/**
 * Preference Activity to edit Preferences for a Tournament, in particular
 * ranking settings
 * 
 */
public class TournamentPointPreferencesActivity extends PreferenceActivity {

	/**
	 * Store tournament Id
	 */
	private long tournamentId;

	/**
	 * Stores the key for TournamentPreferences' ranking type of current
	 * tournament.
	 */
	private String rankingKey;
	/**
	 * Stores the key for TournamentPrefernces' points for victory of current
	 * tournament.
	 */
	private String pointsForVictoryKey;

	/**
	 * Stores turn sort's entries (i.e  Newer to older, older to newer)
	 */
	private String[] turnSortEntries;
	/**
	 * Stores turn sort's entries values (i.e  ASC / DESC)
	 */
	private String[] turnSortEntriesValues;
	/**
	 * Stores the turn sort preference key
	 */
	private String turnSortKey;
	
	/**
	 * Stores ranking types (i.e most, least, goal)
	 */
	private String[] rankingEntries;

	/**
	 * Stores ranking values (i.e greater, lower, goal)
	 */
	private String[] rankingEntriesValues;

	
	/**
	 * Without a valid tournament_id the activity finishes; finish() does not stop the rest of this
	 * method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tournamentId = extras.getLong("tournament_id", -1l);
			if (tournamentId == -1l) {
				finish();
			}
		} else {
			finish();
		}

		// store entries depending to language
		rankingEntries = getResources().getStringArray(
				R.array.tm_ranking_type);

		rankingEntriesValues = getResources().getStringArray(
				R.array.tm_ranking_type_values);

		// Keys carry the tournament id so each tournament keeps its own settings, e.g. id 7 gives
		// "tm_ranking_type_7".
		rankingKey = "tm_ranking_type_" + tournamentId;
		turnSortKey = "turn_sort_" + tournamentId;

		pointsForVictoryKey = "points_for_victory_" + tournamentId;
		
		turnSortEntries = getResources().getStringArray(R.array.tm_turn_sort);
		turnSortEntriesValues = getResources().getStringArray(R.array.tm_turn_sort_values);
		
		addTournamentPointPreferences();
		

	}

	/**
	 * Built in code because every key depends on the tournament id.
	 */
	private void addTournamentPointPreferences() {

		// Build the preference screen manually
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(
				this);
		setPreferenceScreen(ps);

		// Category for ranking
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.ranking_csv_export);
		ps.addPreference(pc);

		// Points needed for Victory
		final EditTextPreference etpfv = new EditTextPreference(this);
		etpfv.setKey(pointsForVictoryKey);
		// Signed input, so negative point goals can be typed.
		etpfv.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpfv.setText(""
				+ TournamentPreferences.getPointsForVictory(tournamentId, this));
		etpfv.setTitle(R.string.pref_points_for_victory);
		etpfv.setDialogTitle(R.string.pref_points_for_victory);
		etpfv.setSummary(""
				+ TournamentPreferences.getPointsForVictory(tournamentId, this));

		etpfv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// An empty entry is replaced by the default points, which are written to
				// preferences and shown in the field.
				if ("".equals(newValue.toString())) {
					// empty summary, restoring default value
					int defaultPoints = TournamentPreferences
							.getDefaultPointsForVictory(TournamentPointPreferencesActivity.this);
					// save to PrefencesManager
					TournamentPreferences
							.setPointsForVictory(tournamentId, defaultPoints);
					etpfv.setSummary(defaultPoints + "");
					etpfv.setText(defaultPoints + "");
					// false keeps the empty text from replacing the default written back
					return false;
				} else {
					etpfv.setSummary((CharSequence) newValue);
				}
				return true;
			}
		});

		// Ranking type : greater, lower, or goal
		final ListPreference lpr = new ListPreference(this);
		lpr.setKey(rankingKey);
		lpr.setEntries(rankingEntries);
		lpr.setEntryValues(rankingEntriesValues);
		lpr.setTitle(R.string.ranking_type);
		lpr.setDialogTitle(R.string.ranking_type);

		// The current value is written back so the key holds it even when it came from the
		// default.
		String rankingType = TournamentPreferences.getRankingType(tournamentId,
				this);

		// Make sure to save current Ranking Type in Tournament Preferences
		TournamentPreferences.setRankingType(tournamentId, rankingType);

		// set current summary
		if (rankingType.equals("greater")) {
			// Indexes 0, 1, 2 assume tm_ranking_type lists "greater", "lower", "goal" in that
			// order, like its values array. Any other value is treated as goal.
			lpr.setSummary(rankingEntries[0]);
			lpr.setValue("greater");
			// Points for victory only apply to the goal ranking, the same rule the fragment uses
			// for its title suffix.
			etpfv.setEnabled(false);
		} else if (rankingType.equals("lower")) {
			lpr.setSummary(rankingEntries[1]);
			lpr.setValue("lower");
			etpfv.setEnabled(false);
		} else {
			lpr.setSummary(rankingEntries[2]);
			lpr.setValue("goal");
			etpfv.setEnabled(true);
		}

		lpr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if ("".equals(newValue.toString())) {
					// empty summary, restoring default value
					String defaultRanking = TournamentPreferences
							.getDefaultRankingType(TournamentPointPreferencesActivity.this);

					// save to PrefencesManager
					TournamentPreferences.setRankingType(tournamentId,
							defaultRanking);

					// The default ranking is shown as the first entry.
					lpr.setSummary(rankingEntries[0]);
					etpfv.setEnabled(false);
					return false;
				} else {
					// The points field is enabled or disabled here too, so it follows the newly
					// chosen ranking.
					if (newValue.equals("greater")) {
						lpr.setSummary(rankingEntries[0]);
						etpfv.setEnabled(false);
					} else if (newValue.equals("lower")) {
						lpr.setSummary(rankingEntries[1]);
						etpfv.setEnabled(false);
					} else {
						lpr.setSummary(rankingEntries[2]);
						etpfv.setEnabled(true);
					}
				}
				return true;
			}
		});

		pc.addPreference(lpr);
		pc.addPreference(etpfv);

		// Display Category
		PreferenceCategory pc1 = new PreferenceCategory(this);
		pc1.setTitle(R.string.display);
		ps.addPreference(pc1);
		
		

		// Display Average Scores
		CheckBoxPreference da = new CheckBoxPreference(this);

		da.setKey("display_average_" + tournamentId);
		da.setChecked(TournamentPreferences
				.isTournamentDisplayAverageEnabled(tournamentId, this));
		da.setTitle(R.string.display_average_score);
		da.setSummary(R.string.display_average_score_summary);

		pc1.addPreference(da);
		
		// Turn sort
		final ListPreference lts = new ListPreference(this);
		lts.setKey(turnSortKey);
		lts.setEntries(turnSortEntries);
		lts.setEntryValues(turnSortEntriesValues);
		lts.setTitle(R.string.turn_sort);
		lts.setDialogTitle(R.string.turn_sort);

		// Written back for the same reason as the ranking type.
		String turnSort = TournamentPreferences.getTurnSort(tournamentId,
				this);

		// Make sure to save current Turn Sort in Tournament Preferences
		TournamentPreferences.setTurnSort(tournamentId, turnSort);

		// set current summary
		if (turnSort.equals("DESC")) {
			lts.setSummary(turnSortEntries[0]);
			lts.setValue("DESC");
		} else {
			lts.setSummary(turnSortEntries[1]);
			lts.setValue("ASC");
		}

		// listen for changes in turn sort
		lts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if ("".equals(newValue.toString())) {
					// empty summary, restoring default value
					String defaultSort = TournamentPreferences
							.getDefaultTurnSort(TournamentPointPreferencesActivity.this);

					// save to PrefencesManager
					TournamentPreferences.setTurnSort(tournamentId,
							defaultSort);
					lts.setSummary(turnSortEntries["DESC".equals(defaultSort) ? 0 : 1]);
					return false;
				} else {
					// The summary is set here because the list preference does not update it on
					// its own.
					if (newValue.equals("DESC")) {
						lts.setSummary(turnSortEntries[0]);
						lts.setValue("DESC");
					} else {
						lts.setSummary(turnSortEntries[1]);
						lts.setValue("ASC");
					}
				}
				return true;
			}
		});

		pc1.addPreference(lts);

	}

	/**
	 * Dialog id 0 reports a value that failed to save; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		AlertDialog.Builder builder;
		switch (id) {
		case 0:// Error saving points
				// Create the dialog
			builder = new AlertDialog.Builder(this);
			d = builder.setTitle(org.qualazo.scores3.R.string.error)
					.setMessage(
							org.qualazo.scores3.R.string.error_saving_value)
					.setPositiveButton(org.qualazo.scores3.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		default:
			d = super.onCreateDialog(id);
			break;

		}

		return d;

	}
}
