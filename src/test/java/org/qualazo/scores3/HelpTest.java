/*
 * Checks the help screen opened from the edit screen. Its title and pagination dots must follow
 * the type chosen in the spinner, and a synthetic horizontal drag on the switcher must move back
 * one page.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.qualazo.scores3.activity.EditActivity;
import org.qualazo.scores3.activity.help.Help;
import org.qualazo.scores3.widget.RealViewSwitcher;
import org.robolectric.Robolectric;

public class HelpTest extends AppTest {

	/**
	 * Builds one character per pagination image: "o" if its drawable was created from the
	 * selected-page resource, "." otherwise, so a selected third page of three gives "..o".
	 */
	private static String dots(Help h) {
		LinearLayout ll = (LinearLayout) h.findViewById(R.id.pagination);
		String s = "";
		for (int i = 0; i < ll.getChildCount(); i++)
			s += shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId()
					== R.drawable.flipper_page_selected ? "o" : ".";
		return s;
	}

	/** The help button opens the chosen type's page with its dot; a swipe right shows the previous type. */
	@Test
	public void helpPagesFollowTypeAndSwipe() {
		EditActivity e = Robolectric.buildActivity(EditActivity.class).setup().get();
		((Spinner) e.findViewById(R.id.type)).setSelection(2);
		e.findViewById(R.id.help_button).performClick();
		Help h = next(e, Help.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(h.getString(R.string.versus_tournament), h.getTitle().toString());
		assertEquals("..o", dots(h));
		RealViewSwitcher sw = (RealViewSwitcher) h.findViewById(R.id.switcher);
		// Page index 2 is shown, so the switcher is scrolled by two page widths.
		assertEquals(2 * sw.getWidth(), sw.getScrollX());

		float y = sw.getHeight() / 2;
		// Five events 10 ms apart at mid-height: down at x=10, moves at 60, 110 and 160, and up at
		// 210. This 200-pixel rightward drag is expected to show page 1 (".o.").
		for (int i = 0; i < 5; i++)
			sw.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + 50 * i, y, 0));
		assertEquals(h.getString(R.string.matches_tournament), h.getTitle().toString());
		assertEquals(".o.", dots(h));
	}
}
