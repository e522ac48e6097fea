/*
 * Builds a per-category settings screen for tournament defaults in code. The category id arrives
 * in the launching intent, and onCreate turns it into a key suffix and titles the screen with the
 * category name. It then fills one PreferenceScreen through two setup methods, each adding one
 * group. Every preference key ends in that suffix, so each category keeps its own values in shared
 * preferences, while TournamentPreferences supplies starting values and summaries. Change
 * listeners on the text and list fields keep each summary in step with the value and, when a field
 * is cleared, put back the value TournamentPreferences returns.
 */
package org.qualazo.scores3.activity.tournament;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.android.dataframework.Entity;

import org.qualazo.scores3.R;
import org.qualazo.scores3.data.Category;
import org.qualazo.scores3.data.TournamentPreferences;

public class TournamentListPreferenceActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Root screen that both setup methods add their groups to; onCreate must create and set it
	 * before calling them.
	 */
	private PreferenceScreen ps;
	/**
	 * "_cat_" plus the id, e.g. "_cat_7" for id 7. It stays null when the intent carries no
	 * extras, which is how onCreate knows to close.
	 */
	private String categorySuffix;
	/**
	 * Id from the intent, -1 if the extra is absent; every TournamentPreferences call is scoped by
	 * it.
	 */
	private long categoryId;
	/**
	 * Category looked up by id; only its "name" is read, for the title.
	 */
	private Entity category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Only a non-null extras bundle sets the suffix. A bundle without category_id still sets
		// it, giving id -1 and suffix "_cat_-1".
		if(extras != null){
			categoryId = extras.getLong("category_id", -1);
			categorySuffix = "_cat_"+categoryId;
			category = Category.findById(categoryId);
		}
		
		// Without extras there is no category to edit, so the activity closes; the return keeps
		// the rest of onCreate from running after finish().
		if(categorySuffix == null){
			finish();
			return;
		}
		
		// The title is the settings string followed by the category name in square brackets.
		setTitle(getString(R.string.settings)+" ["+category.getString("name")+"]");
		
		ps = getPreferenceManager().createPreferenceScreen(this);
		this.setPreferenceScreen(ps);
		setupTournamentMatchePreferences();
		setupTournamentPointsPreferences();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp,
			String key) {	
	}
	
	/**
	 * The android.preference classes are deprecated, hence the suppression. This builds the
	 * match-defaults group of five signed number fields and five checkboxes.
	 */
	@SuppressWarnings("deprecation")
	protected void setupTournamentMatchePreferences(){
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.default_tournament_match_parameters);
		// The group joins the screen before any child is added, because adding a preference to a
		// group that has no PreferenceManager fails when the child is attached.
		ps.addPreference(pc);
		
		final EditTextPreference etpv = new EditTextPreference(this);
		// With id 7 the value is stored under "default_tm_victory_points_cat_7".
		etpv.setKey("default_tm_victory_points"+categorySuffix);
		// The default applies only when nothing is stored under the key yet. It is a string
		// because EditTextPreference keeps text. The summary starts from the value
		// TournamentPreferences returns now.
		etpv.setDefaultValue(TournamentPreferences.getDefaultVictoryPoints(this,categoryId)+"");
		// Signed number input lets a minus sign be typed, so negative points can be entered; no
		// decimal point is offered.
		etpv.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpv.setTitle(R.string.pref_victory_points);
		etpv.setSummary(TournamentPreferences.getDefaultVictoryPoints(this,categoryId)+"");
		etpv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// An empty entry is replaced by the value TournamentPreferences returns. That
				// value is written back and put into the field, so the summary never shows blank;
				// false keeps the empty text from replacing it. Returning true accepts a typed value.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultVictoryPoints(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultVictoryPoints(categoryId, def);
					etpv.setSummary(def+"");
					etpv.setText(def+"");
					return false;
				}else
					etpv.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etpv);

		final EditTextPreference etpn = new EditTextPreference(this);
		etpn.setKey("default_tm_null_points"+categorySuffix);
		etpn.setDefaultValue(TournamentPreferences.getDefaultNullPoints(this,categoryId)+"");
		etpn.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpn.setTitle(R.string.pref_null_points);
		etpn.setSummary(TournamentPreferences.getDefaultNullPoints(this,categoryId)+"");
		etpn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Same handling as the victory-points field: a blank entry restores and writes
				// back the null-points value and is refused, and any other text becomes the
				// summary and is kept.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultNullPoints(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultNullPoints(categoryId, def);
					etpn.setSummary(def+"");
					etpn.setText(def+"");
					return false;
				}else
					etpn.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etpn);

		final EditTextPreference etpd = new EditTextPreference(this);
		etpd.setKey("default_tm_defeat_points"+categorySuffix);
		etpd.setDefaultValue(TournamentPreferences.getDefaultDefeatPoints(this,categoryId)+"");
		etpd.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpd.setTitle(R.string.pref_defeat_points);
		etpd.setSummary(TournamentPreferences.getDefaultDefeatPoints(this,categoryId)+"");
		etpd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Blank input restores the defeat-points value from TournamentPreferences and
				// returns false so the empty text is not saved.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultDefeatPoints(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultDefeatPoints(categoryId, def);
					etpd.setSummary(def+"");
					etpd.setText(def+"");
					return false;
				}else
					etpd.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etpd);
		
		final CheckBoxPreference cbob = new CheckBoxPreference(this);
		cbob.setKey("default_tm_enable_bonus"+categorySuffix);
		// Checkboxes get only a default; CheckBoxPreference stores its own boolean under the key
		// when toggled, so no listener is attached.
		cbob.setDefaultValue(TournamentPreferences.isTournamentMatchDefaultBonusEnabled(this,categoryId));
		cbob.setTitle(R.string.enable_bonus);
		pc.addPreference(cbob);
		
		final EditTextPreference etob = new EditTextPreference(this);
		etob.setKey("default_tm_offensive_bonus"+categorySuffix);
		etob.setDefaultValue(TournamentPreferences.getDefaultOffensiveBonus(this,categoryId)+"");
		etob.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etob.setTitle(R.string.pref_offensive_bonus);
		etob.setSummary(TournamentPreferences.getDefaultOffensiveBonus(this,categoryId)+"");
		etob.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Blank input restores the offensive-bonus value and is refused; other text is
				// shown and stored.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultOffensiveBonus(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultOffensiveBonus(categoryId, def);
					etob.setSummary(def+"");
					etob.setText(def+"");
					return false;
				}else
					etob.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etob);
		
		final EditTextPreference etdb = new EditTextPreference(this);
		etdb.setKey("default_tm_defensive_bonus"+categorySuffix);
		etdb.setDefaultValue(TournamentPreferences.getDefaultDefensiveBonus(this,categoryId)+"");
		etdb.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etdb.setTitle(R.string.pref_defensive_bonus);
		etdb.setSummary(TournamentPreferences.getDefaultDefensiveBonus(this,categoryId)+"");
		etdb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Blank input restores the defensive-bonus value and is refused; other text is
				// shown and stored.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultDefensiveBonus(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultDefensiveBonus(categoryId, def);
					etdb.setSummary(def+"");
					etdb.setText(def+"");
					return false;
				}else
					etdb.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etdb);
		
		final CheckBoxPreference cbpr = new CheckBoxPreference(this);
		cbpr.setKey("default_pro_rata"+categorySuffix);
		cbpr.setDefaultValue(TournamentPreferences.isDefaultTournamentProRataEnabled(this,categoryId));
		cbpr.setTitle(R.string.pro_rata_score);
		cbpr.setSummary(R.string.pro_rata_score_summary);
		pc.addPreference(cbpr);
		
		final CheckBoxPreference cbcp = new CheckBoxPreference(this);
		cbcp.setKey("default_count_points"+categorySuffix);
		cbcp.setDefaultValue(TournamentPreferences.isDefaultTournamentCountPointEnabled(this,categoryId));
		cbcp.setTitle(R.string.count_point_score);
		cbcp.setSummary(R.string.count_point_score_summary);
		pc.addPreference(cbcp);
		
		final CheckBoxPreference cbdmd = new CheckBoxPreference(this);
		cbdmd.setKey("default_tm_display_date"+categorySuffix);
		cbdmd.setDefaultValue(TournamentPreferences.isTournamentMatchDefaultDisplayDate(this,categoryId));
		cbdmd.setTitle(R.string.display_date_match);
		pc.addPreference(cbdmd);
		
		final CheckBoxPreference cbdmh = new CheckBoxPreference(this);
		cbdmh.setKey("default_tm_display_hour"+categorySuffix);
		cbdmh.setDefaultValue(TournamentPreferences.isTournamentMatchDefaultDisplayHour(this,categoryId));
		cbdmh.setTitle(R.string.display_hour_match);
		pc.addPreference(cbdmh);
	}

	/**
	 * Builds the points-tournament group: a ranking-type list, a points-for-victory field, an
	 * average-display checkbox and a turn-order list, added to the screen first for the same
	 * reason as the match group.
	 */
	protected void setupTournamentPointsPreferences(){
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.default_points_tournament_parameters);
		ps.addPreference(pc);
		
		final ListPreference lpr = new ListPreference(this);
		lpr.setKey("default_tm_ranking_type"+categorySuffix);
		lpr.setEntries(R.array.tm_ranking_type);
		lpr.setEntryValues(R.array.tm_ranking_type_values);
		// The stored type picks a position in the shown entries: "greater" gives 0, "lower" gives
		// 1, and anything else gives 2 with the value forced to "goal". This relies on
		// tm_ranking_type listing entries in the same order as tm_ranking_type_values.
		String defaultRankingType = TournamentPreferences.getDefaultRankingType(this, categoryId);
		final String[] rankingEntries = getResources().getStringArray(R.array.tm_ranking_type);
		if(defaultRankingType.equals("greater")){
			lpr.setSummary(rankingEntries[0]);
			lpr.setValue("greater");
		}else if(defaultRankingType.equals("lower")){
			lpr.setSummary(rankingEntries[1]);
			lpr.setValue("lower");
		}else{
			lpr.setSummary(rankingEntries[2]);
			lpr.setValue("goal");
		}
		lpr.setTitle(R.string.ranking_type);
		lpr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String rankingType = newValue.toString();
				// An empty choice writes back the type TournamentPreferences returns and is
				// refused by returning false.
				if("".equals(newValue.toString())){
					TournamentPreferences.setDefaultRankingType(categoryId,
							TournamentPreferences.getDefaultRankingType(TournamentListPreferenceActivity.this, categoryId));
					lpr.setSummary(getString(R.string.point_ranking_type_greater));
					return false;
				}else{
					// Same mapping as at setup, e.g. choosing "lower" shows rankingEntries[1];
					// returning true then lets the list store the new value.
					if(rankingType.equals("greater")){
						lpr.setSummary(rankingEntries[0]);
						lpr.setValue("greater");
					}else if(rankingType.equals("lower")){
						lpr.setSummary(rankingEntries[1]);
						lpr.setValue("lower");
					}else{
						lpr.setSummary(rankingEntries[2]);
						lpr.setValue("goal");
					}
				}
				return true;
			}
		});
		pc.addPreference(lpr);
		
		final EditTextPreference etpfv = new EditTextPreference(this);
		etpfv.setKey("default_points_for_victory"+categorySuffix);
		etpfv.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		etpfv.setTitle(R.string.pref_points_for_victory);
		// The default is written only when nothing is stored yet; the summary starts from the
		// current value.
		etpfv.setDefaultValue(TournamentPreferences.getDefaultPointsForVictory(this,categoryId)+"");
		etpfv.setSummary(TournamentPreferences.getDefaultPointsForVictory(this,categoryId)+"");
		etpfv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Blank input restores the points-for-victory value, writes it back and refuses
				// the empty text.
				if("".equals(newValue.toString())){
					int def = TournamentPreferences.getDefaultPointsForVictory(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultPointsForVictory(categoryId, def);
					etpfv.setSummary(def+"");
					etpfv.setText(def+"");
					return false;
				}else
					etpfv.setSummary((CharSequence) newValue);
				return true;
			}
			
		});
		pc.addPreference(etpfv);

		final CheckBoxPreference cpda = new CheckBoxPreference(this);
		cpda.setTitle(R.string.display_average_score);
		cpda.setKey("default_display_average" + categorySuffix);
		cpda.setSummary(R.string.display_average_score_summary);
		// A checkbox with a fixed summary text; only its default comes from TournamentPreferences.
		cpda.setDefaultValue(TournamentPreferences.isDefaultTournamentDisplayAverageEnabled(this, categoryId));
		pc.addPreference(cpda);
		
		final ListPreference lpts = new ListPreference(this);
		lpts.setKey("default_turn_sort"+categorySuffix);
		lpts.setEntries(R.array.tm_turn_sort);
		lpts.setEntryValues(R.array.tm_turn_sort_values);
		lpts.setTitle(R.string.turn_sort);
		// "DESC" shows entry 0; any other stored value shows entry 1 and is set as "ASC". This
		// assumes tm_turn_sort is ordered like tm_turn_sort_values.
		String defaultTurnSort = TournamentPreferences.getDefaultTurnSort(this,categoryId);
		final String[] turnSortEntries = getResources().getStringArray(R.array.tm_turn_sort);
		if(defaultTurnSort.equals("DESC")){
			lpts.setSummary(turnSortEntries[0]);
			lpts.setValue("DESC");
		}else{
			lpts.setSummary(turnSortEntries[1]);
			lpts.setValue("ASC");			
		}
		lpts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String turnSort = newValue.toString();
				// On an empty choice the stored order is reloaded and written back, and its
				// summary index follows the same rule ("DESC" gives 0, else 1) before the change
				// is refused.
				if("".equals(newValue.toString())){
					turnSort = TournamentPreferences.getDefaultTurnSort(TournamentListPreferenceActivity.this, categoryId);
					TournamentPreferences.setDefaultTurnSort(categoryId, turnSort);
					lpts.setSummary(turnSortEntries["DESC".equals(turnSort) ? 0 : 1]);
					return false;
				}else {
					// A real choice updates the summary and selection; returning true lets the
					// list persist it.
					if(turnSort.equals("DESC")){
						lpts.setSummary(turnSortEntries[0]);
						lpts.setValue("DESC");
					}else{
						lpts.setSummary(turnSortEntries[1]);
						lpts.setValue("ASC");
					}
				}
				return true;
			}
		});
		pc.addPreference(lpts);
	}
}
