/*
 * Binds a list of matches to rows showing each team's participant names stacked vertically, the
 * two results, and an optional date and hour. Rows are reused through ViewHolder; the name
 * containers are emptied and refilled on every bind. Matches carrying the generated-match label
 * are drawn as placeholders, with grey italic names and blank scores, and the names of the team
 * with the higher result are bold. Whether the date and hour show depends on per-tournament
 * preferences, and their values are read per match event.
 */
package org.qualazo.scores3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.TournamentPreferences;

/**
 * Adapter to display each match and corresponding final/temporary result.
 */
public class MatchAdapter extends BaseAdapter {

	/** Widget holder, used to keep reference to the different widget of a single view. */
	protected static class ViewHolder {
		public TextView date;

		public TextView hour;

		/**
		 * One TextView per participant is added to this container on each bind.
		 */
		public LinearLayout team1_name;

		public TextView team1_score;

		public LinearLayout team2_name;

		public TextView team2_score;
	}

	/** Match list to display. */
	public ArrayList<Match> list = new ArrayList<>();

	private Context context;

	/** Inflater for the view. */
	private LayoutInflater inflater;

	/**
	 * Used only to look up the date and hour display preferences.
	 */
	private long tournamentId;

	/**
	 * Constructor.
	 *
	 * @param context context to create view
	 * @param tournamentId tournament id
	 */
	public MatchAdapter(final Context context, final long tournamentId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tournamentId = tournamentId;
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
		// Positions serve as ids, so ids change when the list changes.
		return position;
	}

	/**
	 * Get Match object corresponding to index.
	 *
	 * @param index index of the match
	 * @return match match
	 */
	public Match getMatch(final int index) {
		return list.get(index);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		// Inflation and view lookups happen only for new rows; reused rows get their holder from
		// the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.match_list_item, null);
			holder = new ViewHolder();
			holder.team1_name = (LinearLayout) view.findViewById(R.id.team1_name);
			holder.team1_score = (TextView) view.findViewById(R.id.team1_score);
			holder.team2_score = (TextView) view.findViewById(R.id.team2_score);
			holder.team2_name = (LinearLayout) view.findViewById(R.id.team2_name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.hour = (TextView) view.findViewById(R.id.hour);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Match match = list.get(position);

		// A reused row still holds the previous match's names, so both containers are emptied
		// before adding these.
		holder.team1_name.removeAllViews();
		holder.team2_name.removeAllViews();

		// One LayoutParams instance is shared by every name view in this row.
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView text;

		for (Entity participant : match.team1) {
			text = (TextView) inflater.inflate(R.layout.match_list_item_participant, null);
			text.setText(participant.getString("name"));
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setGravity(Gravity.LEFT);

			// Placeholder matches are recognised only by this exact label text.
			if ("--label for generated match--".equals(match.label)) {
				text.setTextColor(Color.GRAY);
				text.setTypeface(null, Typeface.ITALIC);
			}

			// Strict comparison: with 2 to 1 team 1 is bold, with 2 to 2 neither team is.
			if (match.result1 > match.result2) {
				text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
			}

			holder.team1_name.addView(text, lp);
		}

		for (final Entity participant : match.team2) {
			text = (TextView) inflater.inflate(R.layout.match_list_item_participant, null);
			text.setText(participant.getString("name"));
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setGravity(Gravity.RIGHT);

			if ("--label for generated match--".equals(match.label)) {
				text.setTextColor(Color.GRAY);
				text.setTypeface(null, Typeface.ITALIC);
			}

			if (match.result1 < match.result2) {
				text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
			}

			holder.team2_name.addView(text, lp);
		}

		// Placeholders show empty scores rather than their stored results.
		if (!"--label for generated match--".equals(match.label)) {
			holder.team1_score.setText(match.result1 + "");
			holder.team2_score.setText(match.result2 + "");
		} else {
			holder.team1_score.setText("");
			holder.team2_score.setText("");
		}

		// Hidden first because a reused row may still be showing another match's date.
		holder.date.setVisibility(View.GONE);
		if (TournamentPreferences.isTournamentMatchDisplayDate(tournamentId, context)) {
			String date = TournamentPreferences.getMatchDate(match.idEvent, context);
			// An empty stored date leaves the field hidden even when display is enabled.
			if (!"".equals(date)) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(date);
			}
		}

		holder.hour.setVisibility(View.GONE);
		if (TournamentPreferences.isTournamentMatchDisplayHour(tournamentId, context)) {
			String hour = TournamentPreferences.getMatchHour(match.idEvent, context);
			if (!"".equals(hour)) {
				holder.hour.setVisibility(View.VISIBLE);
				holder.hour.setText(hour);
			}
		}

		return view;
	}
}
