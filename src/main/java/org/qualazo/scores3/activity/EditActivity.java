/*
 * Lets the user create or edit a category, with a name, a type chosen from a spinner and an icon
 * index. onCreate loads the stored category when an id extra is given, or starts a new unsaved
 * entity. The icon picker dialog writes iconIndex straight into this activity and refreshes the
 * button. The menu's start item checks the name, then saves. On the first save of a new category,
 * tournament settings are copied under the new category's id. iconIndex survives recreation
 * through the instance-state bundle.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.help.Help;
import org.qualazo.scores3.adapter.ActivityIconAdapter;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.TournamentPreferences;

public class EditActivity extends ActionBarActivity {

	/**
	 * Extra holding the id of the category to edit; when no extras are passed, the screen creates
	 * a new category instead.
	 */
	public final static String INTENT_KEY_ACTIVITY_ID = "participant_id";

	private ImageButton iconButton;
	private EditText activityName;
	private Spinner activityType;

	/**
	 * The category being edited. After onCreate it is never null: it is either loaded by id or a
	 * fresh "category" entity.
	 */
	Entity category;
	/**
	 * Position in Category.icons of the chosen icon. It is 0 for a new category, the stored value
	 * when editing, and the grid position once the user picks one.
	 */
	int iconIndex = 0;
	/**
	 * True only when onCreate had to build a new entity; saveActivity uses it to seed per-category
	 * settings exactly once.
	 */
	private boolean isCreation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_activity);
		setTitle(R.string.activity);

		iconButton = (ImageButton) findViewById(R.id.icon_button);
		iconButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// launch icon dialog
				new DialogPickIcon().show(getSupportFragmentManager(),
						"pick icon");
			}
		});

		activityName = (EditText) findViewById(R.id.name);
		activityType = (Spinner) findViewById(R.id.type);

		// Extras mean edit mode: name, spinner position and icon are filled from the stored
		// category before any user input.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = Category.findById(extras
					.getLong(INTENT_KEY_ACTIVITY_ID));
			activityName.setText(category.getString("name"));
			activityType.setSelection(category.getInt("typeIndex"));
			iconIndex = category.getInt("iconIndex");

		}
		// No extras: a new, unsaved entity is created and flagged as a creation.
		if (category == null) {
			category = new Entity("category");
			isCreation = true;
		}
		
		findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditActivity.this, Help.class);
				// Passes the spinner's current position, so help describes the type selected now,
				// even if it is not yet saved.
				intent.putExtra("description_index", activityType.getSelectedItemPosition());
				EditActivity.this.startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the button shows iconIndex after onRestoreInstanceState,
		// which runs before onResume.
		updateViews();
	}

	final void updateViews() {
		// iconIndex must be a valid index into Category.icons; it comes from storage, the saved
		// bundle or a grid position.
		iconButton.setImageResource(Category.icons[iconIndex]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_activity, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_start:
			addUpdateActivity();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void addUpdateActivity() {

		// Only an exactly empty name is rejected; a name made only of spaces passes.
		if (activityName.getText().toString().equals("")) {
			// required fields are missing, we display an error and we do
			// nothing special
			Toast.makeText(this, R.string.error_activity_name_required,
					Toast.LENGTH_LONG).show();
		} else {
			// The code treats id -1 as an entity not yet saved. The toast is chosen before
			// saveActivity runs, so a new category shows the add message and an existing one the
			// update message.
			if (category.getId() == -1)
				Toast.makeText(this, R.string.success_add_activity,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.success_update_activity,
						Toast.LENGTH_LONG).show();

			saveActivity();
			finish();
		}

	}

	private void saveActivity() {
		category.setValue("name", activityName.getText().toString());
		category.setValue("typeIndex", activityType.getSelectedItemPosition());
		category.setValue("iconIndex", iconIndex);
		// save() inserts or updates. After it, a new entity carries its stored id, which the block
		// below needs as its key.
		category.save(); // insert or update the object in the table

		long categoryId = category.getId();
		// Runs only for a new category, so editing never overwrites settings already tuned for it.
		// Each value is read through this context and written keyed by categoryId: points,
		// bonuses, pro rata, display options, ranking type and turn sort.
		if (isCreation) {
			TournamentPreferences.setDefaultVictoryPoints(
					categoryId,
					TournamentPreferences.getDefaultVictoryPoints(this));
			TournamentPreferences.setDefaultNullPoints(categoryId,
					TournamentPreferences.getDefaultNullPoints(this));
			TournamentPreferences.setDefaultDefeatPoints(
					categoryId,
					TournamentPreferences.getDefaultDefeatPoints(this));
			TournamentPreferences.setDefaultBonusEnabled(categoryId,
					TournamentPreferences.isTournamentMatchDefaultBonusEnabled(this));
			TournamentPreferences.setDefaultOffensiveBonus(categoryId,
					TournamentPreferences.getDefaultOffensiveBonus(this));
			TournamentPreferences.setDefaultDefensiveBonus(categoryId,
					TournamentPreferences.getDefaultDefensiveBonus(this));
			TournamentPreferences.setDefaultProRataEnabled(categoryId,
					TournamentPreferences.isDefaultTournamentProRataEnabled(this));
			TournamentPreferences.setDefaultTournamentCountPointEnabled(
					categoryId,
					TournamentPreferences.isDefaultTournamentCountPointEnabled(this));
			TournamentPreferences.setDefaultTournamentMatchDisplayDate(
					categoryId,
					TournamentPreferences.isTournamentMatchDefaultDisplayDate(this));
			TournamentPreferences.setDefaultTournamentMatchDisplayHour(
					categoryId,
					TournamentPreferences.isTournamentMatchDefaultDisplayHour(this));
			
			TournamentPreferences.setDefaultRankingType(
					categoryId, TournamentPreferences.getDefaultRankingType(this));
			TournamentPreferences.setDefaultPointsForVictory(categoryId, 
					TournamentPreferences.getDefaultPointsForVictory(this));
			TournamentPreferences.setDefaultTournamentDisplayAverageEnabled(categoryId, 
					TournamentPreferences.isDefaultTournamentDisplayAverageEnabled(this));
			TournamentPreferences.setDefaultTurnSort(categoryId,
			TournamentPreferences.getDefaultTurnSort(this));
		}
	}

	/**
	 * Icon grid dialog. It casts its host to EditActivity, so it only works when shown from that
	 * activity; a tap writes the grid position into iconIndex.
	 */
	public static class DialogPickIcon extends android.support.v4.app.DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			GridView gv = (GridView) getActivity().getLayoutInflater().inflate(
					R.layout.gridview_picker, null);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					EditActivity activity = (EditActivity) getActivity();
					activity.iconIndex = position;
					activity.updateViews();
					dismiss();
				}
			});

			// Converts 10 dp to pixels for the current density; at density 2.0 this gives 20 px,
			// used both for grid spacing and the side margins.
			int padding = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 /* dp */,
							getActivity().getResources()
									.getDisplayMetrics());

			gv.setHorizontalSpacing(padding);
			gv.setVerticalSpacing(padding);

			gv.setAdapter(new ActivityIconAdapter(getActivity()));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(padding, 0, padding, 0);
			// The grid is wrapped in a FrameLayout so its left and right margins take effect
			// inside the dialog.
			FrameLayout fl = new FrameLayout(getActivity());
			fl.addView(gv, layoutParams);

			// Add action buttons
			builder.setView(fl)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel leaves iconIndex unchanged; the AlertDialog button
								// dismisses the dialog on its own.
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// nothing to do here
								}
							}).setTitle(R.string.choose_icon);

			return builder.create();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only iconIndex is saved here, since it lives in a field rather than in a view.
		outState.putInt("iconIndex", iconIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the index the user had picked replaces the one loaded from the
		// stored category.
		iconIndex = savedInstanceState.getInt("iconIndex");
	}

}
