/*
 * Shows the participant import list layout; the activity does nothing beyond inflating that
 * layout.
 */
package org.qualazo.scores3.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.qualazo.scores3.R;

public class ImportParticipants extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_participants_list);
	}

}
