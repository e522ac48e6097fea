/*
 * Shows a tournament's matches as a list above a ranking table, and lets the user add, edit,
 * delete or generate matches, add participants and reset the tournament. updateData reloads the
 * match list from Tournament, rebuilds the ranking table from that list and refreshes the adapter;
 * it runs on every resume and after each change a dialog makes. The dialogs are static
 * DialogFragments that read and write the hosting activity's package-level fields: selectedMatch,
 * set when the context menu opens; matchRanking and possibleMatches, read when generating matches;
 * and participants, filled by the picker. The generate dialog therefore depends on matchRanking
 * having been loaded by an earlier updateData.
 */
package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Event;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Participant;
import org.qualazo.scores3.data.ParticipantMatchRanking;
import org.qualazo.scores3.data.Tournament;

public class TournamentMatchActivity extends TournamentActivity {
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createLayout();
    // Dialogs open before a rotation are rebuilt in onStart, so the matches, the ranking and the
    // restored selection they read are loaded here already.
    if (savedInstanceState != null) {
      updateData();
      onRestoreInstanceState(savedInstanceState);
    }
  }

  /**
   * Builds the views once per creation; tapping a match row opens the edit screen for that match's
   * event id, and a long press goes through the context menu.
   */
  protected void createLayout() {
    setContentView(R.layout.tournament_match);
    setTitle(tournament.getString("label"));
    rankingTable = (TableLayout) findViewById(R.id.ranking_table);
    rankingScrollView = (org.qualazo.scores3.widget.ScrollView) findViewById(R.id.ranking_scroll);

    // The adapter starts with only the tournament id; its list is filled later by updateData.
    adapter = new org.qualazo.scores3.adapter.MatchAdapter(this,
                                                       tournament.getId());
    matchListView = (ListView) findViewById(android.R.id.list);
    matchListView.setAdapter(adapter);

    matchListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
          startModificationActivity(adapter.getMatch(position).idEvent);
        }
      });

    registerForContextMenu(matchListView);
  }

  /**
   * Reloading on each resume picks up matches added or edited in TournamentNewMatchActivity, since
   * that activity writes to storage and returns here.
   */
  protected void onResume() {
    super.onResume();
    updateData();
  }

  /**
   * The order matters: matchList is loaded first because updateMatchRankingTable computes the
   * ranking from it, and the adapter is only handed the list afterwards.
   */
  final void updateData() {
    matchList = Tournament.getMatchList(tournament.getId(), false);
    ((TextView) findViewById(R.id.header_matches_list)).setText(
                     getString(R.string.matches_list, matchList.size()));

    updateMatchRankingTable();
    adapter.list = matchList;
    adapter.notifyDataSetChanged();
  }

  final void updateMatchRankingTable() {
    // Keeps the table's first child and removes every later row, so repeated calls replace the
    // ranking rather than appending to it.
    rankingTable.removeViews(1, rankingTable.getChildCount() - 1);

    // The ranking is recomputed from the freshly loaded match list and kept in matchRanking, which
    // the generate dialog later reads as the participant list.
    matchRanking = Tournament.getMatchRanking(matchList, tournament.getId(), this);

    for (ParticipantMatchRanking ranking : matchRanking) {
      View row = View.inflate(this, R.layout.match_ranking_row, null);

      TextView rankText =(TextView) row.findViewById(R.id.ranking_text);
      rankText.setText(ranking.position + "");

      ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
      Participant.setAvatarDrawable(this, ranking.participant, avatar);

      TextView nameText = (TextView) row.findViewById(R.id.name);
      nameText.setText(ranking.name);
      nameText.setGravity(Gravity.LEFT);

      TextView pointsText = (TextView) row.findViewById(R.id.points);
      // The "#.##" pattern shows at most two decimals and drops trailing zeros, so 3.0 prints as
      // "3", 2.5 as "2.5" and 1.666 as "1.67".
      pointsText.setText(decimalFormatter.format(ranking.points));

      ((TextView) row.findViewById(R.id.winMatch)).setText(ranking.winMatch + "");
      ((TextView) row.findViewById(R.id.nullMatch)).setText(ranking.nullMatch+"");
      ((TextView) row.findViewById(R.id.lostMatch)).setText(ranking.lostMatch+"");
      ((TextView) row.findViewById(R.id.forPoints)).setText(ranking.forPoints + "");
      ((TextView) row.findViewById(R.id.againstPoints)).setText(ranking.againstPoints + "");
      ((TextView) row.findViewById(R.id.diffPoints)).setText(ranking.diffPoints + "");

      rankingTable.addView(row);
    }
  }

  /**
   * Records which match the menu was opened on, both as an object for the dialogs and as a
   * position that can be saved across recreation.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (v.getId() == android.R.id.list) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      selectedMatch = (Match) adapter.getItem(info.position);
      selectedMatchPosition = info.position;
      menu.setHeaderTitle(selectedMatch.result1 + " - " + selectedMatch.result2);
      menu.add(Menu.NONE, MENU_DELETE, 1, R.string.delete);
      menu.add(Menu.NONE, MENU_MODIFY, 1, R.string.modify);
    }
  }

  /**
   * Delete goes through a confirmation dialog that reads selectedMatch, while modify opens the
   * edit screen straight away.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_DELETE:
        new ConfirmDeleteDialog().show(getSupportFragmentManager(),
                                       "confirm delete");
        break;
      case MENU_MODIFY:
        startModificationActivity(selectedMatch.idEvent);
        break;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * The same activity serves for new matches; passing id_event makes it edit that existing match.
   */
  private void startModificationActivity(long matchId) {
    Intent intent = new Intent(this, TournamentNewMatchActivity.class);
    intent.putExtra("id_tournament", tournament.getId());
    intent.putExtra("id_event", matchId);
    startActivity(intent);
  }

  /**
   * Lists the team-size pairings possible with the current number of ranked participants and
   * returns one label per pairing. The pairs are stored in possibleMatches in the same order as
   * the labels, so the generate dialog maps a clicked index straight back to its pair. With fewer
   * than two participants no pair passes the size check and the result is empty.
   */
  private CharSequence[] getPossibleParticipantsNumbers() {
    ArrayList<int[]> pairs = new ArrayList<int[]>();
    int participantNumber = matchRanking.size();

    /* Compute all possible matches */
    int i;
    // Only pairs with i <= j and i + j <= n are kept, so each size combination appears once; for 4
    // participants this yields (1,1), (1,2), (1,3) and (2,2).
    for (i = 1; i <= participantNumber; i++)
      for (int j = i; j <= participantNumber; j++)
        if (i + j <= participantNumber)
          pairs.add(new int[] { i, j });

    possibleMatches = new ArrayList <int []>();

    /* Sort for a nice presentation */
    for (i = 0; i < participantNumber; i++) {
      // Groups pairs by size difference, smallest first, and walks pairs backwards so larger teams
      // come first within a group. For 4 participants: (2,2), (1,1), (1,2), (1,3). The largest
      // difference is n-2, so every pair is added exactly once.
      for (int j = pairs.size() - 1; j >= 0; j--) {
        int [] pair = pairs.get(j);
        if (Math.abs(pair[1] - pair[0]) == i)
          possibleMatches.add(pair);
      }
    }

    String [] result = new String [possibleMatches.size()];
    for (i = 0; i < possibleMatches.size(); i++) {
      int [] matchPair = possibleMatches.get(i);
      String nbMatchesStr;
      // The count shown in the label comes from Match.calculateMatchNumber and is only for
      // display; generation itself enumerates groups separately.
      int nbMatches = Match.calculateMatchNumber(participantNumber, matchPair[0], matchPair[1]);

      if (matchPair[0] == matchPair[1]) /* Teams of equal size: each match is counted twice */
        nbMatches /= 2;

      if (nbMatches > 1)
        nbMatchesStr= " [" + nbMatches + " " + getString(R.string.matchs) + "]";
      else
        nbMatchesStr= " [" + nbMatches + " " + getString(R.string.match) + "]";
      // Only the bracketed count is lowercased, giving a label such as "1 against 3 [4 matchs]"
      // built from the localized strings.
      result[i] = matchPair[0] + " " + getString(R.string.against) + " " + matchPair[1] + " " + (nbMatchesStr).toLowerCase();
    }

    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.tournament_match_menu, menu);
    return true;
  }

  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A position of -1 means no match was selected when the state was saved.
    outState.putInt("selectedMatch", selectedMatchPosition);
    outState.putBoolean("rankingVisible", rankingVisible);
    outState.putBoolean("matchesVisible", matchesVisible);
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    selectedMatchPosition = savedInstanceState.getInt("selectedMatch");
    // The saved position is turned back into a Match only if the reloaded list is still long
    // enough, so a list that shrank leaves selectedMatch unset instead of indexing past its end.
    if (selectedMatchPosition != -1 && adapter.getCount() > selectedMatchPosition)
      selectedMatch = (Match) adapter.getItem(selectedMatchPosition);
    rankingVisible = savedInstanceState.getBoolean("rankingVisible");
    matchesVisible = savedInstanceState.getBoolean("matchesVisible");
  }

  /**
   * Each item either starts another activity with the tournament id or shows one of the dialog
   * fragments below; every path falls through to the superclass result.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_new_match: {
          Intent intent = new Intent(this, TournamentNewMatchActivity.class);
          intent.putExtra("id_tournament", tournament.getId());
          startActivity(intent);
          break;
        }
      case R.id.menu_generate_matches:
        new GenerateMatchesDialog().show(getSupportFragmentManager(),
                                    "generate matches");
        break;

      case R.id.menu_tournament_settings: {
          Intent intent = new Intent(this, TournamentMatchPreferencesActivity.class);
          intent.putExtra("tournament_id", tournament.getId());
          startActivity(intent);
          break;
        }
      case R.id.menu_add_participant:
        new ParticipantPickerDialog().show(getSupportFragmentManager(),
                                           "participant picker");

        break;

      case R.id.menu_reset_tournament:
        new ResetTournamentDialog().show(getSupportFragmentManager(),
                                         "reset tournament");
        break;

    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * Asks before deleting selectedMatch, titling the dialog with its two results; on yes the match
   * is deleted and the list and ranking are reloaded, and no does nothing.
   */
  public static class ConfirmDeleteDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final TournamentMatchActivity activity = (TournamentMatchActivity) getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setMessage(R.string.confirm_delete).setCancelable(false)
        .setTitle(activity.selectedMatch.result1 + " - " + activity.selectedMatch.result2)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            activity.selectedMatch.delete();
            activity.updateData();
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            ;
          }
        });
      return builder.create();
    }
  }

  /**
   * Offers the size pairings from getPossibleParticipantsNumbers; building the items refills
   * possibleMatches, so the clicked index selects the matching pair. The chosen pairing is
   * expanded into every match between disjoint groups of those sizes, and each match is stored as
   * a new event.
   */
  public static class GenerateMatchesDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final TournamentMatchActivity activity = (TournamentMatchActivity) getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.select_participant_number)
        .setItems(activity.getPossibleParticipantsNumbers(),
                  new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            int [] choosenMatch = activity.possibleMatches.get(which);
            int nb1 = choosenMatch[0], nb2 = choosenMatch[1];
            ArrayList <Entity> participants = new ArrayList<Entity> ();
            for (ParticipantMatchRanking participant : activity.matchRanking)
              participants.add(participant.participant);

            Participant.Combinaison combinator = new Participant.Combinaison();

            // Combinaison produces the participant groups of size nb1 and of size nb2; when both
            // sizes are equal the two lists hold the same groups.
            ArrayList<ArrayList <Entity>> combinaisons1 = combinator.getParticipantsCombinaisons(participants, nb1);
            ArrayList<ArrayList <Entity>> combinaisons2 = combinator.getParticipantsCombinaisons(participants, nb2);
            ArrayList <String> createdEvents = new ArrayList<String>();
            ArrayList <ArrayList <Entity>[]> matchesToCreate = new ArrayList<ArrayList<Entity>[]>();
            for (ArrayList <Entity> combinaison1 : combinaisons1) {
              for (ArrayList <Entity> combinaison2 : combinaisons2) {
                boolean valid = true;
                /* Only valid matches */
                for (Entity participant1 : combinaison1) {
                  // A pairing is rejected as soon as any member of the first group also appears in
                  // the second, since nobody can play against themselves.
                  if (combinaison2.contains(participant1)) {
                    valid = false;
                    break;
                  }
                }

                /* No redundant */
                if (valid && !createdEvents.contains(combinaison1.hashCode() + "|" + combinaison2.hashCode())) {
                  matchesToCreate.add(new ArrayList [] { combinaison1, combinaison2 });
                  createdEvents.add(combinaison1.hashCode() + "|" + combinaison2.hashCode());
                  createdEvents.add(combinaison2.hashCode() + "|" + combinaison1.hashCode());
                }
              }
            }

            // Shuffling with a time-seeded Random makes the creation order, and so the list order,
            // differ from one generation to the next.
            Collections.shuffle(matchesToCreate, new Random(System.nanoTime()));
            for (ArrayList<Entity> [] match : matchesToCreate) {
              ArrayList <Entity> combinaison1 = match[0];
              ArrayList <Entity> combinaison2 = match[1];
              // Each queued match becomes a new event in this tournament, with the first group
              // stored under TEAM1 and the second under TEAM2, both starting at a score of 0, and
              // the screen is reloaded after each event.
              long idEvent = Event.createEvent(activity.tournament.getId(),
                                               "--label for generated match--");
              Tournament.addResults(idEvent, combinaison1,
                                    TEAM1, 0);
              Tournament.addResults(idEvent, combinaison2,
                                    TEAM2, 0);
              activity.updateData();
            }
          }
        });
      return builder.create();
    }
  }

  /**
   * Filled by ParticipantPickerDialog when it opens; its indexes match the labels it shows, so a
   * clicked index selects the participant.
   */
  ArrayList <Entity> participants;
  /**
   * Written by getPossibleParticipantsNumbers and read by GenerateMatchesDialog; its order matches
   * the labels shown in that dialog.
   */
  ArrayList <int []> possibleMatches;

  /**
   * Lists the participants Tournament.getOtherParticipants returns, labeled by toString, and adds
   * the clicked one to this tournament before refreshing the ranking.
   */
  public static class ParticipantPickerDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final TournamentMatchActivity activity = (TournamentMatchActivity) getActivity();

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.add_participant);
      activity.participants = Tournament.getOtherParticipants(activity.tournament.getId());
      String [] labels = new String[activity.participants.size()];

      for (int i = 0; i < activity.participants.size(); i++)
        labels[i] = activity.participants.get(i).toString();

      builder.setItems(labels, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          Tournament.addParticipant(activity.tournament.getId(),
                                    activity.participants.get(which).getId());

          // The first table row's height is read before reloading so the ranking scroll view can
          // be grown by one row for the new participant.
          int rowHeight = activity.rankingTable.getChildAt(0).getHeight();
          activity.updateData();
          activity.updateMatchRankingTable();
          // Converts 3 dp to pixels for the current screen as extra spacing, for example 6 px at a
          // density of 2.0.
          int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
          activity.rankingScrollView.setSize(activity.rankingScrollView.getWidth(),
                                             activity.rankingScrollView.getHeight() + rowHeight
                                             + pix);
        }
      });

      return builder.create();
    }
  }

  /**
   * Confirms before calling Tournament.resetTournament for this tournament; after a reset the list
   * and ranking are reloaded, while no leaves everything unchanged.
   */
  public static class ResetTournamentDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final TournamentMatchActivity activity = (TournamentMatchActivity) getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.reset_tournament)
        .setMessage(R.string.confirm_reset_tournament)
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Tournament.resetTournament(activity.tournament.getId());
            activity.updateData();
          }
        });
      return builder.create();
    }
  }

  /**
   * Starts at -1 for no selection; set by the context menu and restored from saved state.
   */
  private int selectedMatchPosition = -1;

  /* List of user matches */
  private ListView matchListView;
  private org.qualazo.scores3.adapter.MatchAdapter adapter;
  private ArrayList <Match> matchList;
  ArrayList <ParticipantMatchRanking> matchRanking;

  /**
   * Both flags are saved and restored across recreation and start true.
   */
  private boolean rankingVisible = true, matchesVisible = true;

  org.qualazo.scores3.widget.ScrollView rankingScrollView;

  /* Selection */
  Match selectedMatch;
  /**
   * Item ids added to the match context menu and handled in onContextItemSelected.
   */
  private final static int MENU_DELETE = 1;
  private final static int MENU_MODIFY = 2;
  TableLayout rankingTable;
  /**
   * Formats ranking points; see updateMatchRankingTable for examples.
   */
  private DecimalFormat decimalFormatter = new DecimalFormat("#.##");

  /**
   * Team keys under which generated matches store each group's results through
   * Tournament.addResults.
   */
  public static final String TEAM1 = "team1";
  public static final String TEAM2 = "team2";

}
