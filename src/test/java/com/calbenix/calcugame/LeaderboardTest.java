/*
 * Fills a GameServer with players and level solutions so that every player's points are known,
 * then logs in a stored player and reads the score list on the options screen. The list holds a
 * top-three block, a show-more row, an AdView and then the rows around the player's own rank.
 * Tapping show-more replaces the top block with the top ten. Rows are compared as rank, name and
 * points joined by '|'.
 */
package com.calbenix.calcugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class LeaderboardTest extends GameTest {
    @Test
    public void optionsShowsTheTopThreeAndThePlayersAroundYouAndShowMoreTheTopTen() throws Exception {
        startServer();
        // The server's addSolution awards (4 - place) * number of commands, where place is 1 plus
        // the number of better scores. Here ida is first, so she gets (4 - 1) * 3 = 9. Jon's 40
        // has one better score, so he is second and gets 2 * 3 = 6.
        ask("addLevelSolution#3#" + createPlayer("ida", "secret1") + "#50");   // 3 operations, best: 9 points
        ask("addLevelSolution#3#" + createPlayer("jon", "secret1") + "#40");   // second: 6 points
        ask("addLevelSolution#2#" + createPlayer("kim", "secret1") + "#5");    // 1 operation, best: 3 points
        for (String name : new String[] {"zoe", "zak", "zed", "zia", "zip"})
            createPlayer(name, "secret1");
        storePlayer("quinn", "secret1");
        MainActivity game = start();
        // Quinn has 0 points and three players have more, so describe gives rank 1 + 3 = 4.
        waitFor(() -> game.loggedIn && game.playerRank == 4);

        game.findViewById(R.id.bTOptions).performClick();
        ViewGroup list = game.findViewById(R.id.lLscoreList);
        // The 12 children are one header, three top rows, show-more, the ad, a second header and
        // five neighbour rows.
        waitFor(() -> list.getChildCount() == 12);
        assertEquals("|" + game.getString(R.string.top_players) + "|", row(list.getChildAt(0)));
        assertEquals("1.|ida|9", row(list.getChildAt(1)));
        assertEquals("2.|jon|6", row(list.getChildAt(2)));
        assertEquals("3.|kim|3", row(list.getChildAt(3)));
        assertEquals("...|" + game.getString(R.string.show_more) + "|...", row(list.getChildAt(4)));
        assertTrue(list.getChildAt(5) instanceof AdView);
        assertEquals("|" + game.getString(R.string.you) + "|", row(list.getChildAt(6)));
        assertEquals("2.|jon|6", row(list.getChildAt(7)));
        assertEquals("3.|kim|3", row(list.getChildAt(8)));
        // The server's five from rank 2 lack quinn, who has as few points as the five z players.
        assertEquals("4.|quinn|0", row(list.getChildAt(9)));
        // The server's sort by points is stable, so players with equal points keep their creation
        // order: zoe, zak, zed, zia, zip, then quinn. Skipping one and taking five gives jon, kim,
        // zoe, zak, zed, and the list shows quinn in zoe's row.
        assertEquals("5.|zak|0", row(list.getChildAt(10)));
        assertEquals("6.|zed|0", row(list.getChildAt(11)));

        list.getChildAt(4).performClick();
        // The top ten holds all nine players in rows 1 to 9, and quinn comes last as the newest
        // with 0 points. With the ad, the header and the five neighbour rows, that makes 17
        // children.
        waitFor(() -> list.getChildCount() == 17);
        assertEquals("1.|ida|9", row(list.getChildAt(1)));
        assertEquals("9.|quinn|0", row(list.getChildAt(9)));
        assertTrue(list.getChildAt(10) instanceof AdView);
        assertEquals("4.|quinn|0", row(list.getChildAt(14)));
    }
}
