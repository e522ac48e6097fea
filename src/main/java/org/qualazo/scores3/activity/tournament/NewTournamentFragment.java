package org.qualazo.scores3.activity.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.ContactImportActivity;
import org.qualazo.scores3.activity.EditParticipant;
import org.qualazo.scores3.activity.help.Help;
import org.qualazo.scores3.adapter.ParticipantAdapterMultipleChoice;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.Tournament;
import org.qualazo.scores3.services.Database;

public class NewTournamentFragment extends ListFragment{
	
	/**
	 * This key differs from CategoryRankingActivity.INTENT_KEY_CATEGORY_ID. Callers of this screen
	 * must use this one.
	 */
	public static final String INTENT_KEY_CATEGORY_ID = "categoryId";
	
	// the simple adapter used to display the list of participants
	private ParticipantAdapterMultipleChoice adapter;
	// the view used to enter the tournament label
	private EditText label;
	// the date of today, neatly formatted according to the user's phone
	// settings
	private String todayDate;
	// the long[] Id array used to store state information about the checked
	// participants
	// and to restore them
	private long[] checkedParticipants;
	//the spinner that holds the list of possible tournament types
	private Spinner tournamentTypeSpinner;
	/**
	 * Bundle key for the checked participant ids.
	 */
	private static final String PARTICIPANTS_BUNDLE = "participants";
	
	private Entity category;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// We initiate the array of checked participants if we have the bundle,
		// if not it's simpler that way
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARTICIPANTS_BUNDLE))
				checkedParticipants = savedInstanceState
						.getLongArray(PARTICIPANTS_BUNDLE);
		}
		setHasOptionsMenu(true);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_tournament_fragment,
				container, false);
		
		// The database is opened before Category.findById is used below.
		Database.openDatabase(getActivity());
		
		label = (EditText) view.findViewById(R.id.EditTextLabel);
		todayDate = DateFormat.getDateFormat(getActivity()).format(
				GregorianCalendar.getInstance().getTime());
		tournamentTypeSpinner = (Spinner) view.findViewById(R.id.SpinnerType);
		tournamentTypeSpinner.setSelection(0);
		
		Bundle extras = getActivity().getIntent().getExtras();
		
		if(extras != null){
			// A missing id becomes -1.
			category = Category.findById(extras.getLong(NewTournamentFragment.INTENT_KEY_CATEGORY_ID, -1));
		}
		
		if(category == null){
			getActivity().finish();
			return view;
		}
		
		// The stored typeIndex must be a valid spinner position. It overrides the selection of 0
		// set above.
		int tournamentTypeIndex = category.getInt("typeIndex");
		tournamentTypeSpinner.setSelection(tournamentTypeIndex);
		
		getActivity().setTitle(getString(R.string.new_tournament) + " [" + category.getString("name") + "]");

		// The default label is "name [date]", with the date in the phone's short date format.
		label.setText(category.getString("name") + " [" + todayDate + "]");
		
		//handle the help button
		view.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Help.class);
				// The spinner position becomes the Help page index. Help accepts only 0..2, so the
				// spinner order must match Help's pages.
				intent.putExtra(Help.TYPE_INDEX, tournamentTypeSpinner.getSelectedItemPosition());
				startActivity(intent);
			}
		});
		
		// The adapter is attached in onActivityCreated, once the list view exists.
		adapter = new ParticipantAdapterMultipleChoice(getActivity());

		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//we set the view's adapter
		setListAdapter(adapter);
		//and make sure that no item can get a focus
		getListView().setItemsCanFocus(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Put the needed data in the adapter and update it
		adapter.updateList();
		// we check the correct items according to the saved settings
		if (checkedParticipants != null) {
			// Checks are restored by participant id, not by position, so they stay right when the
			// list content changes. Unmatched rows are explicitly unchecked.
			for (int i = 0; i < adapter.getCount(); i++) {
				boolean found = false;
				for (long id : checkedParticipants) {
					if (id == adapter.getItemId(i)) {
						found = true;
						break;
					}
				}
				getListView().setItemChecked(i, found);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// on Pause we save the current participants which are checked in order
		// to get our state back
		// when we get back
		saveCheckedParticipantState();
	}

	/*
	 * Menu handling
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.new_tournament_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Entity tournamentEntity;
		switch (item.getItemId()) {
		case R.id.menu_start:
			ArrayList<Entity> checkedParticipants = new ArrayList<Entity>();
			// The sparse array can also hold positions that were unchecked (value false), so only
			// true entries count.
			SparseBooleanArray list = getListView().getCheckedItemPositions();
			for (int i = 0; i < list.size(); i++) {
				if (list.valueAt(i)) {
					checkedParticipants.add((Entity) getListView().getAdapter()
							.getItem(list.keyAt(i)));
				}
			}
			// Then we check that the form is valid and if it is we start
			// creating the tournament
			if (formIsValid(checkedParticipants)) {
				// The type string is taken from tournament_types_values at the spinner position.
				// That array must be in the same order as the spinner entries.
				tournamentEntity = Tournament
						.create(
								category.getId(),
								getResources().getStringArray(
										R.array.tournament_types_values)[tournamentTypeSpinner
										.getSelectedItemPosition()],
								label.getText().toString(),
								checkedParticipants, getActivity());
				// An id of -1 means the tournament was not created.
				if (tournamentEntity.getId() != -1) {
					// if created we go the tournament activity
					Toast.makeText(getActivity(),
							R.string.success_tournament_creation,
							Toast.LENGTH_SHORT).show();
					Tournament.startTournamentActivity(getActivity(),
							tournamentEntity);
					// Closing this screen keeps Back from returning to the filled form.
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(),
							R.string.error_tournament_creation,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.menu_new_participant:
			Intent intent = new Intent(getActivity(), EditParticipant.class);
			startActivity(intent);
			break;
		case R.id.menu_import_contact:
			startActivity(new Intent(getActivity(), ContactImportActivity.class));
			break;
		default:
			// Unknown items are left for other handlers.
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Function that evaluates the correctness of the data of the activity, if
	 * there is an error an error message is displayed
	 */
	private boolean formIsValid(ArrayList<Entity> checkedParticipants) {
		// Every rule is checked before returning, so all relevant error toasts are shown at once.
		boolean result = true;
		// the label is empty, or doesn't exist
		if (label.getText().toString().equals("")) {
			Toast.makeText(getActivity(), R.string.error_label_is_required,
					Toast.LENGTH_LONG).show();
			result = false;
		}
		// there are no participants selected
		if (checkedParticipants.size() == 0) {
			Toast.makeText(getActivity(),
					R.string.error_one_participant_required, Toast.LENGTH_LONG)
					.show();
			result = false;
		}

		return result;
	}

	/*
	 * save the state of the checked participant to ensure that they stay
	 * checked even if we get out of the activity and between the orientation
	 * changes
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the ids captured by the last saveCheckedParticipantState call, or null if it has
		// not run yet.
		outState.putLongArray(PARTICIPANTS_BUNDLE, checkedParticipants);
	}

	/**
	 * Records the checked participants by entity id, so onResume can re-check them even if the row
	 * positions change.
	 */
	private void saveCheckedParticipantState() {
		ArrayList<Long> checkedParticipantsList = new ArrayList<Long>();
		// we get all the participant that were checked before saving
		SparseBooleanArray list = getListView().getCheckedItemPositions();
		for (int i = 0; i < list.size(); i++) {
			if (list.valueAt(i)) {
				checkedParticipantsList.add(((Entity) getListView()
						.getAdapter().getItem(list.keyAt(i))).getId());
			}
		}
		// Copied into a primitive array because Bundle stores a long[].
		checkedParticipants = new long[checkedParticipantsList.size()];
		int i = 0;
		for (long l : checkedParticipantsList) {
			checkedParticipants[i++] = l;
		}
	}
}
