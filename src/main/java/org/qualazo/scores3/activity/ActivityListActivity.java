package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

/**
 * Activity displaying the list of all activities
 */
public class ActivityListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds ActivityListFragment, which does all the work.
		this.setContentView(R.layout.activity_list);
	}

}
