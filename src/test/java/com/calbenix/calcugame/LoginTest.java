/*
 * Drives the login dialog against one GameServer that @BeforeClass starts once for the whole
 * class. A name created in one test therefore stays taken in the others, so each test uses names
 * of its own. The tests answer the dialog through its fields and buttons, wait on the main looper
 * for a newer showing dialog, and read its error text. They check first start, registering,
 * logging in with a name stored from the previous start, and every input mistake that brings the
 * dialog back.
 */
package com.calbenix.calcugame;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends GameTest {
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    String message(AlertDialog dialog) {
        View view = dialog.findViewById(R.id.tVErrorMessage);
        // A hidden error view counts as "", so an empty result means no message is shown, whatever
        // the view's text holds.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void firstStartConnectsAndAsksForAName() throws Exception {
        MainActivity game = start();
        // Passing null as the old dialog accepts the first dialog that shows.
        AlertDialog dialog = waitForNewDialog(null);
        assertTrue(game.serverConnected);
        assertEquals(game.getString(R.string.whats_ur_username), shadowOf(dialog).getTitle().toString());
        assertEquals("", message(dialog));
    }

    @Test
    public void registerLogsInAndShowsThePlayer() throws Exception {
        MainActivity game = start();
        answer(waitForNewDialog(null), "anna", "secret1", BUTTON_NEGATIVE);
        waitFor(() -> game.score.getVisibility() == View.VISIBLE);
        assertTrue(game.loggedIn);
        assertEquals("anna", text(R.id.tVName));
        // No solution is added anywhere in this class, so every player has 0 points, and describe
        // gives rank 1 + 0 = 1.
        assertEquals("1.", text(R.id.tVRank));
        assertEquals("0", text(R.id.tVPoints));
    }

    @Test
    public void logInThenTheStoredNameLogsInOnTheNextStart() throws Exception {
        createPlayer("bert", "secret2");
        MainActivity game = start();
        answer(waitForNewDialog(null), "bert", "secret2", BUTTON_POSITIVE);
        waitFor(() -> game.score.getVisibility() == View.VISIBLE);
        assertEquals("bert", text(R.id.tVName));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        stop();

        MainActivity next = start();
        waitFor(() -> next.score.getVisibility() == View.VISIBLE);
        assertEquals("bert", text(R.id.tVName));
        // The latest dialog is still the one from before the restart, so the second start logged
        // in from the stored preferences without opening a dialog.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachMistakeBringsTheDialogBackWithItsMessage() throws Exception {
        createPlayer("carl", "secret3");
        MainActivity game = start();
        AlertDialog dialog = waitForNewDialog(null);
        // Each row holds a name, a password and the expected message. "ERROR" and "None" are the
        // words the server puts in a PlayerID reply in place of an id. "12345" has five
        // characters, one short of six. For carl with a wrong password, the server's hash check
        // answers ERROR.
        String[][] mistakes = {
                {"abcdefghijklmnopqrstuvwxyz", "secret3", game.getString(R.string.only25chars)},
                {"ERROR", "secret3", game.getString(R.string.notavailable)},
                {"None", "secret3", game.getString(R.string.notavailable)},
                {"", "secret3", game.getString(R.string.notempty)},
                {"a#b", "secret3", game.getString(R.string.nothashtag)},
                {"a b", "secret3", game.getString(R.string.notspace)},
                {"dora", "12345", game.getString(R.string.atleast6chars)},
                {"carl", "wrong!", game.getString(R.string.usernameNotAvailable)},
        };
        for (String[] mistake : mistakes) {
            answer(dialog, mistake[0], mistake[1], BUTTON_POSITIVE);
            // Every wrong answer must show a new dialog object, so the wait compares against the
            // previous one rather than checking that any dialog is shown.
            dialog = waitForNewDialog(dialog);
            assertEquals(mistake[0], mistake[2], message(dialog));
        }
        // The count of dialogs shown so far lets the test prove that the failed registration below
        // opens exactly one more.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        answer(dialog, "carl", "secret3", BUTTON_NEGATIVE);
        // Registering a taken name: only the getPlayerID sent after createPlayer fails, one dialog.
        dialog = waitForNewDialog(dialog);
        // The extra ten steps give the game time to open a second dialog; the count shows that it
        // does not.
        keepRunning(10);
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(game.getString(R.string.usernameNotAvailable), message(dialog));
        assertFalse(game.loggedIn);

        // Cancelling does not dismiss the login; the dialog returns with the needtologin message.
        dialog.cancel();
        dialog = waitForNewDialog(dialog);
        assertEquals(game.getString(R.string.needtologin), message(dialog));
        answer(dialog, "dora", "secret4", BUTTON_NEGATIVE);
        waitFor(() -> game.loggedIn);
        keepRunning(5);
        // After dora registers, every dialog shown in this test has been closed.
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }
}
