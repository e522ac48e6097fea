/*
 * A list row view that inflates the multiple-choice participant item layout into itself and
 * implements Checkable by passing all checked state to that layout's CheckedTextView, so checking
 * the row checks its text.
 */
package org.qualazo.scores3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.qualazo.scores3.R;

/**
 * Class CheckedParticipant manages a Checkable participant list item.
 */
public class CheckedParticipant extends LinearLayout implements Checkable {

	/**
	 * Both fields are set only by initView from the inflated layout, and stay null if it lacks
	 * those ids.
	 */
	public CheckedTextView text;
	public ImageView icon;

	public CheckedParticipant(Context context) {
		super(context);
		initView(context);
	}

	public CheckedParticipant(Context context, AttributeSet attributes) {
		super(context, attributes);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added to fill this layout.
		View v = inflater.inflate(R.layout.participant_list_item_multiple_choice, null);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// These lookups must follow addView, since findViewById searches only this view and its
		// attached children.
		text = (CheckedTextView) findViewById(android.R.id.text1);
		icon = (ImageView) findViewById(android.R.id.icon1);
	}

	@Override
	public boolean isChecked() {
		// No flag is stored here, so isChecked, setChecked and toggle all read and change the text
		// view's one state.
		return text.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		text.setChecked(checked);
	}

	@Override
	public void toggle() {
		text.toggle();
	}

}
