/*
 * Shows a versus-style tournament as one row per participant, with name, avatar, plus and minus
 * buttons, an editable score and a ranking label, and stores each score against the tournament's
 * versus event id. updateParticipantsViews rebuilds the rows from Tournament data and wires their
 * listeners, storing each row's score and ranking views on its ParticipantVersus entry.
 * updateScores reads the stored scores back into those same entries and passes them to
 * Tournament.updateVersusRanking, so it must run after the rows exist. The
 * disableEditTextListeners flag is raised around text changes the code or the system makes, so the
 * score watchers do not write them back. The menu opens a picker that adds another participant and
 * then rebuilds the rows and scores.
 */
package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.Screen;
import org.qualazo.scores3.data.Tournament;

public class TournamentVersusActivity extends TournamentActivity {
	/**
	 * Replaced on every rebuild; updateScores iterates it and uses the scoreText each entry
	 * received in updateParticipantsViews.
	 */
	private ArrayList<Tournament.ParticipantVersus> participants = new ArrayList<>();
	private LinearLayout participantsLayout;
	private long eventId;
	/**
	 * While true, the score watcher and the focus listener do nothing.
	 */
	private boolean disableEditTextListeners;
	private float textSize;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournament_versus);
		setTitle(tournament.getString("label"));

		this.participantsLayout = (LinearLayout) findViewById(R.id.participants);
		// Every score read and write in this screen goes through this id rather than the
		// tournament id.
		this.eventId = Tournament.getVersusEventId(tournament.getId());

		if (Screen.isVertical(this)) {
			textSize = getResources().getDimension(R.dimen.versus_ranking_size_vertical);
		} else {
			textSize = getResources().getDimension(R.dimen.versus_ranking_size_horizontal);
		}

		this.updateParticipantsViews();
	}

	/**
	 * Filled by the picker dialog; the item index the dialog reports is used directly against this
	 * list, so it must match the labels it was built from.
	 */
	ArrayList<Entity> otherParticipants;

	/**
	 * Update participants in layout.
	 */
	final void updateParticipantsViews() {
		participants = Tournament.getParticipantVersus(tournament.getId());

		// Old rows are dropped together with their EditTexts, which the new participants list no
		// longer references.
		participantsLayout.removeAllViews();

		int i = 0;
		for (final Tournament.ParticipantVersus participant : participants) {
			View partipantView = getLayoutInflater().inflate(R.layout.tournament_versus_participant, null);

			// Only odd rows are shaded: row 0 plain, row 1 grey, row 2 plain.
			if ((i++ % 2) == 1) {
				partipantView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}

			((TextView) partipantView.findViewById(R.id.name)).setText(participant.entity
					.getString("name"));

			Participant.setAvatarDrawable(this, participant.entity,
					(ImageView) partipantView.findViewById(R.id.avatar));

			partipantView.findViewById(R.id.button_plus)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Uses the boolean overload, true from the plus button and false from
						// minus, then reloads every score and the ranking.
						Participant.updateVersusScore(participant.entity.getId(),
								eventId, true);
						updateScores(true);
					}
				});
			partipantView.findViewById(R.id.button_minus)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Participant.updateVersusScore(participant.entity.getId(),
								eventId, false);
						updateScores(true);
					}
				});

			participant.scoreText = (EditText) partipantView.findViewById(R.id.score);
			participant.scoreText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(final CharSequence s, final int start,
						final int before, final int count) {
					if (!disableEditTextListeners) {
						try {
							Participant.updateVersusScore(
									participant.entity.getId(),
									eventId,
									Integer.parseInt((s.length() == 0) ? "0" : s.toString()));
						} catch (final Exception e) {
						}

						// Passing false leaves the field being typed in untouched, since setting
						// its text here would fire this watcher again.
						updateScores(false);
					}
				}

				@Override
				public void beforeTextChanged(final CharSequence s,
						final int start, final int count, final int after) {

				}

				@Override
				public void afterTextChanged(final Editable s) {

				}
			});

			participant.scoreText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (!disableEditTextListeners) {
						// An empty field that loses focus is set to "0", which goes through the
						// watcher above and stores 0.
						if (!hasFocus && ((EditText) view).getText().length() == 0) {
							((EditText) view).setText("0");
						}
					}
				}
			});

			participant.rankingText = (TextView) partipantView.findViewById(R.id.ranking);

			participant.rankingText.setTextSize(textSize);

			// Weight 1 gives every row an equal share of the layout's height.
			participantsLayout.addView(partipantView,
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Writing the reloaded scores into the fields would otherwise trigger a write-back and a
		// ranking update for each field.
		disableEditTextListeners = true;
		updateScores(true);
		disableEditTextListeners = false;
	}

	/**
	 * Update scores and participants ranking.
	 *
	 * @param updateScoreText true to update score EditText.
	 */
	final void updateScores(final boolean updateScoreText) {
		ArrayList<Tournament.ParticipantVersus> listForRanking = new ArrayList<>();

		for (Tournament.ParticipantVersus participant : participants) {
			participant.score = Participant.getVersusScore(participant.entity.getId(),
					eventId);

			if (updateScoreText) {
				participant.scoreText.setText(participant.score + "");
			}

			listForRanking.add(participant);
		}

		Tournament.updateVersusRanking(this, listForRanking);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.tournament_versus_menu, menu);

		return true;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Restoring state puts the saved text back into the score fields, which must not be stored
		// as edits.
		disableEditTextListeners = true;
		super.onRestoreInstanceState(savedInstanceState);
		disableEditTextListeners = false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_participant:
			new ParticipantPickerDialog().show(getSupportFragmentManager(),
					"error sd card");
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class ParticipantPickerDialog extends DialogFragment {

		@SuppressWarnings("synthetic-access")
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final TournamentVersusActivity activity =
					(TournamentVersusActivity) getActivity();

			builder.setTitle(R.string.add_participant);
			// Kept on the activity so the click listener below indexes the same list the labels
			// came from.
			activity.otherParticipants =
					Tournament.getOtherParticipants(activity.tournament.getId());
			String []labels = new String[activity.otherParticipants.size()];
			for (int i = 0; i < activity.otherParticipants.size(); ++i) {
				labels[i] = activity.otherParticipants.get(i).toString();
			}

			builder.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					Tournament.addParticipant(activity.tournament.getId(),
							activity.otherParticipants.get(which).getId());
					// The rows are rebuilt before updateScores, which fills in the new score
					// fields.
					activity.updateParticipantsViews();
					activity.updateScores(true);
				}
			});

			return builder.create();
		}
	}
}
