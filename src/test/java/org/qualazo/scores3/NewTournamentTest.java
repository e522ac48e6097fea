/*
 * Robolectric tests of the new-tournament form. Setup saves one category with a typeIndex and two
 * enabled participants. open() reaches the form by tapping the first row of the activity list.
 * Each test then sets or clears the label, toggles participant rows and presses the start menu
 * item. The first test expects a toast, a TYPE_VERSUS tournament holding both participants, the
 * versus screen opening and the form finishing. The second test expects a toast for each missing
 * input and no stored tournament.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.activity.ActivityListActivity;
import org.qualazo.scores3.activity.tournament.NewTournamentActivity;
import org.qualazo.scores3.activity.tournament.TournamentVersusActivity;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewTournamentTest extends AppTest {

	private Entity ann, bob;

	@Before
	public void data() {
		Entity darts = TournamentListTest.category("Darts");
		// The value is set before save() so that the stored row already carries it when the form
		// reads the category.
		darts.setValue("typeIndex", 2);
		darts.save();
		ann = TournamentListTest.participant("Ann");
		bob = TournamentListTest.participant("Bob");
	}

	/** Job 14: a tap on the activity opens the form with its type and "name [date]"; start creates and opens the tournament. */
	@Test
	public void createsTheTournamentOfTheCheckedParticipantsAndOpensIt() {
		NewTournamentActivity form = open();
		EditText label = (EditText) form.findViewById(R.id.EditTextLabel);
		// The expected default label is the category name followed by today's date in the form's
		// own short date format, wrapped in brackets.
		assertEquals("Darts [" + DateFormat.getDateFormat(form).format(new Date()) + "]", label.getText().toString());
		ListView list = (ListView) form.findViewById(android.R.id.list);
		// Each click passes the participant's entity id as the row id; rows 0 and 1 check the two
		// saved participants.
		list.performItemClick(null, 0, ann.getId());
		list.performItemClick(null, 1, bob.getId());
		shadowOf(form).clickMenuItem(R.id.menu_start);

		assertEquals("Tournament created.", ShadowToast.getTextOfLatestToast());
		Intent opened = shadowOf(form).getNextStartedActivity();
		assertEquals(TournamentVersusActivity.class.getName(), opened.getComponent().getClassName());
		Entity tournament = Tournament.findById(opened.getLongExtra("id_tournament", -1));
		assertEquals(Tournament.TYPE_VERSUS, tournament.getString("type"));
		assertEquals(label.getText().toString(), tournament.getString("label"));
		// Both checked participants must be linked to the new tournament, in this order.
		assertEquals("[Ann, Bob]", Tournament.getParticipants(tournament.getId()).toString());
		assertTrue(form.isFinishing());
	}

	/** An empty label and no checked participant (one checked then unchecked) each show their toast; nothing is made. */
	@Test
	public void emptyLabelAndNoParticipantAreRefused() {
		NewTournamentActivity form = open();
		((EditText) form.findViewById(R.id.EditTextLabel)).setText("");
		ListView list = (ListView) form.findViewById(android.R.id.list);
		list.performItemClick(null, 0, ann.getId());
		// A second click on the same row unchecks it, so the form sees no checked participant even
		// though the list was used.
		list.performItemClick(null, 0, ann.getId());
		shadowOf(form).clickMenuItem(R.id.menu_start);

		assertTrue(ShadowToast.showedToast("A name is required."));
		assertTrue(ShadowToast.showedToast("Select at least one participant."));
		// Both refusals happen in one start press, and neither may save a tournament row.
		assertEquals(0, DataFramework.getInstance().getEntityList("tournament").size());
		assertFalse(form.isFinishing());
		// Without an activity to start the tournament in, the form closes.
		assertTrue(Robolectric.buildActivity(NewTournamentActivity.class).create().get().isFinishing());
	}

	/**
	 * Builds the activity list and idles the main looper so that its rows exist. It taps position
	 * 0 with that row's own item id and returns the activity started by the tap, checked to be the
	 * form.
	 */
	private NewTournamentActivity open() {
		ActivityListActivity activities = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		TournamentListTest.idle();
		ListView list = (ListView) activities.findViewById(android.R.id.list);
		// Position 0 is expected to be the category saved in setup, as the label assertion in the
		// first test confirms.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		return next(activities, NewTournamentActivity.class);
	}
}
