/*
 * Activity that only sets the about layout as its content view on creation and adds no behaviour
 * of its own.
 */
package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);		
	}
}
