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
import android.widget.Toast;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.ParticipantAdapter;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.services.Database;

/**
 * Displays users in a list on the screen, with stats (ranking) and some icons.
 * The user can click on an item, which will lead him/her to a more detailed
 * view, or use long-press to delete, edit or associate an item
 */
public class ParticipantListFragment extends ListFragment {

	// Menu Id, for each possibility the user have when long pressing an item
	/** Delete option (asks confirmation before disabling the selected participant) */
	private static final int MENU_DELETE = 0;
	/** Update option (launches the participant edition activity) */
	private static final int MENU_UPDATE = 2;
	/**
	 * Associates two participants
	 */
	private static final int MENU_ASSOCIATE = 3;

	/**
	 * Adapter for the items in the list, manage list items through Participant
	 * objects (entities)
	 */
	ParticipantAdapter adapter;

	/** If the user picks up an association one */
	Entity choosenAssociation;
	/** And the position of this choosen one */
	int choosenAssociationPostion = -1;
	/** The selected participant if one long click is done by the user */
	public Entity selectedParticipant;
	/** The position of this participant selected */
	public int selectedParticipantPosition = -1;

	/**
	 * Opens the database before the adapter queries it. setHasOptionsMenu is needed, or
	 * onCreateOptionsMenu is never called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the database
		Database.openDatabase(getActivity());

		getActivity().setTitle(R.string.participants_list);

		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Message if the list is empty
		String text = String.format(getString(R.string.no_participant_message));
		// The empty message is parsed as HTML so the string resource can carry formatting.
		setEmptyText(Html.fromHtml(text));

		adapter = new ParticipantAdapter(getActivity());
		setListAdapter(adapter);

		// Without this registration a long press would not open onCreateContextMenu.
		registerForContextMenu(getListView());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The adapter's item id is passed as the participant id, so the adapter's ids must
				// be participant ids.
				Intent intent = new Intent(getActivity(),
						ParticipantDetailActivity.class);
				intent.putExtra(ParticipantDetailFragment.EXTRAS_PARTICIPANT_ID,
						id);
				startActivity(intent);
			}
		});

		/*
		 * If the application is restored after a destruction, we need to
		 * restore the concerned participant and association
		 */
		if (savedInstanceState != null) {

			// Only positions are saved, so they point at the same participants only while the list
			// order stays the same between save and restore.
			selectedParticipantPosition = savedInstanceState.getInt("selected",
					-1);
			if (selectedParticipantPosition != -1)
				selectedParticipant = (Entity) adapter
						.getItem(selectedParticipantPosition);
			choosenAssociationPostion = savedInstanceState
					.getInt("choosen", -1);
			if (choosenAssociationPostion != -1) {
				// The chosen position indexes the list of all participants except the selected
				// one, the same list the associate dialog shows. The selected participant must
				// therefore be restored first.
				ArrayList<Entity> participants = Participant
						.fetchAllUnless(selectedParticipant);
				choosenAssociation = participants
						.get(choosenAssociationPostion);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();
		setListShown(true);
	}

	/** Updates the adapter and the listView content */
	final void updateList() {
		adapter.updateList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the list view gets this menu.
		if (v.getId() == android.R.id.list) {
			// Display options for this user
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The dialogs and onSaveInstanceState read the selection from these fields.
			selectedParticipant = (Entity) adapter.getItem(info.position);
			selectedParticipantPosition = info.position;
			menu.setHeaderTitle(selectedParticipant.getString("name"));
			menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, R.string.modify);
			// Modify has order NONE (0), and associate and delete have FIRST (1), so modify is
			// listed first.
			menu.add(Menu.NONE, MENU_ASSOCIATE, Menu.FIRST,
					R.string.associate);
			menu.add(Menu.NONE, MENU_DELETE, Menu.FIRST, R.string.delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UPDATE: {

			Intent intent = new Intent(getActivity(), EditParticipant.class);
			intent.putExtra("participant_id", selectedParticipant.getId());
			startActivity(intent);
			break;
		}
		case MENU_ASSOCIATE: {
			// The dialogs get no arguments; they find this fragment through R.id.fragment and read
			// its fields.
			DialogFragment dialog = new ParticipantListFragment.AssociateParticipantDialog();
			dialog.show(getFragmentManager(), "associate participant");
		}
			break;
		case MENU_DELETE: {
			DialogFragment dialog = new ParticipantListFragment.DeleteParticipantDialog();
			dialog.show(getFragmentManager(), "delete participant");
		}
			break;

		default:
			break;

		}
		adapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.participant_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_new_participant:
			Intent intent = new Intent(getActivity(), EditParticipant.class);
			startActivity(intent);
			break;
		case R.id.menu_import_contact:
			Intent contactIntent = new Intent(getActivity(),
					ContactImportActivity.class);
			startActivity(contactIntent);
			break;

		case R.id.menu_export:
			// Export runs only with at least one row. A false result shows the SD card dialog, and
			// any exception shows a toast.
			if(adapter.getCount() > 0) {
				try {
					if(!Participant.exportParticipants(getActivity(), adapter.list))
						new ErrorSdCardDialog()
							.show(getFragmentManager(), "error sd card");
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.error_exporting_participants,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.no_participant_to_export,
						Toast.LENGTH_LONG).show();
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the selected participant and its associate one (if any)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -1 is saved when nothing is selected or chosen, and the same value is read back as
		// "none".
		outState.putInt("selected", selectedParticipantPosition);
		outState.putInt("choosen", choosenAssociationPostion);

	}

	/**
	 * Dialog displaying the other participants, so that the user can pick
	 * one to associate with the selected participant
	 */
	public static class AssociateParticipantDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Assumes this fragment sits at R.id.fragment with selectedParticipant set by the
			// context menu.
			final ParticipantListFragment fragment = (ParticipantListFragment) getActivity() 
					.getSupportFragmentManager()
					.findFragmentById(R.id.fragment);
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.associate_with,
					fragment.selectedParticipant.getString("name")));

			// Get the list of participant to display in the dialog
			String[] participants = Participant
					.fetchAllNamesUnless(fragment.selectedParticipant);

			// Fills the dialog with the participants list
			builder.setItems(participants,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// The list is fetched again on click, so the clicked index matches the
							// shown name only if both fetches return the same order.
							ArrayList<Entity> array = Participant
									.fetchAllUnless(fragment.selectedParticipant);
							fragment.choosenAssociation = array.get(item);
							fragment.choosenAssociationPostion = item;

							// Participants who share no tournament go on to confirmation;
							// otherwise the association is refused.
							if (!Participant.sameTournament(
									fragment.selectedParticipant,
									fragment.choosenAssociation)) {

								DialogFragment confirmDialog = new ConfirmAssociationDialog();
								confirmDialog.show(getFragmentManager(),
										"confirm association");

							} else {

								DialogFragment cantDialog = new CantAssociateDialog();
								cantDialog.show(getFragmentManager(),
										"confirm association");

							}
						}
					});
			// Cancelling leaves the chosen association fields unchanged.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			return builder.create();
		}
	}

	/**
	 * Dialog launched when the selected participant and associate one
	 * participat in the same tournament which implies the process cannot be
	 * finished
	 */
	public static class CantAssociateDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final ParticipantListFragment fragment = (ParticipantListFragment) getActivity() 
					.getSupportFragmentManager()
					.findFragmentById(R.id.fragment);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error)
					.setMessage(getString(R.string.cant_associate_message))
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Clearing both fields tells onSaveInstanceState that no
									// association is pending.
									fragment.choosenAssociation = null;
									fragment.choosenAssociationPostion = -1;
								}
							});

			return builder.create();
		}
	}

	/**
	 * Dialog asking the user to confirm the association of the two
	 * participants
	 */
	public static class ConfirmAssociationDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final ParticipantListFragment fragment = (ParticipantListFragment) getActivity() 
					.getSupportFragmentManager()
					.findFragmentById(R.id.fragment);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.warning)
					.setMessage(
							getString(
									R.string.confirm_association,
									fragment.selectedParticipant
											.getString("name"),
									fragment.choosenAssociation
											.getString("name")))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The chosen participant is passed first and the selected one
									// second.
									Participant.proceedAssociation(
											fragment.choosenAssociation,
											fragment.selectedParticipant);
									// Refreshes the list so the result of the association shows
									// right away.
									fragment.updateList();
									Toast.makeText(getActivity(),
											R.string.success_association,
											Toast.LENGTH_LONG).show();
									fragment.choosenAssociation = null;
									fragment.choosenAssociationPostion = -1;
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									fragment.choosenAssociation = null;
									fragment.choosenAssociationPostion = -1;
								}
							});

			return builder.create();
		}
	}

	/**
	 * Dialog for a user that tries to select a participant in the same
	 * tournament to be associated to
	 */
	public static class SameTournamentDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.impossible_action)
					.setMessage(R.string.association_impossible)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// After the user acknowledges, the picker is opened again so
									// another participant can be chosen.
									DialogFragment dialog2 = new AssociateParticipantDialog();
									dialog2.show(getFragmentManager(),
											"associate participant");
								}
							});

			return builder.create();
		}
	}

	/**
	 * Dialog asking the user the confirmation for deleting the selected
	 * participant
	 */
	public static class DeleteParticipantDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final ParticipantListFragment fragment = (ParticipantListFragment) getActivity() 
					.getSupportFragmentManager()
					.findFragmentById(R.id.fragment);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog cannot be cancelled, so it only closes through yes or no.
			builder.setTitle(fragment.selectedParticipant.getString("name"))
					.setMessage(R.string.confirm_delete)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Deletion only sets enabled to 0 and saves; the entity itself
									// stays in the database.
									fragment.selectedParticipant.setValue(
											"enabled", 0);
									fragment.selectedParticipant.save();
									// Refreshes the list after the participant is disabled.
									fragment.adapter.updateList();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			return builder.create();
		}
	}
	
	
	/**
	 * Dialog shown when the participants could not be written on the SD card
	 */
	public static class ErrorSdCardDialog extends DialogFragment {

    	/**
    	 * Shown when exportParticipants returns false; the only button just closes the dialog.
    	 */
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	    // Use the Builder class for convenient dialog construction
    	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    builder.setTitle(R.string.sorry)
    	           .setMessage(R.string.error_writing_sdcard)
    	           .setCancelable(true)
    	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int id) {
    	               }
    	           });
    	    // Create the AlertDialog object and return it
    	    return builder.create();
    	}
    }

}
