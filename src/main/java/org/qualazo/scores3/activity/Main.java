/*
 * Home screen that shows categories in a grid through MainAdapter and opens the settings and about
 * screens from its menu. onCreate opens the database before building the adapter. When no
 * participant exists yet, it offers a dialog whose Create button opens the participant list.
 * onResume refreshes the adapter's categories, so changes made in other screens show up on return.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.MainAdapter;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.services.Database;

	public class Main extends ActionBarActivity {

		private MainAdapter adapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grid);

			Database.openDatabase(this);
			GridView gridView = (GridView) findViewById(R.id.gridview);
			adapter = new MainAdapter(this);
			
			gridView.setAdapter(adapter);
			// Checked only when the activity is created, not in onResume, so coming back from
			// another screen never brings the prompt up again.
			int count = Participant.getParticipantCount();
			if (count == 0) {
				DialogFragment dialog = new CreateParticipantsDialog();
				dialog.show(getSupportFragmentManager(), "create Participants");
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			adapter.updateCategories(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.home_menu, menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Any other item returns false without reaching super, reporting it as not handled
			// here.
			switch(item.getItemId()) {
			case R.id.menu_settings:
				Intent settingsIntent = new Intent(this, PreferencesActivity.class);
				startActivity(settingsIntent);
				break;
			case R.id.menu_about:
				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);
				break;
			default:
				return false;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Cancel only dismisses the dialog, leaving the user on the home screen with no
		 * participants.
		 */
		public static class CreateParticipantsDialog extends DialogFragment {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				builder.setTitle(R.string.dialog_no_participant_message);

				// Create button
				builder.setPositiveButton(R.string.create,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(getActivity(),
										ParticipantListActivity.class);
								startActivity(i);
							}
						});

				// Cancel button
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				return builder.create();
			}
		}
	}
