/*
 * Exports tournaments of each type to CSV and re-imports the file through the ImportTournament
 * screen, as a user opening the file would, then compares what comes back. Each source tournament
 * is in the "Cards" activity, and the import dialog's choice puts the copy in "Zeta", so
 * Tournament.findByCategory(zeta) finds the copy. tournament() must run before roundTrip(),
 * because it fills players and sets zeta. An empty point tournament's file is also compared line
 * by line.
 */
package org.qualazo.scores3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dataframework.Entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.ImportTournament;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class TournamentCsvTest extends AppTest {

	/**
	 * Participants of the tournament under test, in argument order; match() and turn() index into
	 * this list.
	 */
	private final ArrayList<Entity> players = new ArrayList<Entity>();
	private long zeta;

	private static long category(String name) {
		Entity c = new Entity("category");
		c.setValue("name", name);
		c.save();
		return c.getId();
	}

	/** A tournament of the type in activity "Cards" with the named players; activity "Zeta" receives imports. */
	private Entity tournament(String type, String... names) {
		for (String n : names)
			players.add(Participant.find(Participant.getCreateParticipantId(n)));
		// Both activities are created here, before any import, so zeta holds the id that roundTrip
		// looks under for the copy.
		long cards = category("Cards");
		zeta = category("Zeta");
		return Tournament.create(cards, type, "Cup", players, RuntimeEnvironment.getApplication());
	}

	/** Exports the tournament, opens the file as a VIEW intent, checks the preview and imports it into "Zeta". */
	private Entity roundTrip(Entity tournament, String preview) {
		// The export writes ScoresKeeper/tournament.csv under external storage, the file the
		// intent below opens.
		assertTrue(Tournament.exportCSV(Robolectric.buildActivity(Activity.class).get(), tournament));
		File file = new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/tournament.csv");
		ImportTournament activity = Robolectric.buildActivity(ImportTournament.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		assertEquals("Cup", ((EditText) activity.findViewById(R.id.label)).getText().toString());
		TableLayout table = (TableLayout) activity.findViewById(R.id.ranking);
		StringBuilder rows = new StringBuilder();
		// Each preview row contributes its first two cells, place and name, which gives text such
		// as "1. Ann".
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.append(((TextView) row.getChildAt(0)).getText()).append(((TextView) row.getChildAt(1)).getText()).append(' ');
		}
		assertEquals(preview, rows.toString().trim());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
		// The main looper is idled so the activity dialog fragment exists before it is looked up
		// by tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("choose category")).getDialog();
		// Item 1 is the entry that sends the import to Zeta, as the lookup below confirms.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing an activity makes the import screen finish itself.
		assertTrue(activity.isFinishing());
		Entity imported = Tournament.findByCategory(zeta).get(0);
		assertEquals("Cup", imported.getString("label"));
		assertEquals(tournament.getString("type"), imported.getString("type"));
		return imported;
	}

	@Test
	public void matchTournamentComesBackWithItsMatches() {
		Entity t = tournament(Tournament.TYPE_MATCH, "Ann", "Bob", "Cid");
		long id = t.getId();
		match(id, 0, 2, 1, 2);
		match(id, 2, 2, 0, 2);
		// Two 2-2 draws give Ann two draws and Bob and Cid one each, so Ann is first and the other
		// two share place 2.
		Entity imported = roundTrip(t, "1. Ann 2. Bob 2. Cid");
		ArrayList<Match> matches = Tournament.getMatchList(imported.getId(), true);
		// Both matches return with their sides and scores as saved, and all three participants are
		// attached to the copy.
		assertEquals(2, matches.size());
		assertEquals("[Ann] 2 2 [Bob]", matches.get(0).team1 + " " + matches.get(0).result1 + " " + matches.get(0).result2 + " " + matches.get(0).team2);
		assertEquals("[Cid] 2 2 [Ann]", matches.get(1).team1 + " " + matches.get(1).result1 + " " + matches.get(1).result2 + " " + matches.get(1).team2);
		assertEquals(3, Tournament.getParticipants(imported.getId()).size());
	}

	/**
	 * Saves a one-against-one match between players a and b of the list, with results r1 and r2,
	 * into tournament id.
	 */
	private void match(long id, int a, int r1, int b, int r2) {
		Match m = new Match();
		m.team1.add(players.get(a));
		m.team2.add(players.get(b));
		m.result1 = r1;
		m.result2 = r2;
		m.save(id);
	}

	@Test
	public void pointTournamentComesBackWithItsTurnsInOrder() {
		Entity t = tournament(Tournament.TYPE_POINT, "Ann", "Bob", "Cid");
		turn(t.getId(), 5, 2, 9);
		turn(t.getId(), 4, 8, 0);
		// Totals are Ann 9, Bob 10 and Cid 9. Cid reached 9 in turn one and Ann only in turn two,
		// so Cid is 2nd and Ann 3rd.
		Entity imported = roundTrip(t, "3. Ann 1. Bob 2. Cid");
		Context ctx = RuntimeEnvironment.getApplication();
		// Turns come back newest first, [4, 8, 0] before [5, 2, 9], and the shared text of the
		// copy equals that of the source.
		assertEquals("[[4, 8, 0], [5, 2, 9]]", Tournament.getPointsArrayList(ctx, imported).toString());
		assertEquals(Tournament.getTextToShare(ctx, t), Tournament.getTextToShare(ctx, imported));
	}

	@Test
	public void pointTournamentWithoutParticipantsExports() throws Exception {
		// tournament() is called with no names, so the exported point tournament has no players.
		assertTrue(Tournament.exportCSV(Robolectric.buildActivity(Activity.class).get(), tournament(Tournament.TYPE_POINT)));
		File file = new File(Environment.getExternalStorageDirectory(), "ScoresKeeper/tournament.csv");
		// The file is a label;type line, then Participants, Ranking, Total and Turns headers, with
		// an empty line after each of the first three. It is read as ISO-8859-1, and
		// carriage-return line feeds become plain line feeds before comparing.
		assertEquals("Cup;TYPE_POINT\nParticipants\n\nRanking\n\nTotal\n\nTurns\n",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n"));
	}

	@Test
	public void versusTournamentComesBackWithItsScores() {
		Entity t = tournament(Tournament.TYPE_VERSUS, "Ann", "Bob", "Cid");
		long event = Tournament.getVersusEventId(t.getId());
		int[] scores = { 2, 7, 2 };
		for (int i = 0; i < 3; i++) {
			Participant.getVersusScore(players.get(i).getId(), event);
			Participant.updateVersusScore(players.get(i).getId(), event, scores[i]);
		}
		// Bob's 7 leads, and Ann and Cid tie on 2 and share place 2.
		Entity imported = roundTrip(t, "1. Bob 2. Ann 2. Cid");
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(Tournament.getTextToShare(ctx, t), Tournament.getTextToShare(ctx, imported));
	}

	/** A turn as the points screen saves it: one result per player, in name order. */
	private void turn(long id, int... scores) {
		long event = Event.createEvent(id);
		for (int i = 0; i < scores.length; i++)
			Tournament.addResult(event, players.get(i).getId(), "", scores[i]);
	}
}
