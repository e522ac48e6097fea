/*
 * Tests that a participant's detail screen, reached from the Home grid through the participant
 * list, shows the name, the mail and a sectioned list. The list has an activities header with one
 * row per category (average ranking and total points), then a tournaments header with one row per
 * tournament (ranking and points). turn() builds a point tournament with one played event between
 * two participants. Two such tournaments give the second participant rankings 1 and 2 and points 7
 * and 5, so the expected average ranking is 1.5 and the total is 12. Taps on a category row or a
 * tournament row must open the tournament list or the point screen with the right extras.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.ParticipantDetailActivity;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.activity.tournament.TournamentListActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointActivity;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ParticipantDetailTest extends AppTest {

	/**
	 * Creates a TYPE_POINT tournament with exactly a and b, adds one event and records one result
	 * for each with a null second argument. It returns the tournament id so that a caller can
	 * match it against a started intent.
	 */
	private static long turn(long category, String label, Entity a, int aScore, Entity b, int bScore) {
		Entity t = Tournament.create(category, Tournament.TYPE_POINT, label,
				new ArrayList<Entity>(Arrays.asList(a, b)), RuntimeEnvironment.getApplication());
		long e = Event.createEvent(t.getId());
		Tournament.addResult(e, a.getId(), null, aScore);
		Tournament.addResult(e, b.getId(), null, bScore);
		return t.getId();
	}

	/** Bob's details: the activity's average ranking and points, each tournament's ranking and points, by name; taps open them. */
	@Test
	public void detailsPerActivityAndTournament() {
		// The participants are built inline with the same name and enabled fields the shared
		// helper sets.
		Entity ann = new Entity("participant"), bob = new Entity("participant");
		ann.setValue("name", "Ann");
		bob.setValue("name", "Bob");
		for (Entity p : new Entity[] { ann, bob }) {
			p.setValue("enabled", 1);
			p.save();
		}
		// The mail is set after save() because it is keyed by the participant's id.
		Participant.setMail(bob.getId(), "bob@mail.org");
		Entity darts = new Entity("category");
		darts.setValue("name", "Darts");
		darts.save();
		// Cup 2 is created first: 7 against 1 ranks Bob first. Cup 1 has 5 against 10, which ranks
		// him second. The average is (1 + 2) / 2 = 1.5 and the points total 7 + 5 = 12.
		long cup2 = turn(darts.getId(), "Cup 2", ann, 1, bob, 7);
		turn(darts.getId(), "Cup 1", ann, 10, bob, 5);

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The tile at grid position 1 is expected to open the participant list through its
		// button1.
		grid.getAdapter().getView(1, null, grid).findViewById(android.R.id.button1).performClick();
		ParticipantListActivity list = next(main, ParticipantListActivity.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Position 1 is expected to be the second saved participant, as the name assertion below
		// confirms.
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		ParticipantDetailActivity d = next(list, ParticipantDetailActivity.class);

		assertEquals("Bob", ((TextView) d.findViewById(R.id.name)).getText().toString());
		assertEquals("bob@mail.org", ((TextView) d.findViewById(R.id.mail)).getText().toString());
		lv = ((ListFragment) d.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
		ListAdapter ad = lv.getAdapter();
		String rows = "";
		// Rows of view type 0 are headers read from header_title; other rows are read as "text1:
		// text2". Every row ends with "|" so that the whole list compares as one string.
		for (int i = 0; i < ad.getCount(); i++)
			rows += ad.getItemViewType(i) == 0 ? ((TextView) ad.getView(i, null, lv).findViewById(R.id.header_title)).getText() + "|"
					: ((TextView) ad.getView(i, null, lv).findViewById(android.R.id.text1)).getText() + ": "
					+ ((TextView) ad.getView(i, null, lv).findViewById(android.R.id.text2)).getText() + "|";
		// Both labels end in " : " because each row's second line is built as label, " : ", value,
		// with rank and points separated by a newline.
		String points = d.getString(R.string.points) + " : ", rank = d.getString(R.string.ranking_csv_export) + " : ";
		assertTrue(rows, rows.startsWith(d.getString(R.string.activities) + "|Darts: "
				+ d.getString(R.string.average_ranking) + " : 1.5\n" + points + "12|" + d.getString(R.string.tournaments) + "|"));
		// Cup 1 is listed before Cup 2 although it was created second, so the rows follow the
		// label order, not the creation order.
		assertTrue(rows, rows.endsWith("|Cup 1: " + rank + "2\n" + points + "5|Cup 2: " + rank + "1\n" + points + "7|"));

		// Position 1 is the Darts row, right after the activities header at 0.
		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(TournamentListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(darts.getId(), i.getLongExtra("categoryId", -1));
		assertEquals("Darts", i.getStringExtra("categoryName"));
		// Position 4 is Cup 2: 0 is the activities header, 1 Darts, 2 the tournaments header, 3
		// Cup 1 and 4 Cup 2.
		lv.performItemClick(null, 4, 4);
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(TournamentPointActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(cup2, i.getLongExtra("id_tournament", -1));
	}
}
