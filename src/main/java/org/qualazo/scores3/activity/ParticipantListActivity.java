/*
 * Shows the participant list screen; onCreate only inflates the participant_list layout, which
 * provides everything displayed.
 */
package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

/**
 * Activity displaying the list of all participants
 */
public class ParticipantListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class must set up the activity before setContentView runs.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.participant_list);
	}

}
