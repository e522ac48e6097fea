/*
 * Drives the activity list and the activity editor through their menus, taps and dialogs on the
 * empty database that AppTest opens. Each test checks what is shown, what is saved and which
 * activity is started next.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.junit.Test;
import org.qualazo.scores3.activity.ActivityListActivity;
import org.qualazo.scores3.activity.EditActivity;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.tournament.NewTournamentActivity;
import org.qualazo.scores3.data.Category;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends AppTest {

	/**
	 * Saves a category with only its name set and returns it, so a test can use its id.
	 */
	private static Entity category(String name) {
		Entity c = new Entity("category");
		c.setValue("name", name);
		c.save();
		return c;
	}

	private static ActivityListActivity fromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// A fresh view for the first tile is made with the grid's adapter and its button clicked;
		// next then starts the activity that this click asked for.
		grid.getAdapter().getView(0, null, grid).findViewById(android.R.id.button1).performClick();
		return next(main, ActivityListActivity.class);
	}

	/** The list shows the activities by name; a long press deletes one with its tournaments; a tap starts a new tournament in one. */
	@Test
	public void activityList() {
		// The categories are created as darts, Chess, Bridge but expected as Bridge, Chess, darts.
		// Bridge alone owns a tournament, so deleting it shows whether its tournaments go with it.
		category("darts");
		Entity chess = category("Chess");
		Entity tournament = new Entity("tournament");
		tournament.setValue("category_id", category("Bridge").getId());
		tournament.save();
		ActivityListActivity a = fromMain();
		ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
		ListView lv = f.getListView();
		// Idling the main looper lets pending work put the rows in place before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		String names = "";
		for (int i = 0; i < lv.getChildCount(); i++)
			names += ((TextView) lv.getChildAt(i).findViewById(android.R.id.text1)).getText() + " ";
		assertEquals("Bridge Chess darts ", names);

		// The long press on row 0 (Bridge) picks the row that context item 0 then acts on; the
		// delete still waits for the confirmation dialog tagged "delete activity".
		lv.getChildAt(0).performLongClick();
		f.onContextItemSelected(new RoboMenuItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("delete activity")).getDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two of the three categories remain, and the tournament count drops from one to zero.
		assertEquals(2, Category.fetchAll(a).size());
		assertEquals(0, DataFramework.getInstance().getEntityList("tournament").size());

		// After the delete, row 0 is Chess, so the tap must start NewTournamentActivity with
		// Chess's id and close the list.
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NewTournamentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(chess.getId(), i.getLongExtra("categoryId", -1));
		assertTrue(a.isFinishing());
	}

	/** The list menu opens the editor; name, type and picked icon are saved as a new activity. */
	@Test
	public void newActivity() {
		ActivityListActivity list = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_new_activity);
		EditActivity e = next(list, EditActivity.class);
		((EditText) e.findViewById(R.id.name)).setText("Darts");
		((Spinner) e.findViewById(R.id.type)).setSelection(2);
		e.findViewById(R.id.icon_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) e.getSupportFragmentManager().findFragmentByTag("pick icon")).getDialog();
		// The icon grid sits two levels inside the dialog's custom view frame.
		GridView icons = (GridView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		// Position 3 is the index into Category.icons, hence iconIndex 3 below; spinner position 2
		// likewise becomes typeIndex 2.
		icons.performItemClick(null, 3, 3);
		shadowOf(e).clickMenuItem(R.id.menu_start);
		assertEquals(e.getString(R.string.success_add_activity), ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		// It is the only category saved, so get(0) is the new one.
		Entity c = Category.fetchAll(e).get(0);
		assertEquals("Darts", c.getString("name"));
		assertEquals(2, c.getInt("typeIndex"));
		assertEquals(3, c.getInt("iconIndex"));
	}

	/** An empty name is refused with a toast, and nothing is saved. */
	@Test
	public void emptyActivityName() {
		EditActivity e = Robolectric.buildActivity(EditActivity.class).setup().get();
		// With no name typed, the save is refused with a toast, the editor stays open and no
		// category row is written.
		shadowOf(e).clickMenuItem(R.id.menu_start);
		assertEquals(e.getString(R.string.error_activity_name_required), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertEquals(0, DataFramework.getInstance().getEntityList("category").size());
	}
}
