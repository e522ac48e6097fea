/*
 * Opens About from the main menu and checks its list. It has five rows, and the second row shows
 * the version. The first row starts a VIEW intent for the address it displays, and the second row
 * opens the change log dialog.
 */
package org.qualazo.scores3.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.AboutActivity;
import org.qualazo.scores3.activity.Main;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

	/** About lists five rows with the manifest's version; the blog row opens the blog, the version row the change log. */
	@Test
	public void rowsVersionAndChangeLog() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = next(main, AboutActivity.class);
		ListView list = (ListView) about.findViewById(android.R.id.list);
		// populateItems lays out the adapter's rows so that getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals(5, list.getChildCount());
		// The second row's subtitle carries the version, 3.0 here.
		assertEquals("3.0", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent blog = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString(),
				blog.getDataString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The dialog fragment is added through the main looper, so the looper is idled before the
		// tag lookup.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment changeLog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("change log");
		assertEquals(about.getString(R.string.changelog_detail),
				shadowOf((AlertDialog) changeLog.getDialog()).getMessage().toString());
	}
}
