/*
 * Lists the tournaments of one category or of one participant, chosen by ids read from the host
 * activity's intent or restored from saved state, and closes the screen when neither id is
 * present. A long press stores the pressed tournament and its position in fields of this fragment,
 * and the share, rename, move and delete actions all act on that stored entry. The three dialog
 * classes find this fragment through the activity's fragment manager under R.id.fragment, read or
 * reset those fields, then reload the adapter. The position and any rename text being typed are
 * saved, so a recreated dialog can find its tournament again.
 */
package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.TournamentAdapter;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.Tournament;

/**
 * This fragment shows the list of tournaments of a category or the list of
 * tournaments of a participant.
 * 
 * @see android.support.v4.app.ListFragment
 */
public class TournamentListFragment extends ListFragment {

	public final static String EXTRAS_CATEGORY_ID = "categoryId";
	public final static String EXTRAS_CATEGORY_NAME = "categoryName";
	public final static String EXTRAS_PARTICIPANT_ID = "participantId";
	public final static String EXTRAS_PARTICIPANT_NAME = "participantName";

	/**
	 * Context menu item ids, matched again in onContextItemSelected.
	 */
	private static final int MENU_DELETE = Menu.FIRST;

	private static final int MENU_SHARE = Menu.FIRST + 2;

	private static final int MENU_CHANGE_CATEGORY = Menu.FIRST + 3;

	private static final int MENU_RENAME = Menu.FIRST + 5;

	/**
	 * -1 means no id; onCreate finishes the activity when both ids stay -1.
	 */
	private long categoryId = -1;
	private String categoryName;
	private long participantId = -1;
	private String participantName;

	// adaptateur de la listView
	TournamentAdapter adapter;

	// item sélectionné lors d'un long clic sur la liste
	Entity selectedTournament;
	// position de l'item sélectionné
	int selectedTournamentPosition = -1;
	// nouveau nom du tournoi
	String selectedTournamentNewName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read only while both ids are still -1, and saved state, when present,
		// then overwrites them. Any exception in this block closes the host activity.
		try {

			// on récupère l'id du paramètre si disponible
			if (categoryId == -1 && participantId == -1) {
				Bundle extras = getActivity().getIntent().getExtras();
				if (extras != null) {
					categoryId = extras.getLong(EXTRAS_CATEGORY_ID, -1);
					categoryName = extras.getString(EXTRAS_CATEGORY_NAME);
					participantId = extras.getLong(EXTRAS_PARTICIPANT_ID, -1);
					participantName = extras.getString(EXTRAS_PARTICIPANT_NAME);
				}
			}

			// Example: opened with neither extra, both ids keep their -1 default and the host
			// activity is finished.
			if (categoryId == -1 && participantId == -1)
				getActivity().finish();

			// gestion des dialogs
			if (savedInstanceState != null) {
				// These keys match those written in onSaveInstanceState; a position of -1 means no
				// tournament was selected.
				selectedTournamentPosition = savedInstanceState.getInt(
						"selected", -1);
				selectedTournamentNewName = savedInstanceState
						.getString("newName");
				categoryId = savedInstanceState.getLong("categoryId");
				categoryName = savedInstanceState.getString("categoryName");
				participantId = savedInstanceState.getLong("participantId");
				participantName = savedInstanceState
						.getString("participantName");
			}
			setHasOptionsMenu(true);
		} catch (Exception e) {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// creation de l'adaptateur destiné à customiser la liste
		adapter = new TournamentAdapter(getActivity(), categoryId,
				participantId);
		// The selection read in onCreate is restored once its list is loaded.
		if (selectedTournamentPosition != -1) {
			adapter.updateList();
			selectedTournament = (Entity) adapter.getItem(selectedTournamentPosition);
		}

		// The title is the list heading followed by the label in brackets, e.g. " [Chess]" when
		// the category name is Chess.
		getActivity().setTitle(
				getString(R.string.tournaments_list) + " [" + getLabel() + "]");

		setListAdapter(adapter);

		registerForContextMenu(getListView());

		// A plain tap opens the tapped tournament, while a long press goes to the context menu
		// registered just above.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tournament.startTournamentActivity(getActivity(),
						(Entity) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * Prefers the category name over the participant name. With neither, it finishes the host
	 * activity and returns an empty label so the title can still be built.
	 */
	private String getLabel() {

		if (categoryName != null) {
			return categoryName;
		}
		if (participantName != null) {
			return participantName;
		}

		getActivity().finish();
		return "";
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The list is reloaded on every resume, so tournaments added or changed in screens
			// started from here show up on return; a failure closes the screen.
			adapter.updateList();
		} catch (Exception e) {
			getActivity().finish();
		}

		setListShown(true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Each action targets selectedTournament, set in onCreateContextMenu; the dialogs read it
		// back from this fragment once they are shown.
		switch (item.getItemId()) {
		case MENU_DELETE:
			new DeleteTournamentDialog().show(getFragmentManager(),
					"delete tournament");
			break;

		case MENU_SHARE:
			Tournament.shareTournament(getActivity(), selectedTournament);
			break;

		case MENU_CHANGE_CATEGORY:
			new ChangeCategoryDialog().show(getFragmentManager(),
					"change category");
			break;

		case MENU_RENAME:
			new RenameDialog().show(getFragmentManager(), "rename");
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Settings and ranking take the category id under "category_id", while the new tournament
		// screen takes it under "categoryId"; when no category id was given, -1 is passed.
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(getActivity(),
					TournamentListPreferenceActivity.class);
			settingsIntent.putExtra("category_id", categoryId);
			startActivity(settingsIntent);
			break;

		case R.id.menu_new_tournament:
			Intent i = new Intent(getActivity(), NewTournamentActivity.class);
			i.putExtra("categoryId", categoryId);
			startActivity(i);
			break;

		case R.id.menu_ranking:
			Intent intent = new Intent(getActivity(),
					CategoryRankingActivity.class);
			intent.putExtra("category_id", categoryId);
			startActivity(intent);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the list view gets this menu. The position is stored along with the entity so that
		// onSaveInstanceState can keep it.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			selectedTournament = (Entity) adapter.getItem(info.position);
			selectedTournamentPosition = info.position;
			menu.setHeaderTitle(selectedTournament
					.getString("label"));
			menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share);
			menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.rename);
			// Move and delete get orders 1 and 2, while share and rename use Menu.NONE, which is
			// 0, so those two are listed first.
			menu.add(Menu.NONE, MENU_CHANGE_CATEGORY, 1, R.string.move);
			menu.add(Menu.NONE, MENU_DELETE, 2, R.string.delete);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is saved instead of the entity; onActivityCreated uses it to fetch the
		// tournament again from the reloaded adapter.
		outState.putInt("selected", selectedTournamentPosition);
		outState.putString("newName", selectedTournamentNewName);
		outState.putLong("categoryId", categoryId);
		outState.putString("categoryName", categoryName);
		outState.putLong("participantId", participantId);
		outState.putString("participantName", participantName);
	}

	/**
	 * Dialog to move a {@link Tournament} to a new {@link Category}.
	 */
	public static class ChangeCategoryDialog extends DialogFragment {
		/**
		 * The host fragment is looked up through the activity's fragment manager under
		 * R.id.fragment, and its selectedTournament says which tournament to move.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// récup fragment
			final TournamentListFragment fragment = (TournamentListFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment);

			builder.setTitle(R.string.choose_activity);

			// Names and ids come from two separate calls and are paired by index: the index of the
			// tapped name selects the entry in categoriesId.
			final String[] categories = Category.fetchAllString(getActivity());
			final long[] categoriesId = Category.fetchAllId(getActivity());

			builder.setItems(categories, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Tournament.moveTournament(fragment.selectedTournament,
							categoriesId[item]);

					Toast.makeText(getActivity(), R.string.tournament_moved,
							Toast.LENGTH_LONG).show();

					// After the move the list is reloaded and the selection cleared. The activity
					// closes if the list is now empty, for example after moving the only
					// tournament of a category out of it.
					fragment.adapter.updateList();
					fragment.selectedTournament = null;
					fragment.selectedTournamentPosition = -1;

					if (fragment.adapter.getCount() == 0)
						getActivity().finish();
				}
			});

			// Action : bouton non
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// L'utilisateur ne fait rien
						}
					});

			return builder.create();
		}
	}

	/**
	 * Dialog to delete a {@link Tournament}.
	 */
	public static class DeleteTournamentDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// récup fragment
			final TournamentListFragment fragment = (TournamentListFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment);

			// The dialog title is the label of the tournament chosen by the long press.
			builder.setTitle(
					fragment.selectedTournament
							.getString("label"))
					.setMessage(R.string.confirm_delete)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									Tournament
											.delete(fragment.selectedTournament);
									// The list is reloaded after the delete, and the activity
									// finishes once no tournament is left.
									fragment.adapter.updateList();

									if (fragment.adapter.getCount() == 0)
										getActivity().finish();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// L'utilisateur ne fait rien
								}
							});

			return builder.create();
		}
	}

	/**
	 * Dialog to rename a {@link Tournament}.
	 */
	public static class RenameDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			// récup fragment
			final TournamentListFragment fragment = (TournamentListFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment);

			final LayoutInflater factory = getActivity().getLayoutInflater();
			View dialogEditText = factory.inflate(R.layout.dialog_edit_text,
					null);

			final EditText input = (EditText) dialogEditText
					.findViewById(R.id.label);

			// A null pending name means no rename is in progress, so the field starts from the
			// current label; otherwise the text kept across a recreation is restored.
			if (fragment.selectedTournamentNewName == null)
				fragment.selectedTournamentNewName = fragment.selectedTournament
						.getString("label");
			input.setText(fragment.selectedTournamentNewName);

			builder.setTitle(R.string.rename_tournament)
					.setView(dialogEditText)
					.setPositiveButton(R.string.rename,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String label = input.getText().toString();

									// An empty label is refused with a toast, and nothing is
									// saved.
									if ("".equals(label)) {
										Toast.makeText(getActivity(),
												R.string.error_label_is_required,
												Toast.LENGTH_LONG).show();

									} else {
										// The label is set on the entity and saved before the
										// reload, so the list row shows the new name.
										fragment.selectedTournament.setValue(
												"label", label);
										fragment.selectedTournament.save();
										fragment.adapter.updateList();
										fragment.selectedTournamentNewName = null;
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling clears the pending text, so the next rename
									// starts again from the stored label.
									fragment.selectedTournamentNewName = null;
								}
							}).create();

			// Each edit copies the text into the fragment, which writes it out in
			// onSaveInstanceState.
			input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					fragment.selectedTournamentNewName = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			return builder.create();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only a category list, with an id of zero or more, gets the options menu; a
		// participant-only list gets none.
		if (categoryId >= 0)
			inflater.inflate(R.menu.tournament_list, menu);
	}

}
