/*
 * Tracks where each robot stands on a Board, which goal square is current and which robot must
 * reach it, and works out robot moves. The constructor places the robots first and then picks a
 * goal, so the board's starting and goal lists must already be filled. A move reads the walls-only
 * stop from the board's precomputed_moves table, then shortens it so the robot halts next to the
 * nearest robot in its path. moveBot(botId, dir) applies that stop, and solved() checks the goal
 * robot against the goal square.
 */
package com.example.roman.ricochetrobots.Logic;

import java.util.ArrayList;

/**
 * Class which is responsible for storing robot positions on the board and moving them.
 */
public class Boardstate {
    private Board board; //board object that the boardstate is on
    /**
     * Row k holds {column, row} of robot k; moveBot overwrites these rows in place.
     */
    private int[][] botPositions; //each bot is encoded as a pair of ints
    private int nBots; //number of bots present

    /**
     * One flag per entry of the board's goal list, with the same indexing: 1 once that goal has
     * been handed out in the current round, 0 otherwise.
     */
    private int[] usedGoalPositions;
    private int[] goalPosition;
    /**
     * Index of the robot that must reach goalPosition, drawn independently of which goal was
     * chosen.
     */
    private int goalBot;

    /**
     * Constructor taking in the board and number of bots
     * @param board - Board instance
     * @param nBots - amount of bots
     */
    public Boardstate(Board board, int nBots)
    {
        this.board = board;
        botPositions = new int[nBots][2];
        this.nBots = nBots;
        this.randomizeBotPositions();
        // Sized to the goal list before chooseNextGoal reads it; a new int array starts all zero,
        // so every goal is available.
        usedGoalPositions = new int[board.getGoalPositions().size()];
        chooseNextGoal();
    }

    //places the bots on distinct random starting positions
    public void randomizeBotPositions()
    {
        // Gives one index into the board's starting list per robot. Board zeroes the centre
        // squares in its starting map, so those squares are not in the list.
        int[] indices = RandomUtils.distinct_random_ints(board.getStartingPositions().size(), nBots);

        for(int i=0; i<nBots; i++)
        {
            int x = board.getStartingPositions().get(indices[i])[0];
            int y = board.getStartingPositions().get(indices[i])[1];
            this.moveBot(i, x, y);
        }
        return;
    }

    //picks a goal not used yet, starting over once all have been used
    public void chooseNextGoal()
    {
        ArrayList<Integer> possibleGoalIndices = new ArrayList<>();

        for (int i=0; i<usedGoalPositions.length; i++)
        {
            if (usedGoalPositions[i] == 0)
            {
                possibleGoalIndices.add(i);
            }
        }

        // All goals have been used, so the flags are cleared and the method recurses; the second
        // call sees every goal free and picks from the full list.
        if (possibleGoalIndices.size() == 0)
        {
            usedGoalPositions = new int[board.getGoalPositions().size()];
            this.chooseNextGoal();
        }
        else
        {
            // Math.random() is below 1, so with 5 free goals this yields an index from 0 to 4.
            int index = (int) (Math.random()*possibleGoalIndices.size());
            usedGoalPositions[possibleGoalIndices.get(index)] = 1;
            goalPosition = board.getGoalPositions().get(possibleGoalIndices.get(index));
            goalBot = (int)(Math.random()*nBots);
        }
    }

    public boolean solved()
    {
        // Only the goal robot counts; a different robot standing on the goal square does not solve
        // it.
        return (this.goalPosition[0] == this.botPositions[this.goalBot][0] && this.goalPosition[1] == this.botPositions[this.goalBot][1]);
    }

    public void moveBot(int botId, int x, int y)
    {
        botPositions[botId][0] = x;
        botPositions[botId][1] = y;
    }

    public int[] afterMovePosition(int botId, int dir)
    {
        int[] result;
        // The calculation runs only for a non-negative id and direction; DrawableBoardstate uses
        // -1 for "nothing selected".
        if (botId >= 0 && dir >= 0)
        {
            int i = botPositions[botId][0];
            int j = botPositions[botId][1];
            // Walls-only stop from Board's table, indexed [dir][column][row], where dir is 0 left,
            // 1 right, 2 up, 3 down.
            int new_i = board.getPrecomputed_moves()[dir][i][j][0];
            int new_j = board.getPrecomputed_moves()[dir][i][j][1];

            //account for other bots blocking the precomputed move
            switch (dir) {
                case 0: //left
                    for (int otherId = 0; otherId < this.getnBots(); otherId++) {
                        int other_j = getBotPositions()[otherId][1];
                        if (other_j == j && otherId != botId) {
                            int other_i = getBotPositions()[otherId][0];
                            if (other_i < i) {
                                // Each other robot in the same row to the left pulls the stop to
                                // the square just right of it, and max keeps the nearest one.
                                // Example: a robot at column 5 moves left with a wall stop of 0
                                // and another robot at column 2, giving max(0, 3) = 3.
                                new_i = Math.max(new_i, other_i + 1);
                            }
                        }
                    }
                    break;
                case 1: //right
                    for (int otherId = 0; otherId < this.getnBots(); otherId++) {
                        int other_j = getBotPositions()[otherId][1];
                        if (other_j == j && otherId != botId) {
                            int other_i = getBotPositions()[otherId][0];
                            if (other_i > i) {
                                // Mirror of the left case: the nearest robot to the right caps the
                                // stop one column short of it.
                                new_i = Math.min(new_i, other_i - 1);
                            }
                        }
                    }
                    break;
                case 2: //up
                    for (int otherId = 0; otherId < this.getnBots(); otherId++) {
                        int other_i = getBotPositions()[otherId][0];
                        if (other_i == i && otherId != botId) {
                            int other_j = getBotPositions()[otherId][1];
                            if (other_j < j) {
                                // Same rule along a column: the nearest robot above stops the
                                // mover one row below it.
                                new_j = Math.max(new_j, other_j + 1);
                            }
                        }
                    }
                    break;
                case 3: //down
                    for (int otherId = 0; otherId < this.getnBots(); otherId++) {
                        int other_i = getBotPositions()[otherId][0];
                        if (other_i == i && otherId != botId) {
                            int other_j = getBotPositions()[otherId][1];
                            if (other_j > j) {
                                new_j = Math.min(new_j, other_j - 1);
                            }
                        }
                    }
                    break;
            }
            result = new int[]{new_i, new_j};
        }
        else
        {
            result = botPositions[botId];
        }
        return result;
    }

    public void moveBot(int botId, int dir)
    {
        // Does nothing when either argument is negative, so a move with no selected robot or no
        // direction leaves the state unchanged.
        if (botId >= 0 && dir >= 0)
        {
            int[] new_pos = this.afterMovePosition(botId, dir);
            moveBot(botId, new_pos[0], new_pos[1]);
        }
        return;
    }


    public Board getBoard() {
        return board;
    }

    public int[][] getBotPositions() {
        return botPositions;
    }

    public int getnBots() {
        return nBots;
    }

    public int getGoalBot() {
        return goalBot;
    }

    public int[] getGoalPosition() {
        return goalPosition;
    }

    public void setBotPositions(int[][] botPositions) {
        // Stores the given array itself, not a copy, and leaves nBots unchanged, so the array
        // needs at least nBots rows.
        this.botPositions = botPositions;
    }
}
