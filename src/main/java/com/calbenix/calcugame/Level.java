/*
 * Holds one level, made of a grid size, numbered blocks placed on the grid, command strings and a
 * best score, and turns it into a '#'-separated string. toString yields
 * id#highScore#gamesize#cells#commands#, where the cells run with x in the outer loop and y in the
 * inner loop, separated by commas, each holding a block's number or '-' when empty. save adds the
 * id to the LevelsSaved index and stores that string under Level plus the id.
 */
package com.calbenix.calcugame;

import android.content.Context;

import java.util.LinkedList;

public class Level {
    LinkedList<Numberblock> levelBlocks = new LinkedList<Numberblock>();
    LinkedList<String> commands = new LinkedList<String>();
    int gamesize;
    /**
     * Long.MIN_VALUE marks a level that has no score yet.
     */
    long yourHighScore = Long.MIN_VALUE;
    private int id;
    boolean played = false;
    boolean newLevel = true;

    Level(int id, int gamesize) {
        this.id = id;
        this.gamesize = gamesize;
    }

    public int getId() {
        return id;
    }

    public void addBlock(Context context, int xPos, int yPos, long number, int blocksize) {
        levelBlocks.add(new Numberblock(context, xPos, yPos, number, blocksize));
    }

    public void addBlock(Numberblock numberblock) {
        levelBlocks.add(numberblock);
    }

    public void addCommand(String command) {
        commands.add(command);
    }

    @Override
    public String toString() {
        String gameSaveString = "" + id + "#";
        gameSaveString += yourHighScore + "#";
        gameSaveString += gamesize + "#";

        // Example: gamesize 2 with one block numbered 5 at x 0, y 1 gives the cells -,5,-,-. Two
        // blocks on the same cell would have their numbers joined with no separator.
        for (int i = 0; i < gamesize; i++) {
            for (int j = 0; j < gamesize; j++) {
                boolean notEmpty = false;
                for (int k = 0; k < levelBlocks.size(); k++) {
                    if (levelBlocks.get(k).getxPos() == i && levelBlocks.get(k).getyPos() == j) {
                        gameSaveString += levelBlocks.get(k).number;
                        notEmpty = true;
                    }
                }
                if (!notEmpty) {
                    gameSaveString += "-";
                }
                // Leaves out the comma after the last cell, whose index is gamesize*gamesize-1.
                if (i * gamesize + j < Math.pow(gamesize, 2)-1) {
                    gameSaveString += ",";
                }
            }
        }

        gameSaveString += "#";
        for (int k = 0; k < commands.size(); k++) {
            // Commands are joined with no separator between them.
            gameSaveString += commands.get(k);
        }
        gameSaveString += "#";

        return gameSaveString;
    }

    public void save(MainActivity main) {
        String oldLevelsSaved = main.pref.getString("LevelsSaved", "");
        // Each save appends #id to the index, so saving the same level twice lists its id twice.
        main.editor.putString("LevelsSaved", oldLevelsSaved.concat("#" + id));
        main.editor.commit();
        main.editor.putString("Level" + id, toString());
        main.editor.commit();
    }
}
