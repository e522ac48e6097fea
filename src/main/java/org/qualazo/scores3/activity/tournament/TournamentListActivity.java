package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

/**
 * This activity contains the list of tournaments of a category or the list of
 * tournaments of a participant.
 * 
 * @see android.app.Activity
 */
public class TournamentListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout hosts the list fragment, which reads its category or participant id from
		// this activity's intent.
		setContentView(R.layout.tournament_list);
	}

}
