// Stand-in for the game server, which can't be had here: plain, in memory, its data lost when it
// stops. It answers the requests that the game's Client sends, on port 5798.
// Start: java -cp target/classes gameserver.GameServer stubs/gameserver/levels.txt
package gameserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class GameServer implements Runnable {
    static class Player {
        int id;
        String name;
        String hash;
        int points;
        Map<Integer, Long> solved = new LinkedHashMap<>();
    }

    static class Level {
        int id;
        String commands;
        String cells;
        Map<Integer, Long> scores = new HashMap<>();
    }

    private final List<Player> players = new ArrayList<>();
    private final List<Level> levels = new ArrayList<>();
    private final Random random = new Random();
    private final ServerSocket serverSocket;

    /** Reads one level a line, COMMANDS#CELLS, and listens on the game's port. */
    public GameServer(String levelFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(levelFile))) {
            if (!line.isBlank())
                addLevel(line.split("#")[0], line.split("#")[1]);
        }
        serverSocket = new ServerSocket(5798);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Game server stand-in on port 5798");
        new GameServer(args[0]).run();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The client sends one message without a line end, then waits for the reply line.
    private void serve(Socket socket) {
        String created = null;
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                String[] f = new String(buffer, 0, n, StandardCharsets.UTF_8).split("#");
                String reply;
                synchronized (this) {
                    try {
                        if (f[0].equals("createPlayer")) {
                            created = createPlayer(f[1], f[2]) ? f[1] : null;
                            reply = "ack#";
                        } else if (f[0].equals("getPlayerID") && f.length == 2) {
                            reply = "PlayerID#" + (f[1].equals(created) ? byName(f[1]).id : "ERROR");
                        } else {
                            reply = answer(f);
                        }
                    } catch (RuntimeException e) {
                        reply = "readError";
                    }
                }
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("Connection closed: " + e);
        }
    }

    private String answer(String[] f) {
        switch (f[0]) {
            case "Hello I am the Client":
                return "I_am_the_Server";
            case "getPlayerID": {
                Player p = byName(f[1]);
                return "PlayerID#" + (p == null ? "None" : p.hash.equals(f[2]) ? String.valueOf(p.id) : "ERROR");
            }
            case "getPlayer": {
                Player p = player(f[1]);
                if (p == null)
                    return "Player#None";
                return f.length > 2 && !p.hash.equals(f[2]) ? "Player#ERROR" : describe(p);
            }
            case "getPlayed":
                return "Played#" + player(f[1]).solved.entrySet().stream()
                        .map(e -> e.getKey() + "#" + e.getValue()).collect(Collectors.joining("#"));
            case "getRandomLevel":
                return "Level#" + describe(levels.get(random.nextInt(levels.size())));
            case "getLevel":
                return "specificLevel#" + describe(level(f[1]));
            case "createLevel":
                addLevel(f[5], f[4]);
                return "ack#";
            case "addLevelSolution":
                return addSolution(level(f[1]), player(f[2]), Long.parseLong(f[3]));
            case "getTopThreeScores":
                return "LevelScores#" + f[1] + level(f[1]).scores.values().stream()
                        .sorted(Comparator.reverseOrder()).limit(3).map(s -> "#" + s).collect(Collectors.joining());
            case "getTopThreePlayers":
                return "TopThreePlayers" + ranking(0, 3, true);
            case "getTopTenPlayers":
                return "TopTenPlayers" + ranking(0, 10, true);
            case "getFivePlayersFrom":
                return "FivePlayers" + ranking(Math.max(Integer.parseInt(f[1]), 1) - 1, 5, false);
            case "activeConnection":
                return "ack#";
            default:
                return "readError";
        }
    }

    // Stores a new player with 0 points; a taken name stores nothing.
    private boolean createPlayer(String name, String hash) {
        if (byName(name) != null)
            return false;
        Player p = new Player();
        p.id = players.size() + 1;
        p.name = name;
        p.hash = hash;
        players.add(p);
        return true;
    }

    // The best score of a level earns 3 points an operation, the second 2, the third 1. A player's
    // later solution of the same level keeps the better score and earns nothing.
    private String addSolution(Level level, Player p, long score) {
        if (p.solved.containsKey(level.id)) {
            score = Math.max(score, p.solved.get(level.id));
        } else {
            final long s = score;
            long place = 1 + level.scores.values().stream().filter(o -> o > s).count();
            if (place <= 3)
                p.points += (4 - place) * level.commands.length();
        }
        level.scores.put(p.id, score);
        p.solved.put(level.id, score);
        return describe(p);
    }

    private String ranking(int from, int count, boolean pointsFirst) {
        return players.stream().sorted(Comparator.comparingInt((Player p) -> -p.points)).skip(from).limit(count)
                .map(p -> pointsFirst ? "#" + p.points + "#" + p.name : "#" + p.name + "#" + p.points)
                .collect(Collectors.joining());
    }

    private String describe(Player p) {
        long rank = 1 + players.stream().filter(q -> q.points > p.points).count();
        return "Player#" + p.name + "#" + p.points + "#" + rank;
    }

    private String describe(Level level) {
        return level.id + "#" + level.commands + "#" + level.cells;
    }

    private void addLevel(String commands, String cells) {
        Level level = new Level();
        level.id = levels.size() + 1;
        level.commands = commands;
        level.cells = cells;
        levels.add(level);
    }

    private Player byName(String name) {
        return players.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    private Player player(String id) {
        return players.stream().filter(p -> p.id == Integer.parseInt(id)).findFirst().orElse(null);
    }

    private Level level(String id) {
        return levels.stream().filter(l -> l.id == Integer.parseInt(id)).findFirst().orElseThrow();
    }
}
