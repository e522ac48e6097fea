/*
 * Lets the user choose which tournament participants play on each of two teams, enter both scores,
 * and record the result as a new event or over an existing one. onCreate loads the participants;
 * with an id_event extra it also loads that match, fills the scores and maps the match's members
 * onto participant entities to preselect teams. buildParticipantsViews shows one row per
 * participant with a team-1 and a team-2 toggle whose handlers keep team1 and team2 disjoint. The
 * menu item calls recordMatch, which validates, parses the scores and writes the results. Team
 * membership survives recreation as boolean arrays indexed by participant position.
 */
package org.qualazo.scores3.activity.tournament;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.data.TournamentPreferences;

public class TournamentNewMatchActivity extends TournamentActivity {
	
	/**
	 * Loaded in onCreate; its order is the index order used by the saved boolean arrays.
	 */
	private ArrayList<Entity> participants;
	
	/**
	 * Holds instances taken from participants, so contains() and remove() match them by identity.
	 */
	private ArrayList<Entity> team1 = new ArrayList<Entity>();
	
	private ArrayList<Entity> team2 = new ArrayList<Entity>();
	
	private TableLayout tl;
	
	private EditText score1;
	
	private EditText score2;
	
	/**
	 * -1 while the match is new; recordMatch replaces it with the created event's id.
	 */
	private long idEvent;
	
	private Match match;
		
	/**
	 * Resolved once in onCreate and used for text and shadow colours of the team toggles.
	 */
	private int WHITE;
	
	private int BLACK;
	
	private int GRAY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_match);
		
		WHITE = getResources().getColor(android.R.color.white);
		BLACK = getResources().getColor(android.R.color.black);
		GRAY = Color.parseColor("#FFAAAAAA");
		
		setTitle(R.string.new_match);
		
		participants = Tournament.getParticipants(tournament.getId());
		
		idEvent = getIntent().getLongExtra("id_event", -1);
		
		tl = (TableLayout) findViewById(R.id.table_participants);
				
		score1 = (EditText) findViewById(R.id.score1);
		score2 = (EditText) findViewById(R.id.score2);
		
		if (idEvent != -1) {			
			match = Match.find(idEvent);
			
			// Scores are prefilled only when the match label differs from this string; otherwise
			// both fields stay blank.
			if (!"--label for generated match--".equals(match.label)) {
				score1.setText(match.result1+"");
				score2.setText(match.result2+"");
			}			
			
			setTitle(R.string.match_modification);
			
			// Each member's forced id is matched to the participant with the same id, so the team
			// lists hold the instances that the rows are built from.
			for (Entity member : match.team1) {
				for (Entity part : participants) {
					if (part.getId() == member.getForceId()) {
						team1.add(part);
					}
				}
			}
			
			for (Entity member : match.team2) {
				for (Entity part : participants) {
					if (part.getId() == member.getForceId()) {
						team2.add(part);
					}
				}
			}
		}
		
		buildParticipantsViews();
	}
	
	/**
	 * Shows the second toggle as chosen (pressed background, white text, black shadow) and the
	 * first as unchosen (gray text, white shadow).
	 */
	private void selectTeam2(TextView tv1, TextView tv2) {
		tv1.setBackgroundResource(R.drawable.button_team_normal);
		tv1.setTextColor(GRAY);
		tv1.setShadowLayer(1, 1, 1, WHITE);

		tv2.setBackgroundResource(R.drawable.button_pressed);
		tv2.setTextColor(WHITE);
		tv2.setShadowLayer(1, 1, 1, BLACK);		
	}
		
	private void selectTeam1(TextView tv1, TextView tv2) {
		tv2.setBackgroundResource(R.drawable.button_team_normal);
		tv2.setTextColor(GRAY);
		tv2.setShadowLayer(1, 1, 1, WHITE);
		
		tv1.setBackgroundResource(R.drawable.button_pressed);
		tv1.setTextColor(WHITE);
		tv1.setShadowLayer(1, 1, 1, BLACK);
	}
	
	/**
	 * Both toggles get the unchosen look, for a participant in neither team.
	 */
	private void selectNoTeam(TextView tv1, TextView tv2) {
		tv2.setBackgroundResource(R.drawable.button_team_normal);
		tv2.setTextColor(GRAY);
		tv2.setShadowLayer(1, 1, 1, WHITE);
		
		tv1.setBackgroundResource(R.drawable.button_team_normal);
		tv1.setTextColor(GRAY);
		tv1.setShadowLayer(1, 1, 1, WHITE);
	}
			
	/**
	 * One inflated row per participant; the listeners capture that row's participant and both
	 * TextViews.
	 */
	protected void buildParticipantsViews() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		for (final Entity participant : participants) {			
			View row = mInflater.inflate(R.layout.match_team_chooser_row, null);
			final TextView team1Name = (TextView) row.findViewById(R.id.name_team_1);
			final TextView team2Name = (TextView) row.findViewById(R.id.name_team_2);
			
			team1Name.setText(participant.getString("name"));
			team2Name.setText(participant.getString("name"));
			
			// The row's initial look follows the current team lists, which are filled in edit mode
			// or after a restore.
			if (team1.contains(participant)) {
				selectTeam1(team1Name, team2Name);
			} else if (team2.contains(participant)) {
				selectTeam2(team1Name, team2Name);
			} else {
				selectNoTeam(team1Name, team2Name);
			}			
				  
			team1Name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a name that is not in team 1 moves it out of team2 into team1;
					// clicking it again leaves it in no team.
					if (!team1.contains(participant)) {
						selectTeam1(team1Name, team2Name);
						
						team2.remove(participant);
						team1.add(participant);
					} else {
						selectNoTeam(team1Name, team2Name);
						
						team1.remove(participant);
						team2.remove(participant);
					}
				}
			});

			team2Name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!team2.contains(participant)) {
						selectTeam2(team1Name, team2Name);
						
						team1.remove(participant);
						team2.add(participant);
					} else {
						selectNoTeam(team1Name, team2Name);
						
						team1.remove(participant);
						team2.remove(participant);
					}
				}
			});
			
			tl.addView(row);
		}
	}
	
	/**
	 * Does nothing but show the validation toast when a team is empty; otherwise the activity
	 * finishes once the results are written.
	 */
	protected void recordMatch() {
	
		if (matchIsValid()) {
			int result1 = getResult(score1);
			int result2 = getResult(score2);		
			
			// A new match gets a fresh event; an existing one keeps its id, and emptyEventResults
			// and deleteGeneratedTag are called on it before the results are added again.
			if (idEvent == -1) {
				idEvent = Event.createEvent(tournament.getId(), "");
			} else {
				Event.emptyEventResults(idEvent);
				Event.deleteGeneratedTag(idEvent);
			}
			
			// Ajout des scores aux locaux
			Tournament.addResults(idEvent, team1, "team1", result1);
			
			// idem aux visiteurs
			Tournament.addResults(idEvent, team2, "team2", result2);
			
			// Set games date
			TournamentPreferences.setMatchDate(idEvent, this);
			TournamentPreferences.setMatchHour(idEvent, this);
			
			finish();
		}
	}
	
	/**
	 * Requires at least one participant per team; the scores are not checked here.
	 */
	public boolean matchIsValid() {
		boolean result = true;
		
		if (team1.size() == 0 || team2.size() == 0) {
			Toast.makeText(this, R.string.error_one_participant_per_team_required, Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
		
	/**
	 * Empty or unparsable text, including values beyond int range, yields 0 and resets the field
	 * to "0"; "12" yields 12.
	 */
	private int getResult(EditText score) {
		int result = 0;
		
		try {
			result = Integer.parseInt(score.getText().toString());
		} catch (NumberFormatException e) {
			score.setText("0");
		}
		
		return result;
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        
        boolean[] bteam1 = new boolean[participants.size()];
        
        // Example: participants [A, B, C] with team1 = {B} saves [false, true, false].
        for (int i = 0; i < participants.size(); i++) {
        	if (team1.contains(participants.get(i))) {
        		bteam1[i] = true;
        	} else {
        		bteam1[i] = false;
        	}
        }
        
        outState.putBooleanArray("team1", bteam1);
        
        boolean[] bteam2 = new boolean[participants.size()];
        
        for (int i = 0; i < participants.size(); i++) {
        	if (team2.contains(participants.get(i))) {
        		bteam2[i] = true;
        	} else {
        		bteam2[i] = false;
        	}
        }
        
        outState.putBooleanArray("team2", bteam2);
        
        outState.putLong("id_event", idEvent);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        
        boolean[] bteam1 = savedInstanceState.getBooleanArray("team1");

        team1.clear();
        
        // Assumes participants has the same size and order as when saved; it runs after onCreate,
        // so it replaces any teams preselected from the match.
        for (int i = 0; i < participants.size(); i++) {
        	if (bteam1[i] == true) {
        		team1.add(participants.get(i));
        	}
        }
        
        boolean[] bteam2 = savedInstanceState.getBooleanArray("team2");

        team2.clear();
        
        for (int i = 0; i < participants.size(); i++) {
        	if (bteam2[i] == true) {
        		team2.add(participants.get(i));
        	}
        }
        
        savedInstanceState.getLong("id_event", -1);
        // The rows were built in onCreate from the teams before this restore.
        tl.removeAllViews();
        buildParticipantsViews();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_match, menu);
		
		// In edit mode the first menu item is retitled to modify.
		if (idEvent != -1) {
			menu.getItem(0).setTitle(R.string.modify);
		}
		
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	    	// Recording finishes the activity only when validation passes; the item still reaches
	    	// super either way.
	    	case R.id.menu_new_match:
	    		recordMatch();
	    		break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
}
