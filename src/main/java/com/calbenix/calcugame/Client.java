/*
 * Runs on its own thread: it opens a socket to the game server, queues a greeting, then loops,
 * writing one queued outgoing message at a time and waiting for a reply line before sending the
 * next. Other code hands it messages through sendMessage, which appends to the shared messages
 * list. serverReady is the turn flag: it is set to false after each send and back to true when a
 * reply line is handled. Each reply is recognised by a tag and split on '#', and its fields become
 * updates to MainActivity fields, saved preferences and command strings added to main.queue.
 */
package com.calbenix.calcugame;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class Client implements Runnable {
    Socket socket;
    PrintStream printStream;
    Scanner inputScanner;
    /**
     * Starts true so the first queued message goes out without waiting. It is volatile so that
     * writes from another thread are seen by the loop.
     */
    volatile boolean serverReady = true;
    /**
     * Outgoing messages in the order sendMessage added them; talkToServer pops them from the
     * front.
     */
    LinkedList<String> messages = new LinkedList<String>();
    MainActivity main;

    public Client(MainActivity main) {
        this.main = main;
    }

    @Override
    public void run() {
        try {
            // The host comes from the game.server.host system property when it is set, otherwise
            // from the default name, and the port is fixed at 5798. Failing to connect or to open
            // the streams ends in the catch below.
            socket = new Socket(System.getProperty("game.server.host", "game-server.example"), 5798);
            printStream = new PrintStream(socket.getOutputStream());
            inputScanner = new Scanner(socket.getInputStream());
            // The greeting is only queued here. talkToServer sends it first because serverReady
            // starts true, and the server's I_am_the_Server reply marks the connection as
            // established.
            sendMessage("Hello I am the Client");
            talkToServer();
        } catch (IOException e) {
            // With no connection, the activity is switched to offline play and marked as not
            // logged in.
            main.playOffline=true;
            main.loggedIn=false;
            e.printStackTrace();
        }
    }

    // Alternates between sending one queued message and handling the server's reply to it.
    private void talkToServer() {

        // This loop returns once the socket is closed. When nothing is queued and no reply is
        // pending, it spins without blocking.
        while (!socket.isClosed()) {
            if (serverReady && messages.size() > 0) {
                try {
                    // pop throws NoSuchElementException on an empty list, which is handled below.
                    String message = messages.pop();
                    System.out.println("Send: " + message);
                    // print adds no line terminator, so any delimiter the server needs must
                    // already be part of the message.
                    printStream.print(message);
                    serverReady = false;
                } catch (NoSuchElementException e) {
                    // The queue is replaced with a fresh one. If the active level's id matches the
                    // first field of a levelsSolved entry, a request for that level's top three
                    // scores is queued.
                    messages = new LinkedList<String>();
                    boolean active = false;
                    for (int i = 0; i < main.levelsSolved.size(); i++) {
                        // Each entry holds two '#'-joined fields. The first is parsed and compared
                        // with the active level's id as an int.
                        if (Integer.valueOf(main.levelsSolved.get(i).split("#")[0]) == main.activelevel.getId())
                            active = true;
                    }
                    if (active)
                        sendMessage("getTopThreeScores#" + main.activelevel.getId());
                    System.out.println(e);
                } catch (NullPointerException e) {
                    // On a null reference, the turn is handed back and pending messages are
                    // dropped so the loop can go on.
                    e.printStackTrace();
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    messages.clear();
                }
            } else if (!serverReady && inputScanner.hasNext()) {
                // hasNext waits for input. When the stream has ended it returns false, and control
                // falls to the closing branch below.
                String mes = inputScanner.nextLine();
                System.out.println("Input:" + mes);
                // Every branch below sets serverReady back to true so the next queued message can
                // go. Order matters: specificLevel# is tested before Level#, because a
                // specificLevel# line also contains Level#.
                if (mes.compareTo("I_am_the_Server") == 0) {
                    main.serverConnected = true;
                    System.out.println("Connection established");
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    main.queue.add("serverConnected");
                } else if (mes.contains("PlayerID#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    main.loggedIn = true;
                    // ERROR or None in field 1 means the login failed. The stored name and
                    // password are blanked and saved, and loginerror is queued.
                    if (mes.split("#")[1].compareTo("ERROR") == 0 || mes.split("#")[1].compareTo("None") == 0) {
                        main.loggedIn = false;
                        main.playerName = "";
                        main.password = "";
                        main.editor.putString("playerPW", main.password);
                        main.editor.putString("playerName", main.playerName);
                        main.editor.commit();
                        main.queue.add("loginerror");
                    } else {
                        // On success the id is persisted and a getPlayer request is queued at
                        // once, so the player's details arrive as the next reply.
                        main.playerID = mes.split("#")[1];
                        main.editor.putString("playerID", main.playerID);
                        main.editor.commit();
                        main.queue.add("loggedIn");
                        main.client.sendMessage("getPlayer#" + main.playerID);
                    }
                } else if (mes.contains("specificLevel#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    String[] parts = mes.split("#");
                    // Field 3 is a comma-separated list of cells, and the side length is the
                    // square root of the cell count: 16 cells give 4. The second argument is
                    // Long.MIN_VALUE, the same value a new Level starts with as yourHighScore.
                    int gamesize = (int) Math.sqrt(parts[3].split(",").length);
                    main.saveLevel(parts[1], String.valueOf(Long.MIN_VALUE), String.valueOf(gamesize), parts[3], parts[2], false, true);
                    main.queue.add("runLevel#active");
                } else if (mes.contains("Level#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    String[] parts = mes.split("#");
                    int gamesize = (int) Math.sqrt(parts[3].split(",").length);
                    // This is read before saving, so runLevel is queued only when this reply puts
                    // the first level into an empty list.
                    boolean noLevelYet = main.levels.isEmpty();
                    main.saveLevel(parts[1], String.valueOf(Long.MIN_VALUE), String.valueOf(gamesize), parts[3], parts[2], true, false);
                    if (noLevelYet && main.levels.size() == 1) {
                        main.queue.add("runLevel");
                    }
                } else if (mes.contains("Player#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    main.loggedIn = true;
                    if (mes.split("#")[1].compareTo("ERROR") == 0 || mes.split("#")[1].compareTo("None") == 0) {
                        main.loggedIn = false;
                        main.playerName = "";
                        main.password = "";
                        main.editor.putString("playerPW", main.password);
                        main.editor.putString("playerName", main.playerName);
                        main.editor.commit();
                        main.queue.add("loginerror");
                    } else {
                        main.queue.add("loggedIn");
                        main.playerName = mes.split("#")[1];
                        main.editor.putString("playerName", main.playerName);
                        main.editor.commit();
                        if (mes.split("#").length > 2) {
                            // Field 2 is the point total. While playerPoints still holds
                            // Integer.MIN_VALUE no difference is computed; otherwise, 120 followed
                            // by 150 gives a playerPointsDiff of 30.
                            int gotPlayerPoints = Integer.valueOf(mes.split("#")[2]);
                            if (main.playerPoints != Integer.MIN_VALUE)
                                main.playerPointsDiff = (gotPlayerPoints - main.playerPoints);
                            main.playerPoints = gotPlayerPoints;
                        }
                        if (mes.split("#").length > 3) {
                            // The difference is old minus new, so going from rank 7 to rank 4
                            // gives a playerRankDiff of 3, positive when the rank number drops.
                            int gotPlayerRank = Integer.valueOf(mes.split("#")[3]);
                            if (main.playerRank != Integer.MIN_VALUE)
                                main.playerRankDiff = (main.playerRank - gotPlayerRank);
                            main.playerRank = gotPlayerRank;
                        }
                        main.queue.add("updateRank");
                    }

                } else if (mes.contains("LevelScores#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    // Fields 2 to 4, whichever are present, are forwarded as a showScores command,
                    // but only when the active level is among the solved levels.
                    String[] parts = mes.split("#");
                    boolean active = false;
                    for (int i = 0; i < main.levelsSolved.size(); i++) {
                        if (Integer.valueOf(main.levelsSolved.get(i).split("#")[0]) == main.activelevel.getId())
                            active = true;
                    }
                    if (active) {
                        String messageBack = "showScores";
                        if (parts.length > 2)
                            messageBack += "#" + parts[2];

                        if (parts.length > 3)
                            messageBack += "#" + parts[3];

                        if (parts.length > 4)
                            messageBack += "#" + parts[4];

                        main.queue.add(messageBack);
                    }

                } else if (mes.contains("TopThreePlayers#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    // Fields after the tag are name/value pairs, and up to three pairs are
                    // forwarded. Each check reads two fields, so the reply must carry whole pairs.
                    String[] parts = mes.split("#");
                    String messageBack = "showTopThreePlayers";
                    if (parts.length > 1)
                        messageBack += "#" + parts[1] + "#" + parts[2];

                    if (parts.length > 3)
                        messageBack += "#" + parts[3] + "#" + parts[4];

                    if (parts.length > 5)
                        messageBack += "#" + parts[5] + "#" + parts[6];

                    main.queue.add(messageBack);
                } else if (mes.contains("TopTenPlayers#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    // Same pairing as above, for up to ten pairs.
                    String[] parts = mes.split("#");
                    String messageBack = "showTopTenPlayers";
                    if (parts.length > 1)
                        messageBack += "#" + parts[1] + "#" + parts[2];

                    if (parts.length > 3)
                        messageBack += "#" + parts[3] + "#" + parts[4];

                    if (parts.length > 5)
                        messageBack += "#" + parts[5] + "#" + parts[6];

                    if (parts.length > 7)
                        messageBack += "#" + parts[7] + "#" + parts[8];

                    if (parts.length > 9)
                        messageBack += "#" + parts[9] + "#" + parts[10];

                    if (parts.length > 11)
                        messageBack += "#" + parts[11] + "#" + parts[12];

                    if (parts.length > 13)
                        messageBack += "#" + parts[13] + "#" + parts[14];

                    if (parts.length > 15)
                        messageBack += "#" + parts[15] + "#" + parts[16];

                    if (parts.length > 17)
                        messageBack += "#" + parts[17] + "#" + parts[18];

                    if (parts.length > 19)
                        messageBack += "#" + parts[19] + "#" + parts[20];

                    main.queue.add(messageBack);
                } else if (mes.contains("FivePlayers#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    String[] parts = mes.split("#");
                    String messageBack = "showFivePlayers";
                    if (parts.length > 1)
                        messageBack += "#" + parts[1] + "#" + parts[2];

                    if (parts.length > 3)
                        messageBack += "#" + parts[3] + "#" + parts[4];

                    if (parts.length > 5) {
                        // For the third pair: if playerName appears in no field of the reply, the
                        // local name and playerPoints take the place of fields 5 and 6, so the
                        // local player is shown there.
                        boolean found = false;
                        for (int i = 0; i < parts.length; i++) {
                            if (parts[i].equals(main.playerName)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            messageBack += "#" + main.playerName + "#" + main.playerPoints;
                        else
                            messageBack += "#" + parts[5] + "#" + parts[6];
                    }

                    if (parts.length > 7)
                        messageBack += "#" + parts[7] + "#" + parts[8];

                    if (parts.length > 9)
                        messageBack += "#" + parts[9] + "#" + parts[10];

                    main.queue.add(messageBack);
                } else if (mes.contains("Played#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                    String parts[] = mes.split("#");
                    // The solved list is rebuilt from scratch, taking the fields after the tag in
                    // pairs and storing each pair as a#b. For example, Played#3#40#7#15 gives 3#40
                    // and 7#15; a line with the tag alone, or with one field, leaves the list
                    // empty.
                    main.levelsSolved.clear();
                    if (parts.length > 2) {
                        for (int i = 1; i < parts.length; i = i + 2) {
                            main.levelsSolved.add(parts[i] + "#" + parts[i + 1]);
                        }
                    }
                } else if (mes.contains("readError")) {
                    // readError, ack and any unrecognised line only hand the turn back.
                    main.client.serverReady = true;
                    main.stillConnected = true;
                } else if (mes.contains("ack#")) {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                } else {
                    main.client.serverReady = true;
                    main.stillConnected = true;
                }
            } else if (!serverReady && !socket.isClosed()) {
                // The server closed the connection: no reply will come. Reported as a dead
                // connection, so that update() connects again.
                main.loggedIn = false;
                main.serverConnected = false;
                main.stillConnected = false;
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This only appends. The loop sends the message once every earlier reply has arrived, and
     * follow-ups queued from inside the loop, as in the PlayerID branch, wait their turn the same
     * way.
     */
    public void sendMessage(String message) {
        messages.add(message);
    }
}
