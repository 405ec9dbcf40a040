package com.calbenix.calcugame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        System.setProperty("game.server.host", "127.0.0.1");
        new Thread(new gameserver.GameServer("stubs/gameserver/levels.txt")).start();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestDialog() == null; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(d);
        ((EditText) d.findViewById(R.id.username)).setText("anna");
        ((EditText) d.findViewById(R.id.password)).setText("secret1");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 100 && !a.loggedIn; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        System.out.println("msgs " + a.client.messages + " ready " + a.client.serverReady + " pw " + a.password + " name " + a.playerName);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey() + " " + e.getKey().getState()); for (StackTraceElement s : e.getValue()) System.out.println("   TT " + s); }
        System.out.println("levels " + a.levels.size() + " loggedIn " + a.loggedIn + " rank " + a.playerRank);
        assertTrue(a.loggedIn);
    }
}
