/*
 * Checks the game rules underneath the screens: board walls and precomputed stops, robots blocking
 * one another, goal rotation, the solver's results and the stored score totals. slide recomputes
 * each slide from the walls and robot squares, one square at a time, and acts as the reference
 * that Board's precomputed table and the solver's paths are compared with. shortest runs a
 * breadth-first search over whole positions to give the true minimum that the solver must match.
 * DI, DJ and slide are public so that GameActivityTest can use the same model.
 */
package com.example.roman.ricochetrobots.Logic;

import android.content.Context;

import com.example.roman.ricochetrobots.Logic.Solver.AStarSolver;
import com.example.roman.ricochetrobots.Logic.Solver.Solution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on: walls, robots, goals, the solver and the stored score.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicTest {
    /**
     * Index k is a direction and k ^ 1 its opposite; i is counted against nCols and j against
     * nRows.
     */
    public static final int[] DI = {-1, 1, 0, 0}, DJ = {0, 0, -1, 1}; // left, right, up, down

    /**
     * Where a robot slides, worked out from the walls and the other robots square by square.
     */
    public static int[] slide(Board board, int[][] bots, int bot, int dir) {
        int i = bots[bot][0], j = bots[bot][1];
        while (true) {
            int ni = i + DI[dir], nj = j + DJ[dir];
            if (ni < 0 || nj < 0 || ni >= board.getnCols() || nj >= board.getnRows()) break;
            // vertical_walls[x][j] is the wall between columns x-1 and x in row j, and
            // horizontal_walls[i][y] the wall between rows y-1 and y. max picks that index in
            // either direction; for example, moving left from 5 to 4 checks vertical_walls[5][j].
            boolean wall = DI[dir] != 0 ? board.getVertical_walls()[Math.max(i, ni)][j] == 1
                    : board.getHorizontal_walls()[i][Math.max(j, nj)] == 1;
            boolean robot = false;
            // The moving robot is never on its own next square, so it needs no skipping.
            for (int[] other : bots) robot |= other[0] == ni && other[1] == nj;
            if (wall || robot) break;
            i = ni;
            j = nj;
        }
        return new int[]{i, j};
    }

    @Test
    public void wallsSetTheStopsAndStayOnTheirSquaresEdgesAfterAssembly() {
        Board board = Board.randomBoard();
        assertEquals(16, board.getnCols());
        // A single robot's slide must match the precomputed stop for every square in every
        // direction, so the table reflects walls only.
        for (int dir = 0; dir < 4; dir++)
            for (int i = 0; i < 16; i++)
                for (int j = 0; j < 16; j++)
                    assertArrayEquals(slide(board, new int[][]{{i, j}}, 0, dir), board.getPrecomputed_moves()[dir][i][j]);

        int[][] v = board.getVertical_walls(), h = board.getHorizontal_walls();
        for (int k = 7; k <= 8; k++) {
            // Rows and columns 7 and 8 must be closed by walls at column 7, column 9, row 7 and
            // row 9; the & of the four is 1 only when all are set.
            assertEquals(1, v[7][k] & v[9][k] & h[k][7] & h[k][9]);
        }
        // Every goal is a part's corner square, walled on one vertical and one horizontal edge.
        int[] goalsPerQuadrant = new int[4];
        for (int[] goal : board.getGoalPositions()) {
            int i = goal[0], j = goal[1];
            assertEquals(1, (v[i][j] | v[i + 1][j]) & (h[i][j] | h[i][j + 1]));
            assertFalse((i == 7 || i == 8) && (j == 7 || j == 8));
            // i / 8 picks the left or right half and 2 * (j / 8) the top or bottom half; for
            // example, (12,3) gives 1 + 0 = 1.
            goalsPerQuadrant[i / 8 + 2 * (j / 8)]++;
        }
        for (int count : goalsPerQuadrant) assertTrue(count >= 4);
    }

    @Test
    public void robotsStopOneAnotherAndEveryGoalIsUsedBeforeAnyRepeats() {
        Board board = Board.randomBoard();
        Boardstate state = new Boardstate(board, 2);
        for (int dir = 0; dir < 4; dir++) {
            search:
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 16; j++) {
                    int[] stop = board.getPrecomputed_moves()[dir][i][j];
                    // The stop must be at least two squares away so that a blocker placed on it
                    // leaves room, and robot 0 must then stop one square short.
                    if (Math.abs(stop[0] - i) + Math.abs(stop[1] - j) >= 2) {
                        state.setBotPositions(new int[][]{{i, j}, stop.clone()});
                        state.moveBot(0, dir);
                        assertArrayEquals(new int[]{stop[0] - DI[dir], stop[1] - DJ[dir]}, state.getBotPositions()[0]);
                        // The labelled break leaves both loops, so each direction is checked once.
                        break search;
                    }
                }
            }
        }

        HashSet<String> seen = new HashSet<>();
        // Goals are kept as strings so the set compares their contents. The first goal is the one
        // set at construction, each further goal takes one choice, and one choice beyond the count
        // must repeat a goal.
        for (int k = 0; k < board.getGoalPositions().size(); k++) {
            if (k > 0) state.chooseNextGoal();
            assertTrue(seen.add(Arrays.toString(state.getGoalPosition())));
        }
        state.chooseNextGoal();
        assertTrue(seen.contains(Arrays.toString(state.getGoalPosition())));
    }

    @Test
    public void solverFindsALegalSolutionAndNoShorterOneExists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int trial = 0; trial < 10; trial++) {
            // A new three-robot state per trial; the anonymous Gamestate passes this state to the
            // solver.
            final DrawableBoardstate state = new DrawableBoardstate(new Board(0), 3);
            Gamestate gamestate = new Gamestate(context) {
                @Override
                public DrawableBoardstate getBoardstate() {
                    return state;
                }
            };
            // Runs the solver as an AsyncTask and blocks for its result for up to 10 s.
            Solution solution = new AStarSolver().execute(gamestate).get(10, TimeUnit.SECONDS);
            // The history runs from the end back to the start.
            int moves = solution.bot_position_history.size() - 1;
            // With no solution, shortest gives -1, which matches an empty history.
            assertEquals(shortest(state), moves);
            if (moves < 0) continue;
            // The last entry is the start position and the first has the goal robot on the goal.
            assertTrue(Arrays.deepEquals(state.getBotPositions(), solution.bot_position_history.get(moves)));
            assertArrayEquals(state.getGoalPosition(), solution.bot_position_history.get(0)[state.getGoalBot()]);
            // Each step from entry k to k-1 must equal a single reference slide of some robot in
            // some direction.
            for (int k = moves; k > 0; k--) {
                int[][] before = solution.bot_position_history.get(k), after = solution.bot_position_history.get(k - 1);
                boolean legal = false;
                for (int bot = 0; bot < 3; bot++)
                    for (int dir = 0; dir < 4; dir++) {
                        int[][] slid = before.clone();
                        slid[bot] = slide(state.getBoard(), before, bot, dir);
                        legal |= Arrays.deepEquals(slid, after);
                    }
                assertTrue(legal);
            }
        }
    }

    /**
     * Breadth-first search over every position: the fewest moves to the goal, -1 if none.
     */
    private static int shortest(Boardstate state) {
        // Positions are keyed by deepToString so that equal arrays match. putIfAbsent marks a
        // position when it is first queued, so each depth is its breadth-first level.
        HashMap<String, Integer> depth = new HashMap<>();
        ArrayDeque<int[][]> queue = new ArrayDeque<>();
        queue.add(state.getBotPositions());
        depth.put(Arrays.deepToString(state.getBotPositions()), 0);
        while (!queue.isEmpty()) {
            int[][] bots = queue.poll();
            int d = depth.get(Arrays.deepToString(bots));
            // Checked when a position is taken from the queue, so the first match is at the
            // smallest depth.
            if (Arrays.equals(bots[state.getGoalBot()], state.getGoalPosition())) return d;
            for (int bot = 0; bot < bots.length; bot++)
                for (int dir = 0; dir < 4; dir++) {
                    int[][] next = bots.clone();
                    next[bot] = slide(state.getBoard(), bots, bot, dir);
                    // A slide that changes nothing gives a key already present and is not queued
                    // again.
                    if (depth.putIfAbsent(Arrays.deepToString(next), d + 1) == null) queue.add(next);
                }
        }
        return -1;
    }

    @Test
    public void scoreTotalsAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ScoreManager scores = new ScoreManager(context);
        scores.add_solve_reward();
        scores.add_perfect_solve_reward(5);
        // A second manager on the same context reads what the first one stored: a total of 8 from
        // both rewards, one solve and one perfect solve, with its own session score starting at 0.
        ScoreManager later = new ScoreManager(context);
        assertEquals(8, later.getTotal_score());
        assertEquals(1, later.getTotal_solves());
        assertEquals(1, later.getTotal_perfect_solves());
        assertEquals(0, later.getSession_score());
    }
}
