/*
 * Base for tournament screens: onCreate opens the database, reads the tournament id from the
 * launching intent, loads that tournament into the protected tournament field and uses its label
 * as the window title. Subclasses can use that field once super.onCreate has returned. The options
 * handler shares or exports the same tournament, then still passes the item to the superclass.
 */
package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.activity.ParticipantListFragment.ErrorSdCardDialog;
import org.qualazo.scores3.services.Database;

/**
 * Abstract activity provisioning common attributes and method for tournament
 * classes. This activity needs tournament's id to be passed as intent extra,
 * with the key {@link #EXTRA_KEY_ID_TOURNAMENT}.
 */
public abstract class TournamentActivity extends ActionBarActivity {

	public static final String EXTRA_KEY_ID_TOURNAMENT = "id_tournament";
	public static final String EXTRA_KEY_ID_EVENT = "id_event";

	protected Entity tournament;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Database.openDatabase(this);

		// -1 is the value returned when the extra is absent, so it marks a missing id.
		long tournamentId = getIntent().getLongExtra(EXTRA_KEY_ID_TOURNAMENT,
				-1);
		if (tournamentId == -1) {
			Log.d("SCORES", "no tournament ID passed");
			// Returning here skips setTitle, which would otherwise read a label from a tournament
			// that was never loaded.
			finish();
			return;
		} else {
			tournament = Tournament.findById(tournamentId);
		}
		setTitle(tournament.getString("label"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_share_tournament:
			Tournament.shareTournament(this, tournament);
			break;

		case R.id.menu_export_tournament:

			// A false result from exportCSV shows the SD card error dialog instead.
			if (!Tournament.exportCSV(this, tournament)) {
				new ErrorSdCardDialog().show(getSupportFragmentManager(),
						"error sd card");
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
