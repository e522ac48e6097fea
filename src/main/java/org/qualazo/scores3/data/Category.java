/*
 * Reads, deletes, shares and exports categories stored through DataFramework, and builds a
 * category-wide leaderboard from the category's tournaments. getCategoryRanking walks each
 * tournament of the category and turns that tournament's own ranking into per-participant counts
 * of first to fifth places. It then sorts participants by points weighted through
 * CategoryPreferences and assigns shared ranks. getTextToShare renders that leaderboard as chooser
 * text for shareCategory and exportCSV, and getCSV renders it as CSV rows. Deletion removes the
 * category's tournaments through Tournament before the category row itself.
 */
package org.qualazo.scores3.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.qualazo.scores3.R;

/**
 * 
 * Facade for ENTITY = category
 *
 */
public class Category {
	/**
	 * Encoding used for the file written by exportCSV.
	 */
	public static final String CSV_CHARSET = "ISO-8859-1";
	
	/*
	 * Category list of images
	 */
	public static int[] icons = (new int[] {				
		R.drawable.tennis,
		R.drawable.racing,
		R.drawable.football,
		R.drawable.badminton,
		R.drawable.cards_game,
		R.drawable.basket,
		R.drawable.footing,
		R.drawable.archery,
		R.drawable.rugby,
		R.drawable.baseball,
		R.drawable.combat,
		R.drawable.swords,
		R.drawable.pool,
		R.drawable.chess,
		R.drawable.dart,
		R.drawable.golf,
		R.drawable.target,
		R.drawable.ski,
		R.drawable.snowboard,
		R.drawable.cycling
	});
	
	/**
	 * List all categories
	 * @param context
	 * @return
	 */
	public static List<Entity> fetchAll(Context context) {
		// Unfiltered list of every category row, sorted in place by name ignoring case, so the
		// derived arrays below share one order.
		List<Entity> result = DataFramework.getInstance().getEntityList("category");
		Collections.sort(result, new categoryComparator());
		
		return result;
	}
	
	/**
	 * Retrieve All categories names
	 * @param context
	 * @return
	 */
	public static String [] fetchAllString(Context context) {
		String [] result;
		List<Entity> list;
		
		// fetchAllString and fetchAllId each index the same sorted list, so entry i of the name
		// array and entry i of the id array describe the same category as long as no row changes
		// between the two calls.
		list = fetchAll(context);
		int size = list.size();
		result = new String [size];
		for (int i = 0 ; i < size ; i++){
			result[i] = list.get(i).getString("name");
		}

		return result;
	}
		
	/**
	 * List all categories
	 * @param context
	 * @return
	 */
	public static long [] fetchAllId(Context context) {
		long [] result;
		List<Entity> list;
		
		list = fetchAll(context);
		int size = list.size();
		result = new long [size];
		for (int i = 0 ; i < size ; i++){
			result[i] = list.get(i).getId();
		}
		
		return result;
	}

	/**
	 * Find the category from his identifier
	 * @param idCategory
	 * @return Entity
	 */
	public static Entity findById(long idCategory) {
		// The id is concatenated into the where clause; the first matching row is returned, or
		// null when no row has that id.
		List<Entity> list = DataFramework.getInstance().getEntityList("category", "_id = " +idCategory);
		if ( list.size() > 0 ) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Delete a category and all his tournaments which belongs to
	 * @param id
	 * @return number of deleted category rows
	 */
	public static int delete(long id) {
		// Tournaments are deleted first through Tournament.delete, then the category row; the
		// returned count is 0 when no row had that id.
		SQLiteDatabase db = DataFramework.getInstance().getDB();

		// Delete tournaments
		List <Entity> tournaments = Tournament.findByCategory(id);
		for ( Entity t : tournaments ) {
			Tournament.delete(t);
		}
		// Delete category
		return db.delete("category", "_id = " +id, null);
	}
	
	
	/**
	 * Launch sharing action for a category
	 * @param activity
	 * @param category
	 */
	public static void shareCategory(Activity activity, Entity category) {
		// The intent is built in steps: an optional image stream, then type, subject and text.
		Intent share = new Intent(Intent.ACTION_SEND);
				
		// Generating text to share
		String textToShare = getTextToShare(activity, category);
		String subject = category.getString("name");
		
		// Image generation is best effort: any exception is logged and the chooser still opens
		// with subject and text, only without EXTRA_STREAM.
		try {
			// Register layout from XML
			LayoutInflater factory = activity.getLayoutInflater();
			View myView = factory.inflate(R.layout.share, null);
			//Fix size for image
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources().getDisplayMetrics());
			// 240 dp converted to pixels for the current density, e.g. 480 px at a density factor
			// of 2, so the rendered card keeps the same physical width across screens.
			myView.setMinimumWidth(size);
			TextView tv = (TextView) myView.findViewById(R.id.title);
			tv.setText(subject);
			TextView text = (TextView) myView.findViewById(R.id.text);
			text.setText(textToShare);
		    
		    // Generate bitmap from XML
		    Bitmap bitmap = Tournament.loadBitmapFromView(myView);

		    // Create content URI from bitmap
			String bitmapPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,"title", null);
			// insertImage returns the content URI of the new MediaStore entry as a string; a null
			// result makes Uri.parse throw, and the catch below drops the attachment.
			Uri bitmapUri = Uri.parse(bitmapPath);
		    // Add it into intent
			share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
		} catch (Exception e) {
			Log.w("Category", "error while generating image to share");
		}
		
		// Finish intent creation
		share.setType("image/*");
		// Subject and text are attached in every case, so receivers that ignore the stream still
		// get the ranking.
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, textToShare);
		
		// Launch activity
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share) +" "+subject));
	}
	
	/**
	 * Generates text to share from category entity
	 * @param context
	 * @param category
	 * @return string
	 */
	private static String getTextToShare(Context context, Entity category) {
		// Builds a heading line and then one line per participant in leaderboard order, e.g. "1 -
		// <name> (12 <points>)".
		ArrayList<ParticipantCategoryRanking> ranking = getCategoryRanking(context, category.getId());
		String text = context.getString(R.string.result_of_activity, category.getString("name"))+"\n\n";
		for ( ParticipantCategoryRanking pcr : ranking ) {
			int points = pcr.getPoints();
			String ptString;
			// Only totals above 1 take the plural string; 0 and 1 both use the singular.
			if ( points > 1 ) {
				ptString = context.getString(R.string.points);
			} else {
				ptString = context.getString(R.string.point);
			}
			text += pcr.ranking +" - "+pcr.participant.getString("name")+" ("+points+" "+ptString+")\n";
		}
		return text;
	}
	
	/**
	 * Retrieve the category ranking for all participants of its tournaments
	 * @param context
	 * @param categoryId
	 * @return
	 */
	public static ArrayList<ParticipantCategoryRanking> getCategoryRanking(Context context, long categoryId){
		// Tournaments of a type other than the three handled below add nothing, and a participant
		// placed below fifth is still added to the list but gains no count.
		ArrayList<Entity> tournaments = Tournament.findByCategory(categoryId);
		ArrayList<ParticipantCategoryRanking> categoryRanking = new ArrayList<ParticipantCategoryRanking>();
		for ( Entity tournament : tournaments ) {
			if ( "TYPE_MATCH".equals(tournament.getString("type")) ) {
				/* MATCH */
				ArrayList<ParticipantMatchRanking> ranking = Tournament.getMatchRanking(Tournament.getMatchList(tournament.getId(), true), tournament.getId(), context);
				// Each branch finds the participant's existing entry by id with a linear scan and
				// creates it on first sight, so a participant in several tournaments accumulates a
				// single row of place counts.
				for ( ParticipantMatchRanking pmr : ranking ) {
					ParticipantCategoryRanking newPcr = null;
					// Find global ranking
					for ( ParticipantCategoryRanking pcr : categoryRanking ) {
						if ( pcr.participant.getId() == pmr.participant.getId() ) {
							newPcr = pcr;
						}
					}
					// Create ranking
					if ( newPcr == null ) {
						newPcr = new ParticipantCategoryRanking(categoryId, context);
						newPcr.participant = pmr.participant;
						categoryRanking.add(newPcr);
					}
					// Increment position
					switch ( pmr.position ) {
					case 1 : 
						newPcr.position1++;
						break;
					case 2 : 
						newPcr.position2++;
						break;
					case 3 : 
						newPcr.position3++;
						break;
					case 4 : 
						newPcr.position4++;
						break;
					case 5 : 
						newPcr.position5++;
						break;
					}
				}					
			} else if ( "TYPE_POINT".equals(tournament.getString("type")) ) {
				/* POINT */
				Collection<Tournament.ParticipantScores> ranking = Tournament.getParticipantsScoresMap(context, tournament.getId()).values();
				// Point tournaments supply one ParticipantScores per participant, and its ranking
				// field picks the counter to increment.
				for ( Tournament.ParticipantScores pms : ranking ) {
					ParticipantCategoryRanking newPcr = null;
					// Find global ranking
					for ( ParticipantCategoryRanking pcr : categoryRanking ) {
						if ( pcr.participant.getId() == pms.participant.getId() ) {
							newPcr = pcr;
						}
					}
					// Create ranking
					if ( newPcr == null ) {
						newPcr = new ParticipantCategoryRanking(categoryId, context);
						newPcr.participant = pms.participant;
						categoryRanking.add(newPcr);
					}
					// Increment position
					switch ( pms.ranking ) {
					case 1 : 
						newPcr.position1++;
						break;
					case 2 : 
						newPcr.position2++;
						break;
					case 3 : 
						newPcr.position3++;
						break;
					case 4 : 
						newPcr.position4++;
						break;
					case 5 : 
						newPcr.position5++;
						break;
					}
				}
			} else if ( "TYPE_VERSUS".equals(tournament.getString("type")) ) {
				/* VERSUS */
				ArrayList <Tournament.ParticipantVersus> ranking = Tournament.getParticipantVersus(tournament.getId());
				// Versus rankings are computed here and must be set before pv.ranking is read
				// below.
				Tournament.updateVersusRanking(context, ranking);
				// Versus entries identify the participant through their entity field rather than a
				// participant field.
				for ( Tournament.ParticipantVersus pv : ranking ) {
					ParticipantCategoryRanking newPcr = null;
					// Find global ranking
					for ( ParticipantCategoryRanking pcr : categoryRanking ) {
						if ( pcr.participant.getId() == pv.entity.getId() ) {
							newPcr = pcr;
						}
					}
					// Create ranking
					if ( newPcr == null ) {
						newPcr = new ParticipantCategoryRanking(categoryId, context);
						newPcr.participant = pv.entity;
						categoryRanking.add(newPcr);
					}
					// Increment position
					switch ( pv.ranking ) {
					case 1 : 
						newPcr.position1++;
						break;
					case 2 : 
						newPcr.position2++;
						break;
					case 3 : 
						newPcr.position3++;
						break;
					case 4 : 
						newPcr.position4++;
						break;
					case 5 : 
						newPcr.position5++;
						break;
					}
				}
			}
		}
		// compareTo puts higher totals first; Collections.sort is stable, so tied participants
		// stay in the order they were first met across tournaments.
		Collections.sort(categoryRanking);
		
		// Equal points share the same ranking
		int currentRanking = 0;
		// Standard competition ranking: -1 differs from any non-negative total, so index 0 starts
		// a new rank; e.g. totals 10, 10, 7 give ranks 1, 1, 3.
		int previousPoints = -1;
		for ( int i = 0; i < categoryRanking.size(); i++) {
			ParticipantCategoryRanking p = categoryRanking.get(i);
			int points = p.getPoints();
			if ( points != previousPoints ) {
				currentRanking = i + 1;
				previousPoints = points;
			}
			p.ranking = currentRanking;
		}
		
		return categoryRanking;
	}

	/**
	 * Used privately by getCategoryRanking
	 *
	 */
	public static class ParticipantCategoryRanking implements Comparable<ParticipantCategoryRanking> {
		/**
		 * Set by getCategoryRanking right after construction.
		 */
		public Entity participant;
		/**
		 * Number of tournaments in which this participant finished in each of the first five
		 * places.
		 */
		public int position1 = 0, position2 = 0, position3 = 0, position4 = 0, position5 = 0;
		/**
		 * Position assigned after sorting; equal totals share the same value.
		 */
		public int ranking;
		/**
		 * Category whose preference-based point values weight the place counts.
		 */
		private long categoryId;
		private Context context;
		
		public ParticipantCategoryRanking(long categoryId, Context context) {
			this.categoryId = categoryId;
			this.context = context;
		}
		
		/**
		 * Recomputed from preferences on every call, so a change to the category's point settings
		 * shows at once; e.g. 2 firsts and 1 third, at 3 and 1 points per place, give 2*3 + 1*1 =
		 * 7.
		 */
		public int getPoints() {
			int ranking1Points = CategoryPreferences.getRankingPoints(categoryId, 1, context);
			int ranking2Points = CategoryPreferences.getRankingPoints(categoryId, 2, context);
			int ranking3Points = CategoryPreferences.getRankingPoints(categoryId, 3, context);
			int ranking4Points = CategoryPreferences.getRankingPoints(categoryId, 4, context);
			int ranking5Points = CategoryPreferences.getRankingPoints(categoryId, 5, context);
			return (position1 * ranking1Points) + (position2 * ranking2Points) + (position3 * ranking3Points) + (position4 * ranking4Points) + (position5 * ranking5Points);
		}

		@Override
		public int compareTo(ParticipantCategoryRanking to) {
			// Reversed operands make higher totals sort first.
			return to.getPoints() - getPoints();
		}
	}
	
	/**
	 * Compare categories
	 *
	 */
	private static class categoryComparator implements Comparator<Entity>{
		
		/**
		 * Compare method for sorting categories by name
		 * @param object1
		 * @param object2
		 * @return
		 */
		@Override
		public int compare(Entity object1, Entity object2) {
			// Names are compared after lowercasing; if reading either name throws, the exception
			// is logged and 0 is returned, which treats the pair as equal.
			int result = 0;
			
			try {
				String s1 = object1.getString("name").toLowerCase();
				String s2 = object2.getString("name").toLowerCase();

				result = s1.compareTo(s2);
			}
			catch (Exception e){
				Log.d("Scores", "entity type error, should not happen.");
			}

			return result;
		}
	}
	
	/**
	 * Export a category to CSV and launch sharing action for it
	 * @param context
	 * @param category
	 * @return true if the export succeeded
	 */
	public static boolean exportCSV(Context context, Entity category) {
		// Declared outside the try so finally can close it even when writing fails midway.
		CsvWriter csvWriter = null;
		try {
			// Export folder on external storage, created if it does not exist yet. The result of
			// mkdirs is not checked.
			final String path = Environment.getExternalStorageDirectory().getPath() + "/ScoresKeeper/";
			File folder = new File(path);
			folder.mkdirs();
			// Names the same file the writer opens; it is used later to build the file URI for
			// sharing.
			final File category_csv = new File(folder, "category.csv");
			csvWriter = new CsvWriter(folder + "/category.csv", ';', Charset.forName(CSV_CHARSET));
			getCSV(csvWriter, category, context);
			// Closes off the category block before the tournament blocks follow.
			csvWriter.endRecord();
			
			List <Entity> tournaments = Tournament.findByCategory(category.getId());
			for (Entity tournament : tournaments) {
				// Versus tournaments and any other type write nothing of their own, but the record
				// end below is still written after them.
				if (tournament.getString("type").equals("TYPE_POINT") ) {
					Tournament.exportCSVPoint(context, csvWriter, tournament);
				} else if (tournament.getString("type").equals("TYPE_MATCH") ) {
					Tournament.exportCSVMatch(context, csvWriter, tournament);
				}
				csvWriter.endRecord();
			}
			
			// Output is flushed and closed before the chooser starts, so the shared file is
			// complete.
			csvWriter.flush();
	    	csvWriter.close();
			
			// Launch sharing
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, category.getString("name"));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getTextToShare(context, category));
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(category_csv));
			// The chooser carries the CSV as a file URI plus the same ranking text that
			// shareCategory uses.
			context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)+" "+category.getString("name")));
		    return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on success and on failure, so the writer is closed on every path that opened
			// it.
			if ( csvWriter != null ) {
				csvWriter.close();
			}
		}
	}
	
	/**
	 * Generates CSV content
	 * @param csvWriter
	 * @param category
	 * @param context
	 * @throws IOException
	 */
	private static void getCSV(CsvWriter csvWriter, Entity category, Context context) throws IOException {
	    // Layout: a record with the category name, a header record, then one record per
	    // leaderboard entry.
	    csvWriter.write(category.getString("name"));
	    csvWriter.endRecord();
	    
	    // Computed once here; ranks and totals in the rows come from this list.
	    ArrayList<ParticipantCategoryRanking> ranking = getCategoryRanking(context, category.getId());
	    
	    int [] rankingNames = {
			R.string.abbr_first,
			R.string.abbr_second,
			R.string.abbr_third,
			R.string.abbr_fourth,
			R.string.abbr_fifth	
	    };
	    
	    // Point value of each place, read once for the header; the rows call getPoints, which
	    // reads the same preferences.
	    int [] points = {
			CategoryPreferences.getRankingPoints(category.getId(), 1, context),
			CategoryPreferences.getRankingPoints(category.getId(), 2, context),
			CategoryPreferences.getRankingPoints(category.getId(), 3, context),
			CategoryPreferences.getRankingPoints(category.getId(), 4, context),
			CategoryPreferences.getRankingPoints(category.getId(), 5, context),	
	    };
	    
	    // Head CSV file
		csvWriter.write(context.getString(R.string.ranking_csv_export));
		csvWriter.write(context.getString(R.string.participant_name));
		csvWriter.write(context.getString(R.string.total));
		for ( int i = 0; i < points.length; i++) {
			int resPoints = R.string.x_points;
			// A place worth one point uses the x_point string and the others use x_points. Each
			// is formatted with that place's points.
			if ( points[i] == 1 ) {
				resPoints = R.string.x_point;
			}
			// E.g. a first place worth 3 points yields the abbreviation for first followed, in
			// brackets, by the x_points text formatted with 3.
			String head = context.getString(rankingNames[i])+ " [" + context.getString(resPoints, points[i])+ "]";
			csvWriter.write(head);
		}
		csvWriter.endRecord();
	    
	    for ( int i = 0; i < ranking.size(); i++) {
	    	ParticipantCategoryRanking p = ranking.get(i);
	    	// Columns line up with the header: rank, name, total, then the counts for places one
	    	// to five.
	    	csvWriter.writeRecord(new String [] {
    			"" + p.ranking,
    			p.participant.getString("name"),
    			"" + p.getPoints(),
    			"" + p.position1,
    			"" + p.position2,
    			"" + p.position3,
    			"" + p.position4,
    			"" + p.position5,
	    	});
	    }
	}		
}
