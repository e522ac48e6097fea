/*
 * Shows a category's ranking screen: a five-row table of the points given for each finishing
 * position, and a table with one row per participant. onCreate resolves the category from the id
 * in the intent and closes the screen if it cannot. onResume rebuilds both tables every time, so
 * point values changed in CategoryRankingPreferencesActivity appear on return. The menu opens
 * those settings, shares the category or exports it to CSV. A failed export opens a dialog whose
 * OK button closes this screen.
 */
package org.qualazo.scores3.activity.tournament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.qualazo.scores3.R;
import org.qualazo.scores3.adapter.AvatarAdapter;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.CategoryPreferences;
import org.qualazo.scores3.data.Participant;

public class CategoryRankingActivity extends ActionBarActivity{

	private Entity category;
	private long categoryId;
	private TableLayout rankingTable, scoringTable;
	/**
	 * Holds the five point values for positions 1 to 5 at indexes 0 to 4, refilled on each
	 * populateScoringTable call.
	 */
	private static int[] scores;
	
	public static final String INTENT_KEY_CATEGORY_ID = "category_id";
	/**
	 * Indexes line up with scores: positions[i] labels scores[i], and both have five entries.
	 */
	private static final int[] positions = {R.string.abbr_first, R.string.abbr_second, 
		R.string.abbr_third, R.string.abbr_fourth, R.string.abbr_fifth};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_ranking);
		
		try {
			Bundle extras = getIntent().getExtras();
			if (category == null) {
				if (extras != null) {
					// -1 marks a missing id, in which case the lookup is skipped and category
					// stays null.
					categoryId = extras.getLong(INTENT_KEY_CATEGORY_ID, -1);
					if (categoryId != -1) {
						category = Category.findById(categoryId);
					}
				}

			}

			if (category == null) {
				finish();
			}
			
			rankingTable = (TableLayout) findViewById(R.id.ranking_table);
			scoringTable = (TableLayout) findViewById(R.id.scoring_table);
			
			setTitle(getString(R.string.ranking_csv_export) + " [" + category.getString("name") + "]");
			
		} catch (Exception e) {
			// Any exception thrown while resolving the category or setting the title also closes
			// the screen.
			finish();
		}	
	}

	/**
	 * Create the table that displays the scores for the category and ranking.
	 */
	private void populateScoringTable(){
		// Ranking position n is stored at index n-1; for example, position 1 becomes scores[0] and
		// is shown next to positions[0].
		scores = new int[]{CategoryPreferences.getRankingPoints(category.getId(), 1, this), 
				   CategoryPreferences.getRankingPoints(category.getId(), 2, this),
				   CategoryPreferences.getRankingPoints(category.getId(), 3, this),
				   CategoryPreferences.getRankingPoints(category.getId(), 4, this),
				   CategoryPreferences.getRankingPoints(category.getId(), 5, this)};
	    TableRow scoreRow;
	    
	    // Clears the rows from the previous resume before the five rows are added again.
	    scoringTable.removeAllViews();
	    
	    for(int i = 0; i < scores.length; i++){
	    	scoreRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.category_scoring_row, null);
	    	((TextView)scoreRow.findViewById(R.id.position)).setText(getString(positions[i]));
	    	
	    	//one point takes the singular form of the points label
	    	int pointsFormat;
	    	if(scores[i] == 1){
	    		pointsFormat = R.string.x_point;
	    	} else {
	    		pointsFormat = R.string.x_points;
	    	} 
	    	((TextView)scoreRow.findViewById(R.id.points)).setText(getString(pointsFormat, scores[i]));
	    	
	    	scoringTable.addView(scoreRow);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		populateScoringTable();
		updateRankingTable();
	}

	/**
	 * Adds one ranking row per participant to the table.
	 */
	private void updateRankingTable() {
		Category.ParticipantCategoryRanking p;
		TableRow rankingRow;
		//We remove all the rows except the header row.
		rankingTable.removeViews(1, rankingTable.getChildCount() - 1);
		// Rows appear in the order of this list; rank and per-position counts come from Category.
		ArrayList<Category.ParticipantCategoryRanking> list = Category.getCategoryRanking(this, category.getId());
		for (int i = 0; i < list.size(); i++) {
			p = list.get(i);
			rankingRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.category_ranking_row, null);
			rankingTable.addView(rankingRow);
			((TextView) rankingRow.findViewById(R.id.ranking_text)).setText(p.ranking + "");
			ImageView avatar = (ImageView) rankingRow.findViewById(R.id.avatar);
			// Uses Participant's avatar helper, not the static method of the same name in this
			// class.
			Participant.setAvatarDrawable(this, p.participant, avatar);
			((TextView) rankingRow.findViewById(R.id.name)).setText(p.participant.getString("name"));

			((TextView) rankingRow.findViewById(R.id.points)).setText(p.getPoints() + "");
			((TextView) rankingRow.findViewById(R.id.position_1)).setText(p.position1 + "");
			((TextView) rankingRow.findViewById(R.id.position_2)).setText(p.position2 + "");
			((TextView) rankingRow.findViewById(R.id.position_3)).setText(p.position3 + "");
			((TextView) rankingRow.findViewById(R.id.position_4)).setText(p.position4 + "");
			((TextView) rankingRow.findViewById(R.id.position_5)).setText(p.position5 + "");
		}
	}
	
	/**
	 * Sets the built-in avatar picked by the participant's avatar index in
	 * AvatarAdapter.mThumbIds. Then, for a non-zero contact_id such as 42, it tries to replace it
	 * with the app file "42.png". An IOException, including a missing file, is printed and the
	 * built-in image stays.
	 */
	public static void setAvatarDrawable(Context context,Entity participant, ImageView avatar){
		//Set the avatar drawable and if contact id is different from 0, try to load the provider image.
		avatar.setImageResource(AvatarAdapter.mThumbIds[participant.getInt("avatar")]);
		
		int contactId = participant.getInt("contact_id");
		if(contactId != 0){
			try {
				FileInputStream in = new FileInputStream(context.getFileStreamPath(contactId + ".png"));
				avatar.setImageDrawable(new BitmapDrawable(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.category_ranking, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch(item.getItemId()){
		  case R.id.menu_category_settings:
			  Intent intent = new Intent(this, CategoryRankingPreferencesActivity.class);
		      // Passes the id under the same key that CategoryRankingPreferencesActivity reads.
		      intent.putExtra(INTENT_KEY_CATEGORY_ID, category.getId());
		      startActivity(intent);
			  break;
		  case R.id.menu_share_results:
			  Category.shareCategory(this, category);
			  break;
		  case R.id.menu_category_ranking:
			  // exportCSV returns false when the export fails, which triggers the error dialog.
			  if(!Category.exportCSV(this, category)){
				  showErrorDialog();
			  }
			  break;
	  }
	  // Every handled item still returns the superclass result.
	  return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Show the error dialog defined by the ImportErrorDialog class
	 */
	private void showErrorDialog(){
	    DialogFragment newFragment = new ImportErrorDialog();
	    newFragment.show(getSupportFragmentManager(), "error sd card");
	}
	
	/**
	 *
	 * A modal dialog with "Sdcard error" message.
	 * If this dialog is displayed, the export didn't work properly
	 */
	public static class ImportErrorDialog extends DialogFragment {
		
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setTitle(R.string.error);
	    	builder.setMessage(R.string.error_import_participants);
	    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			//close the screen along with the dialog
	                getActivity().finish();
	            }
	        });
	    	return builder.create();
	    }		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is kept across recreation; the category entity is not stored in the bundle.
		outState.putLong("categoryId", categoryId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		categoryId = savedInstanceState.getLong("categoryId");
		Category.findById(categoryId);
		if(category == null){
			finish();
		}
	}
}
