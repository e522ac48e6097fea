/*
 * Shows the tournament_point layout in an action-bar activity and has no logic beyond setting that
 * content view.
 */
package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

public class TournamentPointActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournament_point);
	}
}
