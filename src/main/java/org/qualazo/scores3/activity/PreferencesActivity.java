/*
 * Shows the settings screen from an XML preference resource and keeps each tournament default's
 * summary line in step with its value. Two setup methods look up preferences by key, seed their
 * summaries from TournamentPreferences and attach change listeners. They need the screen inflated
 * first, which is why onCreate and the reset menu action both inflate before calling them. Each
 * listener treats an empty value as a request to keep the stored default: it writes that default
 * back, sets the summary and returns false so the framework does not store the empty value. The
 * reset action restores the defaults and rebuilds the whole screen.
 */
package org.qualazo.scores3.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.TournamentPreferences;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the setup calls, because findPreference only finds preferences on the
		// screen this inflates.
		addPreferencesFromResource(R.xml.preferences);
		setTitle(R.string.settings);
		setupTournamentMatchePreferences();
		setupTournamentPointsPreferences();

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	protected void setupTournamentPointsPreferences() {

		{
			// The lookup result is cast directly, so this key must exist in the preference XML as
			// a ListPreference, or the cast or the calls on lpr fail.
			final ListPreference lpr = (ListPreference) findPreference("default_tm_ranking_type");
			String defaultRankingType = TournamentPreferences
					.getDefaultRankingType(this);
			final String[] rankingEntries = getResources().getStringArray(
					R.array.tm_ranking_type);
			// Stored values map to entry indexes 0, 1 and 2 for greater, lower and anything else,
			// so an unknown stored value is shown as the third entry and the list is set to goal.
			if (defaultRankingType.equals("greater")) {
				lpr.setSummary(rankingEntries[0]);
				lpr.setValue("greater");
			} else if (defaultRankingType.equals("lower")) {
				lpr.setSummary(rankingEntries[1]);
				lpr.setValue("lower");
			} else {
				lpr.setSummary(rankingEntries[2]);
				lpr.setValue("goal");
			}
			lpr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String rankingType = newValue.toString();
					// An empty selection writes the stored default back unchanged, and is not stored
					// itself. The summary then shows the "greater" label whatever that default is.
					if ("".equals(newValue.toString())) {
						TournamentPreferences
								.setDefaultRankingType(TournamentPreferences
										.getDefaultRankingType(PreferencesActivity.this));
						lpr.setSummary(PreferencesActivity.this
								.getString(R.string.point_ranking_type_greater));
						return false;
					} else if (rankingType.equals("greater")) {
						lpr.setSummary(rankingEntries[0]);
						lpr.setValue("greater");
					} else if (rankingType.equals("lower")) {
						lpr.setSummary(rankingEntries[1]);
						lpr.setValue("lower");
					} else {
						lpr.setSummary(rankingEntries[2]);
						lpr.setValue("goal");
					}
					// Returning true lets the framework store a chosen newValue after this listener
					// has set the summary.
					return true;
				}
			});
		}

		{
			final EditTextPreference etpfv = (EditTextPreference) findPreference("default_points_for_victory");
			// The summary is the stored int as text; for example a stored 3 is shown as "3".
			etpfv.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultPointsForVictory(PreferencesActivity.this))
					.toString());
			etpfv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// Empty text falls back to the current stored default. That value is written
					// back and shown, so the summary is never blank, and false keeps the framework
					// from storing the empty text over it.
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultPointsForVictory(PreferencesActivity.this);
						TournamentPreferences
								.setDefaultPointsForVictory(points);
						etpfv.setSummary(new StringBuilder().append(points)
								.toString());
						// setText puts the fallback number back into the edit field, so the dialog
						// next opens with that number instead of the empty text.
						etpfv.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						// Non-empty text is shown exactly as typed, and returning true lets the
						// framework store it as the new value.
						etpfv.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}
		
		{
			final ListPreference lpts = (ListPreference)findPreference("default_turn_sort");
			String defaultTurnSort = TournamentPreferences.getDefaultTurnSort(this);
			final String[] turnSortEntries = getResources().getStringArray(R.array.tm_turn_sort);
			// Only DESC is kept as it is; any other stored value is shown as the second entry and
			// the list is set to ASC.
			if (defaultTurnSort.equals("DESC")) {
				lpts.setSummary(turnSortEntries[0]);
				lpts.setValue("DESC");
			}
			else {
				lpts.setSummary(turnSortEntries[1]);
				lpts.setValue("ASC");
			}
			lpts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String turnSort = newValue.toString();
					if ("".equals(newValue.toString())) {
						// The stored default is written back, shown, and not replaced by the empty value.
						String stored = TournamentPreferences.getDefaultTurnSort(PreferencesActivity.this);
						TournamentPreferences.setDefaultTurnSort(stored);
						lpts.setSummary(turnSortEntries["DESC".equals(stored) ? 0 : 1]);
						return false;
					}		
					else if (turnSort.equals("DESC")) {
						lpts.setSummary(turnSortEntries[0]);
						lpts.setValue("DESC");						
					}
					else {
						lpts.setSummary(turnSortEntries[1]);
						lpts.setValue("ASC");
					}
					return true;
				}				
				
			});
		}
	}

	/**
	 * Five integer preferences share one pattern: the summary starts from the stored default, and
	 * an empty entry falls back to that default, which stays stored.
	 */
	protected void setupTournamentMatchePreferences() {

		{
			// The five blocks differ only in key and getter/setter pair, so a new integer default
			// follows the same steps: seed the summary, then handle empty text before showing a
			// typed value.
			final EditTextPreference etpv = (EditTextPreference) findPreference("default_tm_victory_points");
			etpv.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultVictoryPoints(PreferencesActivity.this))
					.toString());
			etpv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultVictoryPoints(PreferencesActivity.this);
						TournamentPreferences.setDefaultVictoryPoints(points);
						etpv.setSummary(new StringBuilder().append(points)
								.toString());
						etpv.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						etpv.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}

		{
			final EditTextPreference etpn = (EditTextPreference) findPreference("default_tm_null_points");
			etpn.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultNullPoints(PreferencesActivity.this))
					.toString());
			etpn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultNullPoints(PreferencesActivity.this);
						TournamentPreferences.setDefaultNullPoints(points);
						etpn.setSummary(new StringBuilder().append(points)
								.toString());
						etpn.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						etpn.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}

		{
			final EditTextPreference etpd = (EditTextPreference) findPreference("default_tm_defeat_points");
			etpd.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultDefeatPoints(PreferencesActivity.this))
					.toString());
			etpd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultDefeatPoints(PreferencesActivity.this);
						TournamentPreferences.setDefaultDefeatPoints(points);
						etpd.setSummary(new StringBuilder().append(points)
								.toString());
						etpd.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						etpd.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}

		{
			final EditTextPreference etob = (EditTextPreference) findPreference("default_tm_offensive_bonus");
			etob.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultOffensiveBonus(PreferencesActivity.this))
					.toString());
			etob.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultOffensiveBonus(PreferencesActivity.this);
						TournamentPreferences.setDefaultOffensiveBonus(points);
						etob.setSummary(new StringBuilder().append(points)
								.toString());
						etob.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						etob.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}

		{
			final EditTextPreference etdb = (EditTextPreference) findPreference("default_tm_defensive_bonus");
			etdb.setSummary(new StringBuilder().append(
					TournamentPreferences
							.getDefaultDefensiveBonus(PreferencesActivity.this))
					.toString());
			etdb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					if ("".equals(newValue.toString())) {
						int points = TournamentPreferences
								.getDefaultDefensiveBonus(PreferencesActivity.this);
						TournamentPreferences.setDefaultDefensiveBonus(points);
						etdb.setSummary(new StringBuilder().append(points)
								.toString());
						etdb.setText(new StringBuilder().append(points)
								.toString());
						return false;
					} else {
						etdb.setSummary((CharSequence) newValue);
					}
					return true;
				}
			});
		}
	}
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Returning true makes the inflated menu, including the reset item, appear.
		this.getMenuInflater().inflate(R.menu.preferences, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Reset order matters: the stored defaults are reset first, then the screen is rebuilt, so
		// the new preference objects read the reset values.
		case R.id.menu_reset:
			// The tournament_locality flag is set to true before the other defaults are reset.
			TournamentPreferences.setBooleanValue("tournament_locality", true);
			TournamentPreferences.resetDefaultPreferences(this);
			// Clearing the screen first makes the next inflate replace the old preferences instead
			// of adding a second copy of each one below them.
			this.setPreferenceScreen(null);
			addPreferencesFromResource(R.xml.preferences);
			// The setups run again because the rebuilt preferences are new objects with no
			// summaries or listeners yet.
			setupTournamentMatchePreferences();
			setupTournamentPointsPreferences();
		}
		// The reset case falls through to the superclass call, as does every other item.
		return super.onMenuItemSelected(featureId, item);
	}
	
	

}
