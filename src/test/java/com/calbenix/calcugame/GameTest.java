package com.calbenix.calcugame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the game as Android does, with the game server setting pointed at this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static final String NO_SCORE = String.valueOf(Long.MIN_VALUE);

    static {
        System.setProperty("game.server.host", "127.0.0.1");
    }

    ActivityController<MainActivity> controller;

    static void startServer() throws IOException {
        new Thread(new GameServer("stubs/gameserver/levels.txt")).start();
    }

    /** One request to the stand-in server on a connection of its own, as another device would send it. */
    static String ask(String message) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", 5798)) {
            socket.getOutputStream().write(message.getBytes());
            return new Scanner(socket.getInputStream()).nextLine();
        }
    }

    static String hash(String password) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes())));
    }

    static String createPlayer(String name, String password) throws Exception {
        ask("createPlayer#" + name + "#" + hash(password));
        return ask("getPlayerID#" + name + "#" + hash(password)).split("#")[1];
    }

    /** A player that logged in on this device before: the game stored its id, name and password. */
    static String storePlayer(String name, String password) throws Exception {
        String id = createPlayer(name, password);
        prefs().edit().putString("playerID", id).putString("playerName", name).putString("playerPW", hash(password)).commit();
        return id;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GAME", 0);
    }

    /** Stores levels as the game saves them ("id#highScore#size#cells#commands#"), past the first start. */
    static void storeLevels(String... levels) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean("Firsstart", false);
        String ids = "";
        for (String level : levels) {
            ids += "#" + level.split("#")[0];
            editor.putString("Level" + level.split("#")[0], level);
        }
        editor.putString("LevelsSaved", ids).commit();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        run(300);
        return controller.get();
    }

    void stop() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper for that much of its clock. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in steps of 100 ms, while the Client thread talks to the server, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
            keepRunning(1);
        assertTrue(done.getAsBoolean());
    }

    static void keepRunning(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            run(100);
            Thread.sleep(20);
        }
    }

    static AlertDialog waitForNewDialog(AlertDialog old) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(AlertDialog dialog, String name, String password, int button) {
        ((EditText) dialog.findViewById(R.id.username)).setText(name);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(button).performClick();
        run(100);
    }

    static Numberblock blockAt(int x, int y) {
        for (Numberblock block : MainActivity.numberList) {
            if (block.getxPos() == x && block.getyPos() == y)
                return block;
        }
        return null;
    }

    /** A finger drawn over a block, then the moves and merges it starts. */
    static void swipe(Numberblock block, int dx, int dy) {
        block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        run(1000);
    }

    /** The texts of a Scorebar's rank, name and points, joined by '|'. */
    static String row(View scorebar) {
        ViewGroup bar = (ViewGroup) scorebar;
        String row = ((TextView) bar.getChildAt(0)).getText().toString();
        for (int i = 1; i < bar.getChildCount(); i++)
            row += "|" + ((TextView) bar.getChildAt(i)).getText();
        return row;
    }

    boolean visible(int id) {
        return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }
}
