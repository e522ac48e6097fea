/*
 * Shows the participant_detail layout and does nothing else; all of its content comes from that
 * layout.
 */
package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

public class ParticipantDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participant_detail);
	}

}
