/*
 * Drives the settings screen opened from the main menu the way a user does, tapping rows, typing
 * in edit dialogs and picking list items. It checks both the stored TournamentPreferences defaults
 * and the summary shown under each row. openSettings runs before every test, so settings holds a
 * fresh PreferencesActivity each time. Each helper idles the main looper after acting, so dialogs
 * and summaries are updated before the next check.
 */
package org.qualazo.scores3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.PreferencesActivity;
import org.qualazo.scores3.data.TournamentPreferences;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

	private PreferencesActivity settings;

	@Before
	public void openSettings() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		settings = next(main, PreferencesActivity.class);
	}

	/** A typed victory points value is stored as the global default and shown as the summary; an emptied one keeps it. */
	@Test
	public void editDefaultVictoryPoints() {
		assertEquals("3", summary("default_tm_victory_points"));
		type("default_tm_victory_points", "5");
		// The typed text becomes the global default that TournamentPreferences reads.
		assertEquals(5, TournamentPreferences.getDefaultVictoryPoints(settings));
		assertEquals("5", summary("default_tm_victory_points"));
		// An emptied entry is not stored, so both the value and the summary stay at 5.
		type("default_tm_victory_points", "");
		assertEquals(5, TournamentPreferences.getDefaultVictoryPoints(settings));
		assertEquals("5", summary("default_tm_victory_points"));
	}

	/** Summaries follow values: an empty entry shows the stored value again, a list choice its label. */
	@Test
	public void summariesFollowValues() {
		assertEquals("100", summary("default_points_for_victory"));
		// Here too the empty text leaves 100 as both summary and value.
		type("default_points_for_victory", "");
		assertEquals("100", summary("default_points_for_victory"));
		assertEquals(100, TournamentPreferences.getDefaultPointsForVictory(settings));
		assertEquals(settings.getString(R.string.point_ranking_type_greater), summary("default_tm_ranking_type"));
		// Row 1 of the ranking type list is lower, so its label becomes the summary and lower the
		// stored value.
		open("default_tm_ranking_type");
		((AlertDialog) dialog("default_tm_ranking_type")).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(settings.getString(R.string.point_ranking_type_lower), summary("default_tm_ranking_type"));
		assertEquals("lower", TournamentPreferences.getDefaultRankingType(settings));
	}

	/** Menu reset puts the resource defaults back, on the stored values and on the new screen. */
	@Test
	public void resetRestoresResourceDefaults() {
		type("default_tm_victory_points", "7");
		TournamentPreferences.setDefaultRankingType("goal");
		// Tapping the check box row ticks it, as the next check shows.
		open("default_tm_enable_bonus");
		assertEquals(true, ((CheckBoxPreference) settings.findPreference("default_tm_enable_bonus")).isChecked());
		Preference before = settings.findPreference("default_tm_victory_points");
		shadowOf(settings).clickMenuItem(R.id.menu_reset);
		// Reset rebuilds the screen, so the preference found afterwards is a different object.
		assertNotSame(before, settings.findPreference("default_tm_victory_points"));
		assertEquals(3, TournamentPreferences.getDefaultVictoryPoints(settings));
		assertEquals("greater", TournamentPreferences.getDefaultRankingType(settings));
		// All three changed values go back to their resource defaults of 3, greater and no bonus,
		// and the rebuilt screen shows them.
		assertFalse(TournamentPreferences.isTournamentMatchDefaultBonusEnabled(settings));
		assertFalse(((CheckBoxPreference) settings.findPreference("default_tm_enable_bonus")).isChecked());
		assertEquals("3", summary("default_tm_victory_points"));
		assertEquals(settings.getString(R.string.point_ranking_type_greater), summary("default_tm_ranking_type"));
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	private android.app.Dialog dialog(String key) {
		return ((DialogPreference) settings.findPreference(key)).getDialog();
	}

	/** Taps the preference's row, as the user does. */
	@SuppressWarnings("deprecation")
	private void open(String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		// Rows are matched by identity with the preference object, so a key with no row is not
		// clicked at all.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == settings.findPreference(key))
				screen.onItemClick(null, null, i, i);
		idle();
	}

	/**
	 * Opens the edit dialog, replaces its text and presses the positive button, as a user typing a
	 * value would.
	 */
	private void type(String key, String text) {
		open(key);
		((EditTextPreference) settings.findPreference(key)).getEditText().setText(text);
		((AlertDialog) dialog(key)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
