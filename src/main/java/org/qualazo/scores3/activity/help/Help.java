/*
 * Shows three swipeable help pages, each an icon and a description, and starts on the page whose
 * index the caller passes in the intent extras. A row of dots in the pagination layout marks the
 * current page, and the title names that page. When the user swipes, the switcher's listener
 * updates currentPage and previousPage, then moves the selected dot from the old page to the new
 * one and resets the title. The two page indexes are saved and restored across recreation.
 */
package org.qualazo.scores3.activity.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.qualazo.scores3.R;
import org.qualazo.scores3.widget.RealViewSwitcher;

public class Help extends ActionBarActivity{

	//Strip view variables
	private LinearLayout ll;
	private RealViewSwitcher switcher;
	
	/**
	 * Must match the number of pages added to the switcher and the title cases in updateTitle (0,
	 * 1 and 2).
	 */
	private int pageCount = 3;
	private int currentPage = 0;
	/**
	 * Set equal to currentPage once a valid index is read, so the first swipe has a real dot to
	 * deselect.
	 */
	private int previousPage = -1;
	
	public static final String TYPE_INDEX = "description_index";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setTitle(R.string.help);
		
		ll = (LinearLayout) findViewById(R.id.pagination);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// -1 is the fallback when the key is absent, and the check below rejects it.
			currentPage = extras.getInt(TYPE_INDEX, -1);
			if(currentPage != -1 && currentPage < pageCount){
				// Both indexes point at the starting page, so the dot row begins with one dot
				// selected.
				previousPage = currentPage;
				initPagination();
			}
			else{
				finish();
				Log.d("scores keeper", "current page is not correct : " + currentPage);
			}
		}
		else{
			finish();
			Log.d("scores keeper", "no extras data found.");
		}
		
		switcher = (RealViewSwitcher) findViewById(R.id.switcher);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The pages are added in the same order as the title cases: points first, then matches,
		// then versus.
		View pageView = mInflater.inflate(R.layout.help_item, null);
		((ImageView)pageView.findViewById(R.id.help_icon)).setImageResource(R.drawable.cards);
		((TextView)pageView.findViewById(R.id.help_description)).setText(R.string.description_points);
		
		switcher.addView(pageView);
		
		pageView = mInflater.inflate(R.layout.help_item, null);
		((ImageView)pageView.findViewById(R.id.help_icon)).setImageResource(R.drawable.stadium);
		((TextView)pageView.findViewById(R.id.help_description)).setText(R.string.description_matchs);
		switcher.addView(pageView);
		
		pageView = mInflater.inflate(R.layout.help_item, null);
		((ImageView)pageView.findViewById(R.id.help_icon)).setImageResource(R.drawable.versus);
		((TextView)pageView.findViewById(R.id.help_description)).setText(R.string.description_versus);
		switcher.addView(pageView);
		
		switcher.setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener() {
			
			@Override
			public void onScreenSwitched(int screen) {
				// Example: swiping from page 0 to page 1 sets previousPage to 0 and currentPage to
				// 1, so changePage clears dot 0 and selects dot 1.
				previousPage = currentPage;
				currentPage = screen;
				changePage();
				updateTitle();
			}
		});
		// Opens on the intent's page; the dots were already built with this page selected.
		switcher.setCurrentScreen(currentPage);
	}

	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so the page title replaces the generic help title set there.
		updateTitle();
	}

	private void updateTitle() {
		// Any index outside 0..2 leaves the current title unchanged.
		switch(currentPage){
		case 0:
			setTitle(R.string.points_tournament);
			break;
		case 1:
			setTitle(R.string.matches_tournament);
			break;
		case 2:
			setTitle(R.string.versus_tournament);
			break;
		}
	}

	private void initPagination() {
		/**
		 * Init the pagination display at the bottom of the screen
		 * This can be called multiple times because it init from scratch.
		 */
		ll.removeAllViews();
		ImageView iv;
		for(int i=0; i < pageCount; i++){
			iv = new ImageView(this);
			if(i == currentPage){
				iv.setImageResource(R.drawable.flipper_page_selected);
			}
			else{
				iv.setImageResource(R.drawable.flipper_page_not_selected);
			}
			ll.addView(iv);
		}
	}
	
	/**
	 * Needs the dots built by initPagination. Both previousPage and currentPage must be in
	 * 0..pageCount-1, or getChildAt returns null.
	 */
	private void changePage() {
		/**
		 * Update the pagination and replace the dot in the right state.
		 */
		ImageView iv = (ImageView) ll.getChildAt(previousPage);
		// When previousPage equals currentPage, the next step selects the same dot again, so it
		// still ends up selected.
		iv.setImageResource(R.drawable.flipper_page_not_selected);
		
		iv = (ImageView) ll.getChildAt(currentPage);
		iv.setImageResource(R.drawable.flipper_page_selected);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putInt("currentPage", currentPage);
		outState.putInt("previousPage", previousPage);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentPage = savedInstanceState.getInt("currentPage");
		previousPage = savedInstanceState.getInt("previousPage");
		// The switcher is already filled by onCreate, so this only moves it to the restored page.
		switcher.setCurrentScreen(currentPage);
		// Rebuilds the dots from the restored currentPage, because onCreate built them from the
		// intent index.
		initPagination();
	}
}
