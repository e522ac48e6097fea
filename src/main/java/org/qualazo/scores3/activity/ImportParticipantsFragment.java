/*
 * Reads participants from a semicolon-separated ISO-8859-1 CSV that the hosting activity was
 * opened with, shows them in a list, and saves them when the import menu item is chosen. onCreate
 * accepts only content or file URIs, opens the stream and calls parseParticipants, which fills the
 * participants list that both the list adapter and onOptionsItemSelected read. A wrong scheme, a
 * read error or a save error each show ImportErrorDialog, whose OK button finishes the activity.
 * Saving looks up each participant by name and reuses the entity found, so importing a known name
 * overwrites that participant rather than adding another.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.dataframework.Entity;
import com.csvreader.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.AvatarAdapter;
import org.qualazo.scores3.adapter.ImportParticipantsAdapter;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.ParticipantBean;
import org.qualazo.scores3.services.Database;

public class ImportParticipantsFragment extends ListFragment {

	/**
	 * Created in onCreate and closed in parseParticipants's finally block, so it can't be read
	 * again after parsing.
	 */
	private CsvReader csv;
	/**
	 * Stays null when onCreate fails before parsing; the import handler then throws inside its try
	 * and ends in the error dialog.
	 */
	private ArrayList<ParticipantBean> participants;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.openDatabase(getActivity());
		getActivity().setTitle(R.string.import_participants);
		setHasOptionsMenu(true);

		// Only content and file URIs are opened; any other scheme, or none at all (null), goes
		// straight to the error dialog.
		String scheme = getActivity().getIntent().getScheme();
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)
				&& !ContentResolver.SCHEME_FILE.equals(scheme)) {
			showErrorDialog();
		} else {
			try {
				InputStream attachment = getActivity().getContentResolver()
						.openInputStream(getActivity().getIntent().getData());
				// Fields are split on ';' and decoded as ISO-8859-1, so accented names survive
				// only if the file uses that encoding.
				csv = new CsvReader(attachment, ';',
						Charset.forName("ISO-8859-1"));
				if (!parseParticipants()) {
					showErrorDialog();
				} else {
					setListAdapter(new ImportParticipantsAdapter(getActivity(),
							participants));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showErrorDialog();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.import_participants, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_import:
			try {
				// Each row is matched by name, so a re-import reuses the stored participant;
				// enabled is forced to 1 and name and avatar are overwritten every time.
				for (ParticipantBean participant : participants) {
					Entity participantEntity = Participant
							.findByName(participant.name);
					if (participantEntity == null) {
						participantEntity = new Entity("participant");
					}
					participantEntity.setValue("enabled", 1);
					participantEntity.setValue("name", participant.name);
					participantEntity.setValue("avatar",
							participant.avatarId);
					participantEntity.save();
					// setMail is keyed by the participant id, so it has to follow save.
					Participant.setMail(participantEntity.getId(),
							participant.mail);
				}
				// Reports the number of parsed rows, e.g. 3 for a three-row file, even when some
				// of them matched participants that already existed.
				Toast.makeText(
						getActivity(),
						getString(R.string.x_participants_imported,
								participants.size()), Toast.LENGTH_LONG).show();
				getActivity().finish();
			} catch (Exception e) {
				// The error dialog's OK closes the screen.
				showErrorDialog();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every error path ends here, and since the dialog's OK finishes the activity, an error always
	 * closes the import screen.
	 */
	private void showErrorDialog() {
		DialogFragment d = new ImportErrorDialog();
		d.show(getFragmentManager(), "error import");
	}

	/**
	 * Each record holds a name, an optional mail and an optional integer avatar id. Records
	 * without a first field are skipped. The method returns false only when reading the CSV
	 * throws, and closes the CSV either way.
	 */
	private boolean parseParticipants() {
		participants = new ArrayList<ParticipantBean>();
		try {
			while (csv.readRecord()) {
				String[] values = csv.getValues();
				String name;
				String mail = "";
				int avatarId = 0;
				if (values.length < 1 || values[0] == null || values[0].length() == 0) {
					continue;
				}
				name = values[0];
				if (values.length >= 2
						&& Participant.emailValidator(values[1]))
					mail = values[1];
				// A missing, non-numeric or out-of-range avatar column falls back to 0 instead of
				// rejecting the row.
				try {
					if (values.length >= 3)
						avatarId = Integer.parseInt(values[2]);
				} catch (Exception e) {
				}
				// Valid ids index AvatarAdapter.mThumbIds, so with 10 thumbnails an entry of 12 or
				// -1 becomes 0.
				if (avatarId < 0 || avatarId >= AvatarAdapter.mThumbIds.length)
					avatarId = 0;
				participants.add(new ParticipantBean(name, mail, avatarId));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			csv.close();
		}
	}

	/**
	 * Static, so the fragment manager can recreate it on its own; it only shows the message and
	 * finishes the hosting activity on OK.
	 */
	public static class ImportErrorDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.error);
			builder.setMessage(R.string.error_import_participants);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			return builder.create();
		}
	}
}
