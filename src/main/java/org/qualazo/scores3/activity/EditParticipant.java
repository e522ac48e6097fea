/*
 * Lets the user create or edit a participant: a required name, an optional mail and an avatar
 * index kept directly on the entity. The menu's start item validates the form. A new participant
 * whose name matches a stored one opens one of two dialogs, chosen by whether that match is
 * enabled. Otherwise the entity is saved and its mail stored separately by id. The dialog
 * fragments reach back into this activity for participant, foundParticipant and saveParticipant,
 * so they only work when hosted here, and every button they show finishes the activity.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.AvatarAdapter;
import org.qualazo.scores3.data.Participant;

public class EditParticipant extends ActionBarActivity {

	/**
	 * Extra holding the id of the participant to edit; without extras a new participant is
	 * created.
	 */
	public final static String INTENT_KEY_PARTICIPANT_ID = "participant_id";

	private ImageButton avatarButton;
	private EditText participantName;
	private EditText participantMail;

	/**
	 * The participant being edited, never null after onCreate. The avatar choice is written onto
	 * it at once, before any save.
	 */
	Entity participant;
	/**
	 * Stored participant with the typed name, set by addUpdateParticipant so the duplicate dialogs
	 * can act on it later.
	 */
	Entity foundParticipant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_participant);
		setTitle(R.string.participant);

		avatarButton = (ImageButton) findViewById(R.id.avatar_button);
		avatarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DialogPickAvatar().show(getSupportFragmentManager(),
						"pick avatar");
			}
		});

		participantName = (EditText) findViewById(R.id.name);
		participantMail = (EditText) findViewById(R.id.mail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			participant = Participant.find(extras
					.getLong(INTENT_KEY_PARTICIPANT_ID));
			participantName.setText(participant.getString("name"));

			// The mail is not read from the entity; it is fetched separately by participant id.
			participantMail.setText(Participant.getMail(participant.getId(),
					this));
		}

		if (participant == null) {
			participant = new Entity("participant");
			// A new participant starts enabled, the same flag the duplicate check tests on stored
			// participants.
			participant.setValue("enabled", 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateViews();
	}

	final void updateViews() {
		// The avatar index read from the entity must lie within AvatarAdapter.mThumbIds.
		avatarButton.setImageResource(AvatarAdapter.mThumbIds[participant
				.getInt("avatar")]);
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
			addUpdateParticipant();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void addUpdateParticipant() {

		String participantNameString = participantName.getText().toString();
		String participantMailString = participantMail.getText().toString();

		// Checks run in order: the empty name first, then the mail. The mail is validated only
		// when non-empty, so a blank mail is accepted.
		if (participantNameString.equals("")) {
			// required fields are missing, we display an error and we do
			// nothing special
			Toast.makeText(this, R.string.error_participant_name_required,
					Toast.LENGTH_LONG).show();
		} else if (participantMailString.length() > 0
				&& !Participant.emailValidator(participantMailString)) {
			Toast.makeText(this, R.string.error_participant_mail_invalid,
					Toast.LENGTH_LONG).show();
		} else {
			// The lookup only matters for a new participant (id -1). Editing an existing
			// participant saves even if another one has the same name.
			foundParticipant = Participant.findByName(participantNameString);
			if (participant.getId() == -1 && foundParticipant != null) {
				// An enabled match asks whether to create a duplicate or update the existing one;
				// a disabled match offers to reactivate it instead.
				if (foundParticipant.getInt("enabled") == 1) {
					// there is already an enabled participant with the same
					// name, ask what to do
					new AlreadyExistsEnabledDialog().show(
							getSupportFragmentManager(),
							"already exists enabled");
				} else {
					// there is already a disabled participant with the same
					// name, ask what to do
					new AlreadyExistsDisabledDialog().show(
							getSupportFragmentManager(),
							"already exists disabled");
				}
			} else {
				if (participant.getId() == -1)
					Toast.makeText(this, R.string.success_add_participant,
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, R.string.success_update_participant,
							Toast.LENGTH_LONG).show();

				saveParticipant();
				finish();
			}
		}
	}

	/**
	 * Package-visible so the dialog fragments can call it. The mail is written after save()
	 * because it is keyed by the participant's id, which a new entity only gets once stored.
	 */
	final void saveParticipant() {
		participant.setValue("name", participantName.getText().toString());
		participant.save(); // insert or update the object in the table

		// save mail
		Participant.setMail(participant.getId(), participantMail.getText()
				.toString());
	}

	/**
	 * Avatar grid dialog. The tapped position becomes the participant's avatar right away, and the
	 * button is refreshed before the dialog closes.
	 */
	public static class DialogPickAvatar extends
			android.support.v4.app.DialogFragment {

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
					EditParticipant dialogActivity = (EditParticipant) getActivity();
					dialogActivity.participant.setValue("avatar", position);
					dialogActivity.updateViews();
					dismiss();
				}
			});

			gv.setAdapter(new AvatarAdapter(getActivity()));
			// Add action buttons
			builder.setView(gv)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// nothing to do here
								}
							}).setTitle(R.string.choose_icon);

			return builder.create();
		}
	}

	/**
	 * Shown when the new name matches an enabled participant. Create saves a second participant
	 * with the same name, Modify updates the existing one, and Cancel closes the whole screen,
	 * discarding the form.
	 */
	public static class AlreadyExistsEnabledDialog extends
			android.support.v4.app.DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EditParticipant dialogActivity = (EditParticipant) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					dialogActivity);
			builder.setMessage(R.string.participant_previously_same_name)
					.setPositiveButton(R.string.create,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// create participant with same name
									dialogActivity.saveParticipant();
									dialogActivity.finish();
								}
							})
					.setNeutralButton(R.string.modify,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Only the enabled flag and the chosen avatar are copied onto
									// the found participant; the typed mail is not written on this
									// path.
									dialogActivity.foundParticipant.setValue(
											"enabled", 1);
									dialogActivity.foundParticipant.setValue(
											"avatar", dialogActivity.participant
													.getInt("avatar"));
									dialogActivity.foundParticipant.save();
									dialogActivity.finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing. just cancel editing
									dialogActivity.finish();
								}
							});
			return builder.create();
		}
	}

	/**
	 * Shown when the new name matches a disabled participant. Activate re-enables it with the
	 * chosen avatar, Create new saves a separate participant, and Cancel closes the screen.
	 */
	public static class AlreadyExistsDisabledDialog extends
			android.support.v4.app.DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EditParticipant dialogActivity = (EditParticipant) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					dialogActivity);
			builder.setMessage(R.string.participant_previously_deleted)
					.setPositiveButton(R.string.activate,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// activate previous participant
									dialogActivity.foundParticipant.setValue(
											"enabled", 1);
									dialogActivity.foundParticipant.setValue(
											"avatar", dialogActivity.participant
													.getInt("avatar"));
									dialogActivity.foundParticipant.save();
									dialogActivity.finish();
								}
							})
					.setNeutralButton(R.string.create_new,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// create new participant
									dialogActivity.saveParticipant();
									dialogActivity.finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing. just cancel editing
									dialogActivity.finish();
								}
							});
			return builder.create();
		}
	}
}
