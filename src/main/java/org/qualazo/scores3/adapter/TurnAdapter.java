package org.qualazo.scores3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Tournament;

/**
 * Adapter that display all scores for each turn in a table.
 */
public class TurnAdapter extends BaseAdapter {
	/** Adapter context. */
	private Context context;

	/**
	 * Used as the layout params of every cell, so it must be set before rows are drawn.
	 */
	public TableRow.LayoutParams cellWidth;

	/** Inflater for the view to display. */
	private LayoutInflater mInflater;

	/** Scores for each turn to display. */
	ArrayList<ArrayList<Integer>> list = new ArrayList<>();

	/**
	 * Constructor.
	 *
	 * @param context context for displayed view
	 */
	public TurnAdapter(final Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A new row is built on every call; convertView is never reused.
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(context.getResources()
									 .getColor(android.R.color.transparent));

		TextView t;

		for (Integer score : list.get(position)) {
			t = (TextView) mInflater.inflate(R.layout.table_data_cell, null);
			t.setText(score + "");
			t.setBackgroundColor(context.getResources()
										.getColor(android.R.color.transparent));
			ll.addView(t, cellWidth);
		}

		return ll;
	}

	/**
	 * Update all scores to display.
	 *
	 * @param data data to update
	 * @param idTournament tournament id
	 */
	public void updateScores(
			final HashMap<Long, Tournament.ParticipantScores> data,
			final long idTournament) {
		// notifyDataSetChanged is not called here; the caller must call it to redraw.
		list = new ArrayList<>();

		// The turn count comes from one arbitrary participant, so all participants are expected to
		// have the same number of turns. An empty map throws NoSuchElementException.
		int nbTurns = data.values().iterator().next().scores.size();

		for (int i = 0; i < nbTurns; i++) {
			ArrayList<Integer> turn = new ArrayList<>();
			ArrayList<Tournament.ParticipantScores> values =
					new ArrayList<>(data.values());
			// Sorting by ParticipantScores' natural order keeps the columns in the same
			// participant order on every turn row.
			Collections.sort(values);

			for (Tournament.ParticipantScores participant : values) {
				// Row i holds turn i, one cell per participant.
				turn.add(participant.getScore(i));
			}
			list.add(turn);
		}
	}
}
