/*
 * Starts no server itself and plays levels that the game builds in for its first start or that
 * storeLevels saved. Each test starts the activity and moves blocks with swipes, which run the
 * main looper for 1 s each. It then checks blocks by grid position, the operations bar, the high
 * score and the stored preferences. In these level strings the cells are listed so that "9,4,-,-"
 * puts 9 at (0,0) and 4 at (0,1), as the blockAt checks below confirm.
 */
package com.calbenix.calcugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

/** The game with no server reachable. */
public class OfflineGameTest extends GameTest {
    /**
     * Both levels are 2 by 2 with a single operation, S for the first and D for the second, and
     * neither has a score yet.
     */
    static final String SUBTRACT = "8#" + NO_SCORE + "#2#9,4,-,-#S#";
    static final String DIVIDE_BY_ZERO = "9#" + NO_SCORE + "#2#5,0,-,-#D#";

    MainActivity game;

    /**
     * The first child of the bar is the active operation, and `left` is how many operations are
     * still unused. Two getDrawable calls give different Drawable objects that share one
     * ConstantState, so comparing the ConstantState checks that they come from the same resource.
     */
    void assertActiveOperation(int drawable, int left) {
        assertEquals(left, game.operations.getChildCount());
        Drawable.ConstantState active = game.getResources().getDrawable(drawable).getConstantState();
        assertSame(active, game.operations.getChildAt(0).getBackground().getConstantState());
    }

    void assertVisible(boolean visible, int... ids) {
        for (int id : ids)
            assertEquals(visible, visible(id));
    }

    @Test
    public void firstStartShowsTheTutorialUntilItsTextIsTapped() {
        game = start();
        // The built-in first level has five blocks and four operations, starting with plus; its
        // high score shows "-" while it is unplayed.
        assertEquals(5, MainActivity.numberList.size());
        assertEquals(10, blockAt(0, 1).getNumber());
        assertEquals(3, blockAt(1, 2).getNumber());
        assertEquals(23, blockAt(0, 3).getNumber());
        assertEquals(7, blockAt(3, 2).getNumber());
        assertEquals(5, blockAt(3, 3).getNumber());
        assertActiveOperation(R.drawable.plusactive, 4);
        assertEquals("-", text(R.id.tVHighScore));
        assertVisible(true, R.id.tVtutorial);

        game.findViewById(R.id.tVtutorial).performClick();
        assertVisible(false, R.id.tVtutorial);
    }

    @Test
    public void swipesMergeByTheActiveOperationUntilOneBlockIsLeft() {
        game = start();
        swipe(blockAt(1, 2), 25, 0);                      // under half a block: no move
        assertEquals(3, blockAt(1, 2).getNumber());
        swipe(blockAt(1, 2), 100, 0);                     // 3 + 7
        assertEquals(10, blockAt(3, 2).getNumber());
        assertNull(blockAt(1, 2));
        // Each merge uses up the front operation: plus is gone, multiply is active and three
        // remain.
        assertActiveOperation(R.drawable.multiplyactive, 3);
        swipe(blockAt(3, 3), 0, -100);                    // 5 * 10
        assertEquals(50, blockAt(3, 2).getNumber());
        swipe(blockAt(0, 3), 0, -100);                    // 23 - 10: the moving block's number first
        // The result takes the cell of the block that was hit, (0,1), and not the cell of the one
        // that moved.
        assertEquals(13, blockAt(0, 1).getNumber());
        assertActiveOperation(R.drawable.divideactive, 1);

        swipe(blockAt(3, 2), 0, -100);                    // nothing above: to the edge, no operation used
        swipe(blockAt(0, 1), 0, -100);
        assertEquals(50, blockAt(3, 0).getNumber());
        assertEquals(13, blockAt(0, 0).getNumber());
        // Moving to the edge used no operation, so divide is still active with one left.
        assertActiveOperation(R.drawable.divideactive, 1);

        swipe(blockAt(3, 0), -100, 0);                    // 50 / 13
        assertEquals(1, MainActivity.numberList.size());
        // Integer division: 50 / 13 = 3.846, truncated to 3. The last block left becomes the
        // level's score and is shown as the high score.
        assertEquals(3, blockAt(0, 0).getNumber());
        assertEquals(3, game.activelevel.yourHighScore);
        assertEquals("3", text(R.id.tVHighScore));
    }

    @Test
    public void divisionByZeroRestartsTheLevel() {
        storeLevels(DIVIDE_BY_ZERO);
        game = start();
        swipe(blockAt(0, 0), 0, 100);
        // The division by zero leaves the level as it started: both blocks are in place, divide is
        // still active and no score is set.
        assertEquals(2, MainActivity.numberList.size());
        assertEquals(5, blockAt(0, 0).getNumber());
        assertEquals(0, blockAt(0, 1).getNumber());
        assertActiveOperation(R.drawable.divideactive, 1);
        assertEquals(Long.MIN_VALUE, game.activelevel.yourHighScore);
    }

    @Test
    public void restartBringsTheLevelBackAndNextGoesOn() {
        storeLevels(SUBTRACT, DIVIDE_BY_ZERO);
        game = start();
        assertEquals(8, game.activelevel.getId());
        swipe(blockAt(0, 0), 0, 100);
        // 9 - 4 = 5 leaves a single block, so the level is solved before Restart is pressed.
        assertEquals(1, MainActivity.numberList.size());

        game.findViewById(R.id.bTRestart).performClick();
        assertEquals(9, blockAt(0, 0).getNumber());
        assertEquals(4, blockAt(0, 1).getNumber());
        assertActiveOperation(R.drawable.minusactive, 1);

        game.findViewById(R.id.bTNext).performClick();
        assertEquals(9, game.activelevel.getId());
        assertEquals(5, blockAt(0, 0).getNumber());
        assertActiveOperation(R.drawable.divideactive, 1);
        game.findViewById(R.id.bTNext).performClick();
        // With only two levels stored, the second Next wraps back to level 8.
        assertEquals(8, game.activelevel.getId());
    }

    @Test
    public void theOperationOrderSwitchIsStoredAndUsed() {
        storeLevels(SUBTRACT);
        game = start();
        Switch order = game.findViewById(R.id.sWOperationType);
        // The switch starts checked because "OperateNormal" is not stored yet, and it defaults to
        // true.
        assertTrue(order.isChecked());
        order.performClick();
        assertFalse(prefs().getBoolean("OperateNormal", true));
        // The stop and the new start below show that the setting is read back from the
        // preferences, not just held in the view.
        stop();

        game = start();
        assertFalse(((Switch) game.findViewById(R.id.sWOperationType)).isChecked());
        swipe(blockAt(0, 0), 0, 100);                     // 4 - 9: the other block's number first
        assertEquals(-5, blockAt(0, 1).getNumber());
    }

    @Test
    public void optionsAndItsButtonsShowAndHideThePanels() {
        game = start();
        game.findViewById(R.id.bTOptions).performClick();
        assertVisible(true, R.id.fLTopScoreList, R.id.lLlisttype, R.id.sVPoints);
        // The played-levels list begins with an AdView even though no level has been played.
        assertTrue(((ViewGroup) game.findViewById(R.id.lLlevelList)).getChildAt(0) instanceof AdView);

        game.findViewById(R.id.bTPlayedLevels).performClick();
        assertVisible(true, R.id.sVLevels);
        // The played-levels and points panels replace each other, and so do the settings and lists
        // panels below.
        assertVisible(false, R.id.sVPoints);
        game.findViewById(R.id.bTPoints).performClick();
        assertVisible(true, R.id.sVPoints);
        assertVisible(false, R.id.sVLevels);

        game.findViewById(R.id.bTSettings).performClick();
        assertVisible(true, R.id.lLSettings, R.id.sWOperationType);
        assertVisible(false, R.id.lLlisttype, R.id.lLscoreList, R.id.lLlevelList);
        game.findViewById(R.id.bTLists).performClick();
        assertVisible(true, R.id.lLlisttype, R.id.lLscoreList, R.id.lLlevelList);
        assertVisible(false, R.id.lLSettings);

        game.findViewById(R.id.bTBack).performClick();
        assertVisible(false, R.id.fLTopScoreList);
    }

    @Test
    public void stopSavesTheLevelsAndThePlayersScore() {
        storeLevels(SUBTRACT);
        game = start();
        swipe(blockAt(0, 0), 0, 100);
        // Both fields are set directly, so the test needs no server to check that stop saves them.
        game.playerPoints = 7;                            // as the server last told
        game.playerRank = 2;
        stop();

        game = start();
        assertNotNull(game.levels.peekFirst());
        assertEquals(8, game.activelevel.getId());
        // The 5 comes from 9 - 4 in the swipe before the stop, so the level's high score survived
        // the restart.
        assertEquals("5", text(R.id.tVHighScore));
        assertVisible(true, R.id.tbScore);
        assertEquals("2.", text(R.id.tVRank));
        assertEquals("7", text(R.id.tVPoints));
    }
}
