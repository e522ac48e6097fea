package org.qualazo.scores3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A ScrollView whose size can be changed from code.
 */
public class ScrollView extends android.widget.ScrollView {

	public ScrollView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	/**
	 * Resize the view by changing its layout params.
	 *
	 * @param width new width in pixels
	 * @param height new height in pixels
	 */
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}
}
