/*
 * Checks the home grid of Main and the dialog offered when no participant exists. The grid has a
 * new tournament tile, a participants tile counting only enabled participants, and one tile per
 * activity with tournaments. assertTile reads a tile's label and its counter, and treats a hidden
 * counter as no count.
 */
package org.qualazo.scores3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

	/** Home shows the new tournament tile, the enabled-participant count and one tile per activity with tournaments. */
	@Test
	public void tilesCountParticipantsAndTournaments() {
		Participant.getCreateParticipantId("Ann");
		Entity bob = Participant.find(Participant.getCreateParticipantId("Bob"));
		// Bob is disabled, so only Ann is counted and joins the tournaments.
		bob.setValue("enabled", 0);
		bob.save();
		ArrayList<Entity> players = Participant.fetchAllEnabled();
		long chess = category("Chess", 5);
		// Golf has no tournament and must get no tile.
		category("Golf", 12);
		Tournament.create(chess, Tournament.TYPE_POINT, "Cup", players, RuntimeEnvironment.getApplication());
		Tournament.create(chess, Tournament.TYPE_MATCH, "League", players, RuntimeEnvironment.getApplication());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The three tiles are new tournament, participants and Chess.
		assertEquals(3, grid.getChildCount());
		assertTile(grid.getChildAt(0), "New tournament", null);
		assertTile(grid.getChildAt(1), "Participants", "1");
		assertTile(grid.getChildAt(2), "Chess", "2");
		// Participants exist, so no create-participants dialog has been added.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("create Participants"));
	}

	/** With no participant, a dialog offers to create some; create opens the participant list. */
	@Test
	public void noParticipantOffersToCreate() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With no participant stored, Main adds the dialog, and idling the looper lets it appear
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("create Participants");
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting starts the participant list screen, which next() expects to find.
		next(main, ParticipantListActivity.class);
	}

	private static long category(String name, int icon) {
		Entity category = new Entity("category");
		category.setValue("name", name);
		category.setValue("typeIndex", 0);
		category.setValue("iconIndex", icon);
		category.save();
		return category.getId();
	}

	private static void assertTile(View tile, String label, String count) {
		assertEquals(label, ((TextView) tile.findViewById(android.R.id.text1)).getText().toString());
		TextView counter = (TextView) tile.findViewById(android.R.id.text2);
		// A counter that is not VISIBLE counts as null, so tiles without a count are checked
		// against null.
		assertEquals(count, counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : null);
	}
}
