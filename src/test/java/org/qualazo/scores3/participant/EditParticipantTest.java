/*
 * Drives the participant editor the way a user would: through the list's menus, the avatar picker
 * and the save menu item. Each test then checks the toast, whether the editor finishes and what
 * Participant stores. The helpers all read the edit field, so each test sets it before calling
 * them. Dialogs are looked up by their fragment tag, and idle is run after each click so that
 * posted work and dialog transactions complete before the next step looks at the screen.
 */
package org.qualazo.scores3.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.dataframework.Entity;

import org.junit.Test;
import org.qualazo.scores3.AppTest;
import org.qualazo.scores3.R;
import org.qualazo.scores3.activity.EditParticipant;
import org.qualazo.scores3.activity.ParticipantListActivity;
import org.qualazo.scores3.data.Participant;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditParticipantTest extends AppTest {

	/**
	 * The editor under test, reached from the list or built directly; every helper below acts on
	 * it.
	 */
	private EditParticipant edit;

	/** List menu new opens the editor; the picked avatar, name and mail are saved. */
	@Test
	public void addParticipant() {
		ParticipantListActivity list = Robolectric.buildActivity(ParticipantListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_new_participant);
		edit = next(list, EditParticipant.class);
		// Picker position 3 must come back as the stored avatar 3, so the saved value is the grid
		// position.
		pickAvatar(3);
		save("Zoe", "zoe@mail.org");
		assertEquals(edit.getString(R.string.success_add_participant), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Entity zoe = Participant.findByName("Zoe");
		assertEquals(3, zoe.getInt("avatar"));
		// A participant added through the editor is stored enabled (1).
		assertEquals(1, zoe.getInt("enabled"));
		assertEquals("zoe@mail.org", Participant.getMail(zoe.getId(), edit));
	}

	/** Context modify opens the editor filled in; saving updates the same participant. */
	@Test
	public void modifyParticipant() {
		// Ann is the only participant, so she is row 0 of the list built below.
		long ann = Participant.getCreateParticipantId("Ann");
		Participant.setMail(ann, "ann@mail.example");
		ParticipantListActivity list = Robolectric.buildActivity(ParticipantListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Robolectric does not lay the list out, so populateItems creates the row views that
		// getChildAt(0) needs.
		shadowOf(rows).populateItems();
		rows.showContextMenuForChild(rows.getChildAt(0));
		// The context menu shows as an AlertDialog whose item 0 is modify.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		edit = next(list, EditParticipant.class);
		assertEquals("Ann", text(R.id.name));
		assertEquals("ann@mail.example", text(R.id.mail));
		save("Anna", "anna@mail.org");
		assertEquals(edit.getString(R.string.success_update_participant), ShadowToast.getTextOfLatestToast());
		assertEquals("Anna", Participant.getName(ann));
		assertEquals("anna@mail.org", Participant.getMail(ann, edit));
		// A count of 1 shows that the save changed Ann's row instead of adding a new one.
		assertEquals(1, Participant.getParticipantCount());
	}

	/** An empty name or an invalid mail is refused with a toast and nothing is saved. */
	@Test
	public void nameRequiredAndMailValidated() {
		edit = Robolectric.buildActivity(EditParticipant.class).setup().get();
		// With both fields empty, the name check is the one that answers.
		save("", "");
		assertEquals(edit.getString(R.string.error_participant_name_required), ShadowToast.getTextOfLatestToast());
		// A name is now given, so this refusal comes from the mail check alone.
		save("Zoe", "zoe@mail");
		assertEquals(edit.getString(R.string.error_participant_mail_invalid), ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the editor, and the count of 0 shows that nothing was written.
		assertFalse(edit.isFinishing());
		assertEquals(0, Participant.getParticipantCount());
	}

	/** An enabled participant's name asks first; create then makes a second participant of that name. */
	@Test
	public void sameNameEnabledCreatesSecond() {
		Participant.getCreateParticipantId("Ann");
		edit = Robolectric.buildActivity(EditParticipant.class).setup().get();
		// An empty mail does not block the save; the name clash opens the dialog tagged "already
		// exists enabled" instead.
		save("Ann", "");
		((AlertDialog) dialog("already exists enabled").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// Confirming keeps the first Ann and adds a second row with the same name.
		assertEquals(2, Participant.getParticipantCount());
	}

	/** A disabled participant's name asks first; activate re-enables it with the picked avatar, adding none. */
	@Test
	public void sameNameDisabledActivates() {
		Entity ann = Participant.find(Participant.getCreateParticipantId("Ann"));
		// Ann is stored with enabled 0, so the editor meets the name of a disabled participant.
		ann.setValue("enabled", 0);
		ann.save();
		edit = Robolectric.buildActivity(EditParticipant.class).setup().get();
		pickAvatar(2);
		save("Ann", "");
		((AlertDialog) dialog("already exists disabled").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// A single row means the disabled Ann was reused, now enabled and with the avatar picked
		// before the save.
		assertEquals(1, Participant.fetchAll().size());
		assertEquals(1, Participant.find(ann.getId()).getInt("enabled"));
		assertEquals(2, Participant.find(ann.getId()).getInt("avatar"));
	}

	/** Taps the avatar button and the avatar at this position of the picker. */
	private void pickAvatar(int position) {
		edit.findViewById(R.id.avatar_button).performClick();
		idle();
		// The picker is the content view of the dialog tagged "pick avatar", which is a GridView.
		GridView avatars = (GridView) shadowOf((AlertDialog) dialog("pick avatar").getDialog()).getView();
		shadowOf(avatars).populateItems();
		// The position is passed both as the row view index and as the item id.
		avatars.performItemClick(avatars.getChildAt(position), position, position);
		idle();
	}

	private void save(String name, String mail) {
		((EditText) edit.findViewById(R.id.name)).setText(name);
		((EditText) edit.findViewById(R.id.mail)).setText(mail);
		// The menu_start item is what triggers the save and its checks.
		shadowOf(edit).clickMenuItem(R.id.menu_start);
		idle();
	}

	private String text(int id) {
		return ((EditText) edit.findViewById(id)).getText().toString();
	}

	private DialogFragment dialog(String tag) {
		return (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Runs everything queued on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
