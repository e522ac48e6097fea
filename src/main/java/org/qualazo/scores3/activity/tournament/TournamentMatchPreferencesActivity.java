/*
 * Builds, entirely in code, a settings screen for one tournament's match scoring: victory, null
 * and defeat points, an enable-bonus checkbox with offensive and defensive bonus values, two
 * point-counting options and two date/hour display options. onCreate reads the tournament id from
 * the intent extras and derives the victory key. addTournamentMatchPreferences then creates four
 * categories whose entries are keyed by a name plus that id and seeded from TournamentPreferences.
 * Each numeric entry's change listener shows the typed text as its summary. On empty input it
 * writes the TournamentPreferences default back instead of storing the blank. The checkbox
 * listener enables or disables both bonus fields.
 */
package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.TournamentPreferences;

/**
 * Suppresses the deprecation warnings raised by PreferenceActivity and its
 * createPreferenceScreen/setPreferenceScreen calls used below.
 */
@SuppressWarnings("deprecation")
public class TournamentMatchPreferencesActivity extends PreferenceActivity {

	/** Id of the tournament */
	private long tournamentId;

	/** Victory points setting key */
	private String victoryKey;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is closed when the extras bundle is missing or holds no tournament_id; -1
		// is the value getLong returns when the key is absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tournamentId = extras.getLong("tournament_id", -1);
			if (tournamentId == -1) {
				finish();
			}
		} else finish();

		// Example: tournament 12 gives tm_victory_points_12, so each tournament keeps its own
		// stored value; every other key below follows the same name-plus-id pattern.
		victoryKey = "tm_victory_points_" + tournamentId;

		addTournamentMatchPreferences();
	}

	/**
	 * Installs the screen first and adds each category to it before giving the category entries,
	 * so every entry attaches to a hierarchy that already has its preference manager.
	 */
	private void addTournamentMatchPreferences() {

		// The top-level screen
		final PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(ps);

		// First category
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.main_setting);
		ps.addPreference(pc);

		// Victory points
		final EditTextPreference etpv = new EditTextPreference(this);
		// Uses the field computed in onCreate rather than building the string here like the other
		// entries.
		etpv.setKey(victoryKey);
		// A numeric keyboard with the sign flag, so negative points such as -1 can be typed but
		// decimals cannot.
		etpv.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// Seeding the text from TournamentPreferences makes the dialog open on the value it
		// reports, even before anything has been stored under this key.
		etpv.setText(TournamentPreferences.getVictoryPoints(tournamentId, this) + "");
		etpv.setTitle(R.string.pref_victory_points);
		etpv.setDialogTitle(R.string.pref_victory_points);
		etpv.setSummary(TournamentPreferences.getVictoryPoints(tournamentId, this) + "");
		etpv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				// EditTextPreference passes the dialog text as a String, so a cleared field
				// arrives as "" and takes the default branch.
				if ("".equals(newValue.toString())) {
					// The default is written through TournamentPreferences, and then summary and
					// text are set to it so the screen shows the number that was stored.
					int points = TournamentPreferences.getDefaultVictoryPoints(TournamentMatchPreferencesActivity.this);
					TournamentPreferences.setVictoryPoints(tournamentId, points);
					etpv.setSummary(points + "");
					etpv.setText(points + "");
					return false;
				} else {
					// Non-empty text, e.g. "-2", becomes the summary unparsed; the cast holds
					// because the new value is that String.
					etpv.setSummary((CharSequence) newValue);
				}
				// Returning true lets the preference store a typed value; false above keeps the
				// empty text from replacing the default written back.
				return true;
			}
		});
		pc.addPreference(etpv);
		
		// Null points
		final EditTextPreference etpn = new EditTextPreference(this);
		// The null and defeat entries repeat the victory pattern, differing only in key,
		// TournamentPreferences accessors and titles.
		etpn.setKey("tm_null_points_" + tournamentId);
		etpn.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpn.setText(TournamentPreferences.getNullPoints(tournamentId, this) + "");
		etpn.setTitle(R.string.pref_null_points);
		etpn.setDialogTitle(R.string.pref_null_points);
		// The summary is read back from the text just set, so both show the same number when the
		// screen opens.
		etpn.setSummary(etpn.getText());
		etpn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				// An empty entry is replaced by the default null points, as for victory points.
				if ("".equals(newValue.toString())) {
					int points = TournamentPreferences.getDefaultNullPoints(TournamentMatchPreferencesActivity.this);
					TournamentPreferences.setNullPoints(tournamentId, points);
					etpn.setSummary(points + "");
					etpn.setText(points + "");
					return false;
				} else {
					etpn.setSummary((CharSequence) newValue);
				}
				return true;
			}
		});
		pc.addPreference(etpn);

		// Defeat points
		final EditTextPreference etpd = new EditTextPreference(this);
		etpd.setKey("tm_defeat_points_" + tournamentId);
		etpd.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpd.setText(TournamentPreferences.getDefeatPoints(tournamentId, this) + "");
		etpd.setTitle(R.string.pref_defeat_points);
		etpd.setDialogTitle(R.string.pref_defeat_points);
		etpd.setSummary(etpd.getText());
		etpd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				// An empty entry is replaced by the default defeat points.
				if ("".equals(newValue.toString())) {
					int points = TournamentPreferences.getDefaultDefeatPoints(TournamentMatchPreferencesActivity.this);
					TournamentPreferences.setDefeatPoints(tournamentId, points);
					etpd.setSummary(points + "");
					etpd.setText(points + "");
					return false;
				} else {
					etpd.setSummary((CharSequence) newValue);
				}
				return true;
			}
		});
		pc.addPreference(etpd);

		// Second category (bonus)
		PreferenceCategory pc1 = new PreferenceCategory(this);
		pc1.setTitle(R.string.bonus);
		ps.addPreference(pc1);

		// Enable bonus box
		final CheckBoxPreference eb = new CheckBoxPreference(this);
		eb.setKey("tm_enable_bonus_" + tournamentId);
		// Starts from the stored bonus state; the listener set further down keeps both bonus
		// fields in step with it.
		eb.setChecked(TournamentPreferences.isTournamentMatchBonusEnabled(tournamentId, this));
		eb.setTitle(R.string.enable_bonus);
		pc1.addPreference(eb);

		// Offensive bonus
		final EditTextPreference etob = new EditTextPreference(this);
		etob.setKey("tm_offensive_bonus_" + tournamentId);
		// Only TYPE_CLASS_NUMBER is set, so unlike the point fields no minus sign is offered for
		// bonuses.
		etob.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_NUMBER);
		etob.setText(TournamentPreferences.getOffensiveBonus(tournamentId, this) + "");
		etob.setTitle(R.string.pref_offensive_bonus);
		etob.setDialogTitle(R.string.pref_offensive_bonus);
		etob.setSummary(etob.getText());
		// Each bonus field opens disabled unless bonus is enabled for this tournament.
		etob.setEnabled(TournamentPreferences.isTournamentMatchBonusEnabled(tournamentId, this));
		etob.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				// An empty bonus is replaced by its default and the blank is not stored.
				if ("".equals(newValue.toString())) {
					int points = TournamentPreferences.getDefaultOffensiveBonus(TournamentMatchPreferencesActivity.this);
					TournamentPreferences.setOffensiveBonus(tournamentId, points);
					etob.setSummary(points + "");
					etob.setText(points + "");
					return false;
				} else {
					etob.setSummary((CharSequence) newValue);
				}
				return true;
			}
		});
		pc1.addPreference(etob);

		// Defensive bonus
		final EditTextPreference etdb = new EditTextPreference(this);
		etdb.setKey("tm_defensive_bonus_" + tournamentId);
		etdb.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_NUMBER);
		etdb.setText(TournamentPreferences.getDefensiveBonus(tournamentId, this) + "");
		etdb.setTitle(R.string.pref_defensive_bonus);
		etdb.setDialogTitle(R.string.pref_defensive_bonus);
		etdb.setSummary(etdb.getText());
		etdb.setEnabled(TournamentPreferences.isTournamentMatchBonusEnabled(tournamentId, this));
		etdb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				if ("".equals(newValue.toString())) {
					int points = TournamentPreferences.getDefaultDefensiveBonus(TournamentMatchPreferencesActivity.this);
					TournamentPreferences.setDefensiveBonus(tournamentId, points);
					etdb.setSummary(points + "");
					etdb.setText(points + "");
					return false;
				} else {
					etdb.setSummary((CharSequence) newValue);
				}
				return true;
			}
		});
		pc1.addPreference(etdb);

		// Enable bonus box change listener
		eb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference,
											  final Object newValue) {
				// Unchecking the box immediately greys out both bonus fields, and checking it
				// makes them editable again.
				if (newValue instanceof Boolean) {
					etob.setEnabled((Boolean) newValue);
					etdb.setEnabled((Boolean) newValue);
				}
				return true;
			}
		});

		// Third category
		PreferenceCategory pc2 = new PreferenceCategory(this);
		pc2.setTitle(R.string.point_counting);
		ps.addPreference(pc2);

		final CheckBoxPreference pr = new CheckBoxPreference(this);
		// These two keys drop the tm_ prefix, e.g. pro_rata_12 and count_points_12.
		pr.setKey("pro_rata_" + tournamentId);
		pr.setChecked(TournamentPreferences.isTournamentProRataEnabled(tournamentId, this));
		pr.setTitle(R.string.pro_rata_score);
		pr.setSummary(R.string.pro_rata_score_summary);
		pc2.addPreference(pr);

		final CheckBoxPreference cp = new CheckBoxPreference(this);
		cp.setKey("count_points_" + tournamentId);
		cp.setChecked(TournamentPreferences.isTournamentCountPointEnabled(tournamentId, this));
		cp.setTitle(R.string.count_point_score);
		cp.setSummary(R.string.count_point_score_summary);
		pc2.addPreference(cp);

		// Fourth category (Informations)
		PreferenceCategory pc3 = new PreferenceCategory(this);
		pc3.setTitle(R.string.informations);
		ps.addPreference(pc3);

		final CheckBoxPreference dd = new CheckBoxPreference(this);
		// The two display options are plain checkboxes with no listener; the framework stores each
		// under its key.
		dd.setKey("tm_display_date_" + tournamentId);
		dd.setChecked(TournamentPreferences.isTournamentMatchDisplayDate(tournamentId, this));
		dd.setTitle(R.string.display_date_match);
		pc3.addPreference(dd);

		final CheckBoxPreference dh = new CheckBoxPreference(this);
		dh.setKey("tm_display_hour_" + tournamentId);
		dh.setChecked(TournamentPreferences.isTournamentMatchDisplayHour(tournamentId, this));
		dh.setTitle(R.string.display_hour_match);
		pc3.addPreference(dh);
	}
}
