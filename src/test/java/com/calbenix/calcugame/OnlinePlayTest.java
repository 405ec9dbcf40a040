/*
 * Plays against one GameServer that @BeforeClass starts once for the whole class. Each test
 * creates players under its own names and records solutions with ask, as another device would, so
 * the server state builds up from test to test. The game's Client thread talks to the server while
 * waitFor and keepRunning step the main looper. The checks cover loading levels, sending in a
 * solution, listing played levels, and keeping or restoring the login.
 */
package com.calbenix.calcugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game against the stand-in server: levels, solutions, played levels, the connection. */
public class OnlinePlayTest extends GameTest {
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    static long unplayed(MainActivity game) {
        // Long.MIN_VALUE is the high score of a level without a result, the value NO_SCORE writes
        // into stored levels.
        return game.levels.stream().filter(level -> level.yourHighScore == Long.MIN_VALUE).count();
    }

    /**
     * Compares drawables by their shared ConstantState, which tells whether the Next button
     * currently shows the send-in image.
     */
    static boolean showsSendIn(MainActivity game) {
        return game.findViewById(R.id.bTNext).getBackground().getConstantState()
                == game.getResources().getDrawable(R.drawable.sendin).getConstantState();
    }

    @Test
    public void withNoStoredLevelTheGameAsksForOneAndStartsIt() throws Exception {
        // With no arguments, storeLevels still clears the first-start flag and saves an empty id
        // list, so the game starts with no level and no tutorial.
        storeLevels();
        MainActivity game = start();
        waitFor(() -> game.activelevel != null);
        run(300);
        // Once the requested level has started, the field holds one block per level block and the
        // bar one view per command.
        assertEquals(game.activelevel.levelBlocks.size(), MainActivity.numberList.size());
        assertEquals(game.activelevel.commands.size(), game.operations.getChildCount());
    }

    @Test
    public void loggedInItLoadsTenUnplayedLevelsAndUploadsOneForEachItHasAlready() throws Exception {
        String lena = storePlayer("lena", "secret4");
        ask("addLevelSolution#2#" + lena + "#1");
        ask("addLevelSolution#3#" + lena + "#1");
        MainActivity game = start();
        waitFor(() -> unplayed(game) == 10);
        // Seven more seconds of looper clock leave the count at ten, so the game tops its unplayed
        // levels up to ten and stops there.
        keepRunning(70);
        assertEquals(10, unplayed(game));
        assertEquals(5, MainActivity.numberList.size());   // the tutorial stays on the field, once
        HashSet<Integer> ids = new HashSet<>();
        game.levels.forEach(level -> ids.add(level.getId()));
        assertEquals(10, ids.size());
        // The server's file has three levels, which lena has: the tutorial and nine the game made and uploaded.
        assertEquals(9, ids.stream().filter(id -> id > 3).count());
    }

    @Test
    public void nextSendsInTheSolutionThenShowsPointsRankAndBestScores() throws Exception {
        ask("addLevelSolution#2#" + createPlayer("xena", "secret5") + "#1");
        storePlayer("mona", "secret6");
        storeLevels("2#" + NO_SCORE + "#2#9,4,-,-#S#");
        MainActivity game = start();
        waitFor(() -> game.loggedIn && game.levels.size() > 1 && showsSendIn(game));
        swipe(blockAt(0, 0), 0, 100);
        game.findViewById(R.id.bTNext).performClick();
        // Mona's 9 - 4 = 5 beats xena's 1, so place 1 earns (4 - 1) * commands on the server.
        // Reaching 3 points confirms that level 2 has one command.
        waitFor(() -> visible(R.id.tbLevelScores) && game.playerPoints == 3);

        assertEquals("3 \u21913", text(R.id.tVPoints));
        assertTrue(text(R.id.tVRank).contains(". \u2191"));   // past xena
        assertEquals("5", text(R.id.tVScore1));
        // getTopThreeScores sorts in descending order, so the new 5 comes before xena's 1.
        assertEquals("1", text(R.id.tVScore2));
        View first = game.findViewById(R.id.tbLevelScoresFirst);
        // The first row of the best scores is coloured gold, rgb(255, 215, 0).
        assertEquals(Color.rgb(255, 215, 0), ((ColorDrawable) first.getBackground()).getColor());
        assertFalse(showsSendIn(game));

        game.findViewById(R.id.bTNext).performClick();
        assertNotEquals(2, game.activelevel.getId());
        assertTrue(showsSendIn(game));
        // Moving to the next level hides the scores table and turns the button back to send-in.
        assertFalse(visible(R.id.tbLevelScores));
    }

    @Test
    public void aPlayedLevelIsListedAndATapStartsItWithItsBestScores() throws Exception {
        ask("addLevelSolution#3#" + storePlayer("olga", "secret7") + "#42");
        MainActivity game = start();
        waitFor(() -> game.loggedIn && game.levelsSolved.size() == 1);
        game.findViewById(R.id.bTOptions).performClick();
        ViewGroup levels = game.findViewById(R.id.lLlevelList);
        // The row for a played level shows the player's score from getPlayed.
        assertEquals("Level|42|Play", row(levels.getChildAt(0)));
        assertTrue(levels.getChildAt(1) instanceof AdView);

        levels.getChildAt(0).performClick();
        waitFor(() -> game.activelevel.getId() == 3 && visible(R.id.tbLevelScores));
        // Tapping the row loads level 3, which has four blocks, with olga's 42 as its best score,
        // and closes the options panel.
        assertEquals(4, MainActivity.numberList.size());
        assertEquals("42", text(R.id.tVScore1));
        assertFalse(visible(R.id.fLTopScoreList));
    }

    @Test
    public void heartbeatsKeepTheLoginAndAResumeLogsInAgain() throws Exception {
        String[] levels = new String[10];
        for (int i = 0; i < 10; i++)
            levels[i] = (100 + i) + "#" + NO_SCORE + "#2#1,2,-,-#A#";
        storeLevels(levels);
        storePlayer("paul", "secret8");
        MainActivity game = start();
        waitFor(() -> game.loggedIn);
        // This covers 100 steps of 100 ms, 10 s of looper clock, and the login has to hold for all
        // of it.
        keepRunning(100);
        assertTrue(game.loggedIn);

        controller.pause();
        assertFalse(game.loggedIn);
        // Pausing drops both the login and the Client, and the resume below has to connect and log
        // in again.
        assertNull(game.client);
        controller.resume();
        waitFor(() -> game.loggedIn);
        assertEquals("paul", text(R.id.tVName));

        stop();   // destroyed: its update loop ends
        long since = game.sinceLastRequest;
        run(1000);
        // After destroy, 1 s of looper clock leaves sinceLastRequest unchanged, so nothing updates
        // it any more.
        assertEquals(since, game.sinceLastRequest);
    }
}
