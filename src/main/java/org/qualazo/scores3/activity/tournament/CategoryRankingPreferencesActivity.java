/*
 * Builds a settings screen at runtime with one numeric text preference for each ranking position,
 * 1 through 5, for the category whose id comes in the intent. The screen closes if the id is
 * missing, the lookup throws or the category is not found. Each preference shows the current
 * points from CategoryPreferences as both its text and its summary. Clearing the field writes that
 * position's default back instead of accepting an empty value.
 */
package org.qualazo.scores3.activity.tournament;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.CategoryPreferences;

public class CategoryRankingPreferencesActivity extends PreferenceActivity{

	private Entity category;
	private long categoryId;
	private PreferenceScreen ps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			categoryId = extras.getLong(CategoryRankingActivity.INTENT_KEY_CATEGORY_ID, -1);
			if (categoryId == -1) {
				finish();
			} else {
				try {
					category = Category.findById(categoryId);
				} catch (Exception e) {
					finish();
				}
			}
		}
		else{
			finish();
		}
		if (category == null) {
			finish();
			// Returning here stops the preference screen from being built for a missing category.
			return;
		}

		setTitle(getString(R.string.settings) +  " : " + category.getString("name"));
		ps = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(ps);
		
		// The five positions match the five rows shown in CategoryRankingActivity's scoring table.
		for(int i=1; i <= 5; i++){
			addRankingPointPreferences(i);
		}
	}

	private void addRankingPointPreferences(final int ranking) {
		final EditTextPreference ctrp = new EditTextPreference(this);
		// Example: ranking 2 in category 7 gives the key "ct_points_2_7", so every category and
		// position has its own setting.
		ctrp.setKey("ct_points_" + ranking + "_" + categoryId);
		//create a number only keyboard
		ctrp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		ctrp.setText(CategoryPreferences.getRankingPoints(categoryId, ranking, this) + "");
		ctrp.setTitle(getString(R.string.points_for_ranking, ranking));
		ctrp.setDialogTitle(getString(R.string.points_for_ranking, ranking));
		ctrp.setSummary(CategoryPreferences.getRankingPoints(categoryId, ranking, this) + "");
		ctrp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//if the text is empty, we want to set back the default value
				if("".equals(newValue.toString())){
					// The default for this position is stored and shown in place of the empty
					// input.
					int points = CategoryPreferences.getDefaultValue(ranking, CategoryRankingPreferencesActivity.this);
					CategoryPreferences.setRankingPoints(categoryId, ranking, points);
					ctrp.setSummary(points + "");
					ctrp.setText(points + "");
					return false;
				} else {
					ctrp.setSummary((CharSequence) newValue);
				}
				// Returning true accepts a typed value; false above keeps the empty text from
				// replacing the default written back.
				return true;
			}
		});
		ps.addPreference(ctrp);
	}
}
