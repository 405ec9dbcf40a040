/*
 * Plays the server's part itself on a plain ServerSocket at the game's port, with no GameServer
 * running. It checks what the game does when the server closes the connection while a request is
 * unanswered. The test answers the game's greeting, reads the login request for the stored player
 * and then closes the socket without a reply. It then expects the game to lose its connection and
 * login, to replace its Client while closing the old one's socket, and to greet again on a fresh
 * connection.
 */
package com.calbenix.calcugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The game against a server, played here by the test, that hangs up while the game awaits a reply. */
public class HangUpTest extends GameTest {
    /**
     * Takes whatever a single read delivers, since the game's messages carry no line end. If the
     * game has already closed its side, read gives -1 and the String constructor throws, which
     * fails the test.
     */
    static String read(Socket socket) throws IOException {
        byte[] buffer = new byte[8192];
        return new String(buffer, 0, socket.getInputStream().read(buffer));
    }

    @Test
    public void theGameConnectsAgainWhenTheServerHangsUpBeforeItAnswers() throws Exception {
        storeLevels("8#" + NO_SCORE + "#2#9,4,-,-#S#");
        prefs().edit().putString("playerID", "7").putString("playerName", "paul").putString("playerPW", hash("secret8")).commit();
        try (ServerSocket server = new ServerSocket(5798)) {
            // With a 30 s timeout, accept throws instead of blocking forever when the game never
            // connects.
            server.setSoTimeout(30000);
            MainActivity game = start();
            Client client = game.client;
            try (Socket first = server.accept()) {
                assertEquals("Hello I am the Client", read(first));
                first.getOutputStream().write("I_am_the_Server\n".getBytes());
                waitFor(() -> game.serverConnected);
                // Gives the game's loop time to send its first request after the handshake. That
                // request logs in with the id and hash stored in the preferences above.
                keepRunning(2);
                assertEquals("getPlayer#7#" + hash("secret8"), read(first));
            }
            // Leaving the try block closes the first socket unanswered, which is the hang-up that
            // the rest of the test reacts to.
            waitFor(() -> !game.serverConnected);
            assertFalse(game.loggedIn);
            waitFor(() -> game.client != client);
            assertTrue(client.socket.isClosed());
            try (Socket second = server.accept()) {
                assertEquals("Hello I am the Client", read(second));
            }
        }
    }
}
