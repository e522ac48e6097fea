/*
 * Checks tournament import from CSV. A file written by the app's own export is previewed and
 * imported into a chosen category, a versus file without its scores is accepted, and a malformed
 * file gives the error dialog. The helpers cup, match, open, menu and click come from
 * MatchTournamentTest. view also asserts that the manifest routes a text/csv VIEW intent to the
 * import activity before building it.
 */
package org.qualazo.scores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.qualazo.scores3.MatchTournamentTest.click;
import static org.qualazo.scores3.MatchTournamentTest.cup;
import static org.qualazo.scores3.MatchTournamentTest.match;
import static org.qualazo.scores3.MatchTournamentTest.menu;
import static org.qualazo.scores3.MatchTournamentTest.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.qualazo.scores3.activity.ImportTournament;
import org.qualazo.scores3.activity.Main;
import org.qualazo.scores3.activity.tournament.TournamentMatchActivity;
import org.qualazo.scores3.data.Match;
import org.qualazo.scores3.data.Tournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ImportTournamentTest extends AppTest {

	/** Opens the CSV file as a mail attachment's VIEW intent does. */
	private static ImportTournament view(File csv) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv");
		// queryIntentActivities resolves against the declared intent filters, so this fails if the
		// import screen does not accept the intent.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).stream()
				.anyMatch(r -> r.activityInfo.name.equals(ImportTournament.class.getName())));
		return Robolectric.buildActivity(ImportTournament.class, intent).setup().get();
	}

	/** Job 25: a match tournament exported by the app is previewed, then imported into a chosen activity. */
	@Test
	public void importExportedMatchTournament() {
		Entity t = cup(Tournament.TYPE_MATCH, "Ann", "Bob");
		// Team 1 is participant index 1 with 1 and team 2 is index 0 with 3. The first participant
		// wins and heads the ranking, and the imported match must keep these sides.
		match(t.getId(), 1, 1, 0, 3);
		// A second category, made after the one cup creates, so it is entry 1 in the category
		// chooser.
		Entity tennis = new Entity("category");
		tennis.setValue("name", "Tennis");
		tennis.save();
		// The export writes tournament.csv under external storage, the same path shareAndExport
		// reads.
		open(t, TournamentMatchActivity.class).get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_export_tournament));

		ImportTournament a = view(new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/tournament.csv"));
		assertEquals("Cup", ((TextView) a.findViewById(R.id.label)).getText().toString());
		assertEquals("Matches tournament", ((TextView) a.findViewById(R.id.type)).getText());
		TableLayout ranking = (TableLayout) a.findViewById(R.id.ranking);
		// There is one row per player, with no header row.
		assertEquals(2, ranking.getChildCount());
		TableRow first = (TableRow) ranking.getChildAt(0);
		// The position cell and the name cell are joined.
		assertEquals("1. Ann", ((TextView) first.getChildAt(0)).getText() + "" + ((TextView) first.getChildAt(1)).getText());

		((TextView) a.findViewById(R.id.label)).setText("Cup 2");
		AlertDialog choose = menu(a, R.id.menu_import, "choose category");
		assertEquals("Tennis", choose.getListView().getAdapter().getItem(1));
		// Picking Tennis finishes the import: the screen closes, a toast is shown and Main is
		// started.
		click(choose, 1);
		assertTrue(a.isFinishing());
		assertEquals("Tournament imported.", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The tournament is found only under Tennis, so the chosen category was used.
		List<Entity> imported = Tournament.findByCategory(tennis.getId());
		assertEquals(1, imported.size());
		assertEquals("Cup 2", imported.get(0).getString("label"));
		assertEquals(Tournament.TYPE_MATCH, imported.get(0).getString("type"));
		List<Match> matches = Tournament.getMatchList(imported.get(0).getId(), false);
		assertEquals(1, matches.size());
		// Sides and scores are kept: team 1 with 1 against team 2 with 3.
		assertEquals("Bob 1 - 3 Ann", matches.get(0).team1ToString() + " " + matches.get(0).result1 + " - "
				+ matches.get(0).result2 + " " + matches.get(0).team2ToString());
	}

	/** Job 25: a versus file whose optional scores record is missing imports with scores of 0. */
	@Test
	public void versusWithoutScores() throws Exception {
		// No cup call here, so Tennis is the only category and becomes entry 0 in the chooser.
		Entity tennis = new Entity("category");
		tennis.setValue("name", "Tennis");
		tennis.save();
		File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "duel.csv");
		// Written in ISO-8859-1, the charset the export check reads with. The Scoring section is
		// present but has no line after it.
		Files.write(csv.toPath(), "Duel;TYPE_VERSUS\nParticipants\nAnn;Bob\nRanking\n1;1\nScoring\n".getBytes("ISO-8859-1"));
		ImportTournament a = view(csv);
		click(menu(a, R.id.menu_import, "choose category"), 0);
		assertTrue(a.isFinishing());
		long duel = Tournament.findByCategory(tennis.getId()).get(0).getId();
		// There is one score per participant, and both default to 0.
		assertEquals("0 0", Tournament.getParticipantVersus(duel).stream().map(v -> v.score + "")
				.collect(java.util.stream.Collectors.joining(" ")));
	}

	/** Job 25: a file that is not a tournament export shows the import error dialog, whose OK closes the screen. */
	@Test
	public void malformedCsvShowsError() throws Exception {
		File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.csv");
		// The test expects this content to be rejected: the error dialog appears on opening,
		// before any menu is used.
		Files.write(csv.toPath(), "Cup;TYPE_MATCH\nParticipants\nAnn;Bob\nRanking\nRk\n1;Ann\n".getBytes("ISO-8859-1"));
		ImportTournament a = view(csv);
		// The idle lets the dialog fragment's commit run so it can be found by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog error = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("import error")).getDialog();
		assertEquals("The tournament could not be imported.", shadowOf(error).getMessage());
		click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
