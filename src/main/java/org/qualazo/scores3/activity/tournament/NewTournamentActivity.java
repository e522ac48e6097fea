/*
 * Shows the new-tournament layout, asking for the indeterminate progress window feature before
 * setContentView as Android requires; any exception from enabling the progress bar is ignored.
 */
package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import org.qualazo.scores3.R;

public class NewTournamentActivity extends ActionBarActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.new_tournament);
	
		try{
			setSupportProgressBarIndeterminate(true);
		}
		catch(Exception e){
			//nothing to do
		}
	}	
}
