/*
 * Tests the point tournament chart, with a WebView shadow that records each url passed to loadUrl.
 * Setup clears the record, creates a two-participant point tournament and opens its screen. The
 * first test plays two turns, opens the chart, fires onPageFinished by hand and checks the
 * sequence of javascript urls that set data, series and ticks and then call draw(), followed by
 * sharing. The second test checks that a tournament without turns, or without participants, makes
 * the chart finish.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.dataframework.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.qualazo.scores3.activity.graph.TournamentPointChartActivity;
import org.qualazo.scores3.activity.tournament.TournamentPointActivity;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering the shadow on the class routes every WebView loadUrl in these tests through
 * RecordingWebView.
 */
@Config(shadows = PointChartTest.RecordingWebView.class)
public class PointChartTest extends AppTest {

	/** Keeps every url a WebView is asked to load, in order. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * The list is static, so it is shared by all WebViews and all tests; setup must clear it
		 * or urls from an earlier test would remain.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			// Delegating to super keeps the base shadow's own handling of the load.
			super.loadUrl(url);
		}
	}

	private TournamentPointActivity screen;

	@Before
	public void data() {
		RecordingWebView.urls.clear();
		Entity cup = Tournament.create(TournamentListTest.category("Darts").getId(), Tournament.TYPE_POINT, "Cup",
				new ArrayList<>(Arrays.asList(TournamentListTest.participant("Ann"), TournamentListTest.participant("Bob"))),
				RuntimeEnvironment.getApplication());
		screen = Robolectric.buildActivity(TournamentPointActivity.class,
				new Intent().putExtra("id_tournament", cup.getId())).setup().get();
	}

	/** Job 20: once chart.html is loaded, cumulative scores per turn, names and ticks go to draw(); then it can be shared. */
	@Test
	public void chartLoadsCumulativeScoresPerTurn() {
		// Turn 1 is 10 and 0, turn 2 is 3 and 12, in participant order.
		PointTournamentTest.turn(screen, "10", "0");
		PointTournamentTest.turn(screen, "3", "12");
		shadowOf(screen).clickMenuItem(R.id.menu_chart);
		TournamentPointChartActivity chart = PointTournamentTest.follow(screen, TournamentPointChartActivity.class).get();
		WebView web = (WebView) chart.findViewById(R.id.webview);
		assertEquals("[file:///android_asset/chart.html]", RecordingWebView.urls.toString());
		// The page is never really loaded under Robolectric, so the client's onPageFinished is
		// invoked by hand; that is what pushes the data.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/chart.html");

		// Data is cumulative per turn: the first participant has 10, then 10 + 3 = 13; the second
		// has 0, then 0 + 12 = 12. Each point is [turn number, running total].
		assertEquals(Arrays.asList("file:///android_asset/chart.html", "javascript:data = [[[1,10],[2,13]],[[1,0],[2,12]]];",
				"javascript:series = [\"Ann\",\"Bob\"];", "javascript:ticks = [0,0,1,2,3];", "javascript:draw();"),
				RecordingWebView.urls);
		// After the load the chart is shown and the progress view is hidden.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, chart.findViewById(R.id.progress).getVisibility());
		assertTrue(shadowOf(chart).getOptionsMenu().findItem(R.id.menu_share_chart).isEnabled());
		shadowOf(chart).clickMenuItem(R.id.menu_share_chart);
		assertEquals("Cup", TournamentListTest.sent(chart).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** With no turn played, or no participant, the chart says there is nothing to draw and closes, even once its page is loaded. */
	@Test
	public void chartWithoutTurnsCloses() {
		// Setup played no turn, so the chart has nothing to draw from the start.
		shadowOf(screen).clickMenuItem(R.id.menu_chart);
		TournamentPointChartActivity chart = PointTournamentTest.follow(screen, TournamentPointChartActivity.class).get();
		// The toast and the finishing come from setup alone, before any page load.
		assertEquals("No data to draw.", ShadowToast.getTextOfLatestToast());
		assertTrue(chart.isFinishing());

		// A tournament with an empty participant list, in its own category.
		Entity none = Tournament.create(TournamentListTest.category("Golf").getId(), Tournament.TYPE_POINT, "Open",
				new ArrayList<Entity>(), RuntimeEnvironment.getApplication());
		chart = Robolectric.buildActivity(TournamentPointChartActivity.class, new Intent().putExtra("id_tournament", none.getId())).setup().get();
		WebView web = (WebView) chart.findViewById(R.id.webview);
		// The page load is fired even though the screen is already finishing, to check that the
		// callback does not undo it.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/chart.html");
		assertTrue(chart.isFinishing());
	}
}
