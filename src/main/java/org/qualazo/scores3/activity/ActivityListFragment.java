/*
 * Lists activities and lets the user start from one, edit it, configure it or delete it. Tapping a
 * row starts NewTournamentActivity with the row's entity id as categoryId and finishes the host
 * activity. A long press opens a context menu and records the chosen entity and its position in
 * public fields. The menu actions and DeleteActivityDialog read those fields. The dialog reaches
 * this fragment through the host's fragment with id R.id.fragment, so it depends on that layout
 * id. The selected position survives recreation through the saved instance state.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.tournament.NewTournamentActivity;
import org.qualazo.scores3.activity.tournament.TournamentListPreferenceActivity;
import org.qualazo.scores3.adapter.ActivityListAdapter;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.services.Database;

public class ActivityListFragment extends ListFragment {
	
	ActivityListAdapter adapter;
	/**
	 * Entity from the last long press; read by onContextItemSelected and by DeleteActivityDialog.
	 */
	public Entity selectedActivity;
	/**
	 * Position of that entity, -1 when none; saved under "selected" so selectedActivity can be
	 * rebuilt after recreation.
	 */
	public int selectedActivityPosition = -1;

	private static final int MENU_DELETE = 0;
	private static final int MENU_SETTINGS = 2;
	private static final int MENU_UPDATE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.activity_list);
		// Opened in onCreate, ahead of onResume, where the list is refreshed.
		Database.openDatabase(getActivity());
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set ListView empty text
		String text = String
				.format(getString(R.string.no_activity_message));
		// The empty-list message is a string resource rendered as HTML.
		setEmptyText(Html.fromHtml(text));
		adapter = new ActivityListAdapter(getActivity());
		getListView().setAdapter(adapter);
		registerForContextMenu(getListView());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), NewTournamentActivity.class);
				// Passes the tapped entity's id as categoryId, then finishes the host so going
				// back does not return to this list.
				intent.putExtra("categoryId", ((Entity) adapter.getItemAtPosition(position)).getId());
				startActivity(intent);
				getActivity().finish();				
			}
		});
		
		if(savedInstanceState != null){
			selectedActivityPosition = savedInstanceState.getInt("selected", -1);
			// Restores selectedActivity from the saved position, so menu actions and a restored
			// delete dialog still have an entity after recreation.
			if(selectedActivityPosition != -1){
				selectedActivity = (Entity) adapter.getItem(selectedActivityPosition);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in EditActivity or the settings screen appear on
		// return.
		updateList();
	}
	
	private void updateList() {
		adapter.updateList();
		setListShown(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Set up the context menu with options
		if (v.getId() == android.R.id.list) {
			// Only the fragment's own list gets this menu; the long-pressed position sets
			// selectedActivity before any item is chosen.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			selectedActivity = (Entity) adapter.getItem(info.position);
			selectedActivityPosition = info.position;
			menu.setHeaderTitle(selectedActivity.getString("name"));

			// The order arguments put modify (Menu.NONE, 0) first, then delete (1), then settings
			// (2).
			menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, R.string.modify);
			menu.add(Menu.NONE, MENU_SETTINGS, 2, R.string.settings);
			menu.add(Menu.NONE, MENU_DELETE, 1, R.string.delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UPDATE:
			// Edit activity
			Intent intent = new Intent(getActivity(), EditActivity.class);
			// EditActivity receives the entity id under the key participant_id, while the settings
			// screen gets it as category_id.
			intent.putExtra("participant_id", selectedActivity.getId());
			startActivity(intent);
			break;
		case MENU_SETTINGS:
			intent = new Intent(getActivity(), TournamentListPreferenceActivity.class);
			intent.putExtra("category_id", selectedActivity.getId());
			startActivity(intent);
			break;
		case MENU_DELETE:
			// Show confirm dialog
			new DeleteActivityDialog().show(getFragmentManager(), "delete activity");
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	// Confirm dialog before delete
	public static class DeleteActivityDialog extends
			DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog keeps no state of its own; it looks the fragment up by R.id.fragment and
			// reads its current selection.
			final ActivityListFragment fragment = (ActivityListFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.fragment);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(fragment.selectedActivity.getString("name"))
					.setMessage(R.string.confirm_delete).setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Delete activity
									Category.delete(fragment.selectedActivity.getId());
									fragment.adapter.updateList();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Do nothing
								}
							});
			return builder.create();
		}
	}
	
	/*
	 * Menu 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_activity:
			// New activity: EditActivity is started with no id extra.
			startActivity(new Intent(getActivity(), EditActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * Save state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores -1 when nothing has been long-pressed.
		outState.putInt("selected", selectedActivityPosition);
	}
}
