/*
 * Checks how an activity's own tournament defaults relate to the global ones. A value set in an
 * activity's settings reaches the point tournaments created in it and leaves the global default
 * alone. The global defaults are copied into an activity only when it is first saved.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.activity.EditActivity;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.activity.tournament.TournamentListPreferenceActivity;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.data.TournamentPreferences;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityDefaultsTest extends AppTest {

	/**
	 * Types the name and presses the start menu item, which saves the activity.
	 */
	private static void save(EditActivity e, String name) {
		((EditText) e.findViewById(R.id.name)).setText(name);
		shadowOf(e).clickMenuItem(R.id.menu_start);
	}

	/** Points for victory typed in an activity's settings go to its new points tournaments, not to the global default. */
	@Test
	public void activityPointsForVictoryReachItsTournaments() {
		Entity darts = new Entity("category");
		darts.setValue("name", "Darts");
		darts.save();
		// The tournament list gets the category's id and name as extras; its settings menu then
		// opens the preference screen for that category.
		Intent open = new Intent().putExtra("categoryId", darts.getId()).putExtra("categoryName", "Darts");
		TournamentListActivity list = Robolectric.buildActivity(TournamentListActivity.class, open).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		TournamentListPreferenceActivity s = next(list, TournamentListPreferenceActivity.class);

		// The preference key ends with the category id, so each activity keeps its own value.
		EditTextPreference pref = (EditTextPreference) s.findPreference("default_points_for_victory_cat_" + darts.getId());
		ListView lv = s.getListView();
		ListAdapter ad = lv.getAdapter();
		// The preference's row is found by identity in the list adapter and clicked, which opens
		// its edit dialog; 42 is then typed and confirmed.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == pref)
				lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
		pref.getEditText().setText("42");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("42", pref.getSummary().toString());

		// A point tournament created in Darts after the setting takes 42, while the global default
		// stays at the resource value.
		Entity t = Tournament.create(darts.getId(), Tournament.TYPE_POINT, "Cup", new ArrayList<Entity>(), s);
		assertEquals(42, TournamentPreferences.getPointsForVictory(t.getId(), s));
		assertEquals(s.getResources().getInteger(R.integer.default_tm_points_for_victory_dv),
				TournamentPreferences.getDefaultPointsForVictory(s));

		// A cleared field keeps the value it shows.
		PointTournamentTest.type(s, pref, "");
		assertEquals("42", pref.getSummary().toString());
		// The per-category default read back is still 42 after the field was cleared.
		assertEquals(42, TournamentPreferences.getDefaultPointsForVictory(s, darts.getId()));
	}

	/** The first save copies the global defaults into the activity's own; a later edit keeps them. */
	@Test
	public void firstSaveCopiesGlobalDefaults() {
		// The globals are 5 and 50 at the first save. Changing them to 9 and 90 afterwards and
		// then saving an edit must leave the activity's 5 and 50 in place.
		TournamentPreferences.setDefaultVictoryPoints(5);
		TournamentPreferences.setDefaultPointsForVictory(50);
		EditActivity e = Robolectric.buildActivity(EditActivity.class).setup().get();
		save(e, "Darts");
		long id = Category.fetchAll(e).get(0).getId();
		TournamentPreferences.setDefaultVictoryPoints(9);
		TournamentPreferences.setDefaultPointsForVictory(90);

		Intent edit = new Intent().putExtra(EditActivity.INTENT_KEY_ACTIVITY_ID, id);
		// Opening the editor with the activity's id makes the save an update, as the toast and the
		// new name show.
		e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
		save(e, "Darts 2");
		assertEquals(e.getString(R.string.success_update_activity), ShadowToast.getTextOfLatestToast());
		assertEquals("Darts 2", Category.findById(id).getString("name"));
		assertEquals(5, TournamentPreferences.getDefaultVictoryPoints(e, id));
		assertEquals(50, TournamentPreferences.getDefaultPointsForVictory(e, id));
	}
}
