package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.dataframework.DataFramework;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: each runs in Robolectric on a new, empty database of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Opens the app's database as its activities do, so a test can make its data first. */
	@Before
	public void openDatabase() {
		DataFramework.getInstance().open(RuntimeEnvironment.getApplication(), "org.qualazo.scores3");
	}

	/** Starts, as the user's tap does, the activity that the last intent started by from names. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
