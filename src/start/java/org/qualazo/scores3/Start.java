/*
 * Launches the app under Robolectric as a launcher would, then reports what its first screen
 * shows. It resolves the package's launch intent, builds and sets up that activity, prints each
 * home grid tile's label (with its count only when the count is visible), and draws the whole
 * window into target/home.png. Native graphics mode makes the drawing produce real pixels.
 */
package org.qualazo.scores3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.contacts.StubContactsProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric. It starts the launcher activity that the
 * manifest declares, prints the home tiles and writes target/home.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The contacts authority gets a stub provider before any activity starts, so the app's
		// queries there find one.
		Robolectric.setupContentProvider(StubContactsProvider.class, "com.android.contacts");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.qualazo.scores3");
		// The launcher class is known here only by name, hence the unchecked cast.
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(
				launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			TextView count = (TextView) tile.findViewById(android.R.id.text2);
			System.out.println("tile: " + ((TextView) tile.findViewById(android.R.id.text1)).getText()
					+ (count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : ""));
		}
		// The bitmap takes the decor view's laid-out size, and the PNG is written at quality 100.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/home.png");
	}
}
