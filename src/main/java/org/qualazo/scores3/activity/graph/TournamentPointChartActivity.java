/*
 * Charts each participant's running point total per turn for one tournament, chosen by the
 * id_tournament intent extra. onCreate loads the tournament and its participants' scores, closing
 * with a toast when there is nothing to plot. The base class calls updateGraph once its page is
 * ready, and it turns each score list into [turn, cumulative total] pairs, with participant names
 * as series labels in the same order. The share item sends a capture of the drawn chart.
 */
package org.qualazo.scores3.activity.graph;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.util.Collection;
import java.util.Collections;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.data.TournamentPreferences;
import org.json.JSONArray;

public class TournamentPointChartActivity extends AbstractChartActivity {
	
	public static final String EXTRA_KEY_ID_TOURNAMENT = "id_tournament";
	
	protected Entity tournament;
	private Collection<Tournament.ParticipantScores> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A result of -1 means the extra was not passed.
		long idTournament = getIntent().getLongExtra(EXTRA_KEY_ID_TOURNAMENT, -1);
		if (idTournament == -1) {
			Log.d("SCORES", "no tournament ID passed");
			finish();
			return;
		}
		else {
			tournament = Tournament.findById(idTournament);
			setTitle(tournament.getString("label"));
		}
		
		list = Tournament.getParticipantsScoresMap(this, tournament.getId()).values();
		
		if (list.size() == 0) {
			Toast.makeText(this, R.string.no_data_for_graph, Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			// Only the first participant's score list is checked for emptiness.
			if (list.iterator().next().scores.size() == 0) {
				Toast.makeText(this, R.string.no_data_for_graph, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	protected void updateGraph() {
		// The page can finish loading after onCreate has closed the activity for lack of data.
		if (isFinishing())
			return;
		JSONArray data = new JSONArray();
		JSONArray series = new JSONArray();
		JSONArray ticks = new JSONArray();

		ticks.put(0);
		
		JSONArray participantPoints;		
		
		int i = 0;
		int currentScore = 0;
		for (Tournament.ParticipantScores p: list) {
			// With the DESC turn sort, the list is reversed in place before the running total is
			// built from it.
			if(TournamentPreferences.getTurnSort(tournament.getId(), this)
					.equals("DESC")) {
				Collections.reverse(p.scores);
			}
			participantPoints = new JSONArray();
			i = 0;
			currentScore = 0;
			// Example: scores 3, 5, -2 give the points [1,3], [2,8], [3,6].
			for (Integer score : p.scores) {
				i++;
				currentScore += score;
				JSONArray scoreArray = new JSONArray();
				scoreArray.put(i);
				scoreArray.put(currentScore);
				participantPoints.put(scoreArray);
			}
			data.put(participantPoints);
			series.put(p.participant.getString("name"));
		}
		
		// The turn count comes from the first participant, so the axis fits the others only if
		// every list has as many scores. After the leading ticks come 1 to nbScores and then
		// nbScores+1.
		int nbScores = list.iterator().next().scores.size();
		
		ticks.put(0);
		for (i=0; i<nbScores; i++) {
			ticks.put(i+1);
		}
		ticks.put(nbScores+1);

		super.updateGraph(data, series, ticks);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share_chart:
			// capturePicture takes a snapshot of what the WebView currently shows.
			Tournament.shareTournamentGraph(this, tournament, webView.capturePicture());
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
