/*
 * Drives GameActivity under Robolectric as a player would, asserting on its views, on the rendered
 * board pixels and on the Gamestate behind them. Each test starts from launch, and stopSolver
 * cancels the background search afterwards through the private solver field. Tests set up
 * situations by writing robot positions and walls into the board's live arrays. They predict
 * outcomes with LogicTest.slide, a separate reference model of how robots move. Touches reach the
 * board view as MotionEvents given in board squares. Because the solver runs on another thread,
 * waitFor alternates short sleeps with idling the main looper until a condition holds.
 */
package com.example.roman.ricochetrobots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.roman.ricochetrobots.DrawingSettings.ColorScheme;
import com.example.roman.ricochetrobots.Logic.ArrayUtils;
import com.example.roman.ricochetrobots.Logic.Board;
import com.example.roman.ricochetrobots.Logic.DrawableBoardstate;
import com.example.roman.ricochetrobots.Logic.Gamestate;
import com.example.roman.ricochetrobots.Logic.LogicTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's jobs, through GameActivity as the manifest starts it, on a 1080x2220 px phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * Replaced whenever launch runs, including the extra calls inside a test that stand for a new
     * launch, so helpers always see the current activity.
     */
    private GameActivity activity;
    /**
     * stopSolver reads the solver from this object, so it has to be the state of the activity
     * whose search is still running.
     */
    private Gamestate gamestate;

    @Before
    public void launch() throws Exception {
        // JUnit builds a new test instance per test, so this is null on the first call and the
        // cancel only happens when a test relaunches.
        if (gamestate != null) stopSolver();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        gamestate = activity.getGamestate();
    }

    @After
    public void stopSolver() throws Exception {
        // A search on a random board may run long; it would hold up the next test's solver.
        Field solver = Gamestate.class.getDeclaredField("solver");
        // The field is private, so access is opened before it is read.
        solver.setAccessible(true);
        ((AsyncTask<?, ?, ?>) solver.get(gamestate)).cancel(true);
    }

    @Test
    public void startShowsBoardRobotsGoalAndCounts() throws Exception {
        // Both sizes are 16; the helpers below hardcode 16 for bounds checks and wrap-around.
        assertEquals(16, gamestate.getBoard().getnCols());
        assertEquals(16, gamestate.getBoard().getnRows());
        int[][] bots = positions();
        assertEquals(4, bots.length);
        // Each of the six pairs a < b is compared once, and no robot starts in the 2x2 centre
        // block of columns and rows 7 and 8.
        for (int a = 0; a < 4; a++) {
            assertFalse(inCentre(bots[a][0], bots[a][1]));
            for (int b = a + 1; b < 4; b++) assertFalse(Arrays.equals(bots[a], bots[b]));
        }
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        assertFalse(inCentre(goal[0], goal[1]));
        assertEquals("0", text(R.id.textView_moveCount));
        assertEquals("", text(R.id.textView_solver));
        assertEquals("0", text(R.id.textView_score));
        // Next stays hidden until the challenge is solved.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        // Sized from the screen's width: the board spans it, buttons and selectors take a quarter.
        assertEquals(1080, activity.getGameboardView().getWidth());
        for (int id : new int[]{R.id.reset_button, R.id.bot_selector_4}) {
            // 1080 / 4 = 270, and the reset button and the fourth selector are both square.
            assertEquals(270, activity.findViewById(id).getWidth());
            assertEquals(270, activity.findViewById(id).getHeight());
        }

        // Colours repeat every four robots: a fifth one on the goal, selected with a direction
        // set, previews its move in the first robot's colour.
        Constructor<DrawableBoardstate> make = DrawableBoardstate.class.getDeclaredConstructor(Board.class, int.class);
        // Reflection opens the (Board, int) constructor so a state with five robots can be built
        // on the game's board.
        make.setAccessible(true);
        DrawableBoardstate five = make.newInstance(gamestate.getBoard(), 5);
        int[] goal5 = five.getGoalPosition().clone();
        // Robots 0 to 3 are parked in the centre block, and robot 4 stands on a copy of the goal
        // square.
        five.setBotPositions(new int[][]{{7, 7}, {7, 8}, {8, 7}, {8, 8}, goal5});
        int dir = 0;
        while (Arrays.equals(five.afterMovePosition(4, dir), goal5)) dir++;
        five.setSelectedBot(4);
        five.setAnticipatedDirection(dir);
        GameboardView view = activity.getGameboardView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws onto a bitmap the size of the board view, outside the view's own drawing.
        five.draw(new Canvas(bitmap), view, null);
        int[] stop = five.afterMovePosition(4, dir);
        // The stop square's centre, converted to pixels by the view, must carry the colour at
        // index 4 % 4 = 0.
        assertEquals(view.colorScheme.BOT_COLORS[0], bitmap.getPixel((int) view.boardCoordX(stop[0] + 0.5f), (int) view.boardCoordY(stop[1] + 0.5f)));
    }

    @Test
    public void selectorsAndTapsSelectRobots() {
        BotSelectorView selector = activity.getSelectorViews().get(2);
        int color = selector.botColor;
        // When unselected, the selector's centre is filled with its robot's colour.
        assertEquals(color, centrePixel(selector));
        selector.performClick();
        assertEquals(2, gamestate.getBoardstate().getSelectedBot());
        // Selected, it is drawn as a ring: its centre takes the screen's background.
        assertEquals(activity.getResources().getColor(R.color.background), centrePixel(selector));
        // A second click on the same selector deselects it, leaving -1.
        selector.performClick();
        assertEquals(-1, gamestate.getBoardstate().getSelectedBot());
        assertEquals(color, centrePixel(selector));

        // Robot 0 is on (5,5) and robot 1 on (6,5); the tap at (5.8, 5.5) falls inside square
        // (5,5), so it picks robot 0.
        setPositions(new int[][]{{5, 5}, {6, 5}, {0, 0}, {15, 15}});
        tap(5.8f, 5.5f);
        assertEquals(0, gamestate.getBoardstate().getSelectedBot());
        assertTrue(activity.getSelectorViews().get(0).isSelected);
        // With the two swapped, the same square now holds robot 1, and selector 0 must lose its
        // highlight.
        setPositions(new int[][]{{6, 5}, {5, 5}, {0, 0}, {15, 15}});
        tap(5.5f, 5.5f);
        assertEquals(1, gamestate.getBoardstate().getSelectedBot());
        assertFalse(activity.getSelectorViews().get(0).isSelected);
        // A tap at i = -1, left of the board, clears the selection.
        tap(-1f, 5.5f);
        assertEquals(-1, gamestate.getBoardstate().getSelectedBot());
    }

    @Test
    public void swipeSlidesTheSelectedRobot() {
        // A robot on the goal's corner square comes back to it when it slides straight back.
        int[][] before = offGoalLines();
        // (goalBot + 1) % 4 is never the goal robot, so standing on the goal does not solve the
        // challenge; for example, goal robot 3 gives robot 0.
        int bot = (gamestate.getBoardstate().getGoalBot() + 1) % 4, dir = 0;
        before[bot] = gamestate.getBoardstate().getGoalPosition().clone();
        setPositions(before);
        // Read back after setting, so before is a copy of the board state's own values.
        before = positions();
        // dir ^ 1 pairs 0 with 1 and 2 with 3, left with right and up with down. The loop stops at
        // the first direction that moves the robot and whose opposite slide returns it to its
        // start square.
        while (Arrays.equals(slide(before, bot, dir), before[bot])
                || !Arrays.equals(slide(slidTo(before, bot, dir), bot, dir ^ 1), before[bot])) dir++;
        int[] expected = slide(before, bot, dir);

        // A swipe with no robot selected must change nothing.
        swipe(dir, 3f); // no robot selected
        tap(before[bot][0] + 0.5f, before[bot][1] + 0.5f);
        // A drag of half a square must not move the selected robot.
        swipe(dir, 0.5f); // a short drag
        assertTrue(Arrays.deepEquals(before, positions()));
        assertEquals("0", text(R.id.textView_moveCount));

        move(bot, dir); // the short drag counted as a tap, so the robot is selected again
        assertArrayEquals(expected, positions()[bot]);
        assertEquals("1", text(R.id.textView_moveCount));

        // Straight back to where it was counts as an undo.
        swipe(dir ^ 1, 3f);
        assertTrue(Arrays.deepEquals(before, positions()));
        assertEquals("0", text(R.id.textView_moveCount));
    }

    @Test
    public void solvingRewardsOnceAndPerfectSolvesEarnTheBonus() {
        // Not in the fewest moves: the solve reward alone.
        int dir = oneMoveChallenge();
        // A detour by another robot that stays off the goal's row and column.
        int other = gamestate.getBoardstate().getGoalBot(), detour = 4;
        // detour == 4 means the current robot had no direction that both moves it and ends off the
        // goal's row and column, so the next robot is tried.
        while (detour == 4) {
            other = (other + 1) % 4;
            detour = 0;
            while (detour < 4 && (Arrays.equals(slide(positions(), other, detour), positions()[other])
                    || onGoalLine(slide(positions(), other, detour)))) detour++;
        }
        // The detour adds a move, so this solve takes two moves against the solver's minimum of
        // one.
        move(other, detour);
        move(gamestate.getBoardstate().getGoalBot(), dir);
        // The score text here is 3+0. The perfect solve below shows 4+3, and after a solve with
        // the solution shown it is the plain 7, the sum of both.
        assertEquals("3+0", text(R.id.textView_score));
        // The solver line shows the minimum it found, one move.
        assertEquals("1", text(R.id.textView_solver));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());

        // In the solver's minimum: the perfect bonus too.
        activity.findViewById(R.id.next_button).performClick();
        // Each new challenge needs its own one-move setup and a finished search.
        dir = oneMoveChallenge();
        move(gamestate.getBoardstate().getGoalBot(), dir);
        assertEquals("4+3", text(R.id.textView_score));

        // After the solution was shown: nothing.
        activity.findViewById(R.id.next_button).performClick();
        dir = oneMoveChallenge();
        // The solution is shown before moving, so this solve earns nothing, though Next still
        // appears.
        activity.findViewById(R.id.solution_button).performClick();
        move(gamestate.getBoardstate().getGoalBot(), dir);
        assertEquals("7", text(R.id.textView_score));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void undoTakesBackTheLastMove() {
        int[][] start = positions();
        // The first direction in which robot 0 actually moves.
        int dir = movingDirection(0);
        move(0, dir);
        int[][] afterFirst = positions();
        // A move that changes nothing leaves no trace.
        move(0, dir);
        assertEquals("1", text(R.id.textView_moveCount));
        move(2, movingDirection(2));
        assertEquals("2", text(R.id.textView_moveCount));

        // Undo returns to the positions after the first move, with the count back at 1.
        activity.findViewById(R.id.undo_button).performClick();
        assertTrue(Arrays.deepEquals(afterFirst, positions()));
        assertEquals("1", text(R.id.textView_moveCount));
        // The first of these two undos reaches the start. The second finds nothing left to take
        // back and leaves the start as it is.
        activity.findViewById(R.id.undo_button).performClick();
        activity.findViewById(R.id.undo_button).performClick();
        assertTrue(Arrays.deepEquals(start, positions()));
        assertEquals("0", text(R.id.textView_moveCount));
    }

    @Test
    public void resetReturnsToTheChallengesStart() {
        int[][] start = positions();
        // Two real moves by different robots; reset must undo both at once and clear the count.
        move(3, movingDirection(3));
        move(1, movingDirection(1));
        activity.findViewById(R.id.reset_button).performClick();
        assertTrue(Arrays.deepEquals(start, positions()));
        assertEquals("0", text(R.id.textView_moveCount));
    }

    @Test
    public void solutionButtonShowsAndHidesThePath() {
        // While searching, the line shows the depth reached as a lower bound.
        int[][] walls = wallOffGoal();
        // With walls on all four sides of the goal, the search cannot end, so the status it
        // reports while still running can be read.
        gamestate.startSolver();
        waitFor(() -> !gamestate.getSolver_status().isEmpty());
        activity.findViewById(R.id.solution_button).performClick();
        assertTrue(text(R.id.textView_solver).startsWith("≥"));
        activity.findViewById(R.id.solution_button).performClick();
        // Puts the original wall rows back and recomputes the moves before the one-move challenge
        // is built.
        restoreWalls(walls);

        int dir = oneMoveChallenge();
        int bot = gamestate.getBoardstate().getGoalBot();
        int[] start = positions()[bot], goal = gamestate.getBoardstate().getGoalPosition();
        // The midpoint of the start and goal square centres lies on the slide's path; for example,
        // start (3,5) and goal (3,9) give (3.5, 7.5).
        float midI = (start[0] + goal[0]) / 2f + 0.5f, midJ = (start[1] + goal[1]) / 2f + 0.5f;
        // Only the RGB bits are compared, whatever alpha the path or background has.
        int pathColor = activity.getGameboardView().colorScheme.BOT_COLORS[bot] & 0xFFFFFF;
        assertEquals("", text(R.id.textView_solver));
        assertNotEquals(pathColor, boardPixel(midI, midJ) & 0xFFFFFF);

        // Each click toggles the path and the solver line, which shows the move count.
        activity.findViewById(R.id.solution_button).performClick();
        assertEquals("1", text(R.id.textView_solver));
        assertEquals(pathColor, boardPixel(midI, midJ) & 0xFFFFFF);
        activity.findViewById(R.id.solution_button).performClick();
        assertEquals("", text(R.id.textView_solver));
        assertNotEquals(pathColor, boardPixel(midI, midJ) & 0xFFFFFF);
    }

    @Test
    public void nextActsOnlyAfterASolveAndBringsANewBoardAfter17() {
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        // Before any solve, Next does nothing: the very same goal array is still in place.
        activity.findViewById(R.id.next_button).performClick();
        assertSame(goal, gamestate.getBoardstate().getGoalPosition());

        Board board = gamestate.getBoard();
        // Seventeen solves on one board, each followed by Next. The board is the same object
        // before every solve, up to the 17th, and is replaced only after the 17th Next.
        for (int solve = 1; solve <= 17; solve++) {
            assertSame(board, gamestate.getBoard());
            move(gamestate.getBoardstate().getGoalBot(), oneMoveChallenge());
            goal = gamestate.getBoardstate().getGoalPosition();
            activity.findViewById(R.id.next_button).performClick();
            // Only the first goal change is checked, by identity.
            if (solve == 1) assertNotSame(goal, gamestate.getBoardstate().getGoalPosition());
            assertEquals("0", text(R.id.textView_moveCount));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());
            // Next clears the previous solution, so it is unavailable until the new search ends.
            assertFalse(gamestate.solution_available);
        }
        assertNotSame(board, gamestate.getBoard());
    }

    @Test
    public void nextDuringALongSearchStartsTheNewSolverAtOnce() {
        int dir = oneMoveChallenge();
        int[][] walls = wallOffGoal(); // the search started now cannot end
        gamestate.startSolver();
        waitFor(() -> !gamestate.getSolver_status().isEmpty());
        // The walls come back while the search started above keeps running.
        restoreWalls(walls);
        move(gamestate.getBoardstate().getGoalBot(), dir);

        // The next challenge's search has no move to try, so it ends as soon as it starts.
        int[][][][] moves = gamestate.getBoard().precomputed_moves;
        // These are the board's own arrays, so every square in all four directions now stops where
        // it starts, and the next search has no move that changes anything.
        for (int d = 0; d < 4; d++)
            for (int i = 0; i < 16; i++)
                for (int j = 0; j < 16; j++) moves[d][i][j] = new int[]{i, j};
        // Next must start the new search at once rather than wait for the unending one, and
        // waitFor then sees it finish.
        activity.findViewById(R.id.next_button).performClick();
        waitFor(() -> gamestate.solution_available);
    }

    @Test
    public void scoreSurvivesANewLaunch() throws Exception {
        move(gamestate.getBoardstate().getGoalBot(), oneMoveChallenge());
        // After the perfect solve the text is 4+0; after a relaunch the same total shows as a
        // plain 4, read back from storage.
        assertEquals("4+0", text(R.id.textView_score));
        // Called directly, launch cancels this activity's solver and then builds a new activity.
        launch();
        assertEquals("4", text(R.id.textView_score));
    }

    @Test
    public void colourSchemeFollowsThePreference() throws Exception {
        int[] bot = positions()[0];
        // With no preference set, robots are drawn in the Dark scheme.
        assertEquals(ColorScheme.Dark().BOT_COLORS[0], boardPixel(bot[0] + 0.5f, bot[1] + 0.5f));
        // commit writes synchronously, so the next launch reads Light.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_colorScheme", "Light").commit();
        launch();
        bot = positions()[0];
        assertEquals(ColorScheme.Light().BOT_COLORS[0], boardPixel(bot[0] + 0.5f, bot[1] + 0.5f));
    }

    @Test
    public void tutorialShowsItsStepsOnceOnTheFirstLaunch() throws Exception {
        String[] dismissTexts = new String[9];
        for (int step = 0; step < 9; step++) {
            // No step shows until 500 ms of main-looper time have passed.
            assertNull(tutorialStep());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The step's first child is its content box, with the text at index 0 and the dismiss
            // button at index 1.
            ViewGroup box = (ViewGroup) tutorialStep().getChildAt(0);
            if (step == 0) assertTrue(((TextView) box.getChildAt(0)).getText().toString().startsWith("Hi there!"));
            TextView dismiss = (TextView) box.getChildAt(1);
            dismissTexts[step] = dismiss.getText().toString();
            // The second step is dismissed by a touch anywhere on it.
            (step == 1 ? tutorialStep() : dismiss).performClick();
        }
        // The first and last of the nine steps have their own dismiss labels.
        assertEquals("BEGIN", dismissTexts[0]);
        assertEquals("START PLAYING", dismissTexts[8]);
        // Two seconds after the last dismissal, no step remains on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tutorialStep());

        // A second launch in the same test shows no step at all.
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tutorialStep());
    }

    // Helpers

    private MaterialShowcaseView tutorialStep() {
        // A tutorial step is looked for as the last child of the content frame; any other view
        // there gives null.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof MaterialShowcaseView ? (MaterialShowcaseView) last : null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int[][] positions() {
        // A deep copy, so moves made later do not change what the test holds.
        return ArrayUtils.clone2d(gamestate.getBoardstate().getBotPositions());
    }

    private void setPositions(int[][] bots) {
        // Hands over the array as it is; the board state's later changes may reach it.
        gamestate.getBoardstate().setBotPositions(bots);
    }

    private static boolean inCentre(int i, int j) {
        return (i == 7 || i == 8) && (j == 7 || j == 8);
    }

    private boolean onGoalLine(int[] square) {
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        return square[0] == goal[0] || square[1] == goal[1];
    }

    private int[] slide(int[][] bots, int bot, int dir) {
        // Predicts the stop with the reference model, not with the board's precomputed moves.
        return LogicTest.slide(gamestate.getBoard(), bots, bot, dir);
    }

    private int[][] slidTo(int[][] bots, int bot, int dir) {
        // Only the outer array is copied: the moved robot gets a new row, and every other row is
        // shared with bots.
        int[][] after = bots.clone();
        after[bot] = slide(bots, bot, dir);
        return after;
    }

    private int movingDirection(int bot) {
        // Returns the first direction, from 0 up, in which the robot's slide leaves its square.
        int dir = 0;
        while (Arrays.equals(slide(positions(), bot, dir), positions()[bot])) dir++;
        return dir;
    }

    /**
     * Robots on distinct squares off the goal's row and column.
     */
    private int[][] offGoalLines() {
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        int[][] bots = new int[4][];
        // Offsets 1 to 4 differ on both axes, so the squares are distinct and none shares the
        // goal's row or column. For example, goal (14,3) gives (15,4), (0,5), (1,6) and (2,7).
        for (int b = 0; b < 4; b++) bots[b] = new int[]{(goal[0] + b + 1) % 16, (goal[1] + b + 1) % 16};
        return bots;
    }

    /**
     * Puts the goal robot one slide from the goal and the others off the goal's row and column,
     * then waits for the solver. Returns the slide's direction.
     */
    private int oneMoveChallenge() {
        DrawableBoardstate state = gamestate.getBoardstate();
        int[] goal = state.getGoalPosition();
        int[][] bots = offGoalLines();
        for (int dir = 0; dir < 4; dir++) {
            // The neighbour one step against the direction. For example, dir 1 (right, DI = 1)
            // puts the robot at (goal[0] - 1, goal[1]).
            int i = goal[0] - LogicTest.DI[dir], j = goal[1] - LogicTest.DJ[dir];
            if (i < 0 || j < 0 || i > 15 || j > 15) continue;
            bots[state.getGoalBot()] = new int[]{i, j};
            // Accepted only if a wall or a robot halts the slide exactly on the goal.
            if (Arrays.equals(slide(bots, state.getGoalBot(), dir), goal)) {
                setPositions(bots);
                // The wait makes the minimum final before the test moves, so the solve is judged
                // against it.
                gamestate.startSolver();
                waitFor(() -> gamestate.solution_available);
                return dir;
            }
        }
        throw new AssertionError("goal not reachable from a neighbour");
    }

    /**
     * Walls all four sides of the goal square in the board's live arrays and recomputes the moves.
     * It returns copies of the three rows it touches: the vertical rows for the goal's left and
     * right edges and the horizontal row holding its top and bottom edges.
     */
    private int[][] wallOffGoal() {
        Board board = gamestate.getBoard();
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        int[][] vertical = board.getVertical_walls(), horizontal = board.getHorizontal_walls();
        int[][] copy = {vertical[goal[0]].clone(), vertical[goal[0] + 1].clone(), horizontal[goal[0]].clone()};
        vertical[goal[0]][goal[1]] = vertical[goal[0] + 1][goal[1]] = 1;
        horizontal[goal[0]][goal[1]] = horizontal[goal[0]][goal[1] + 1] = 1;
        // The stored stops are computed from the walls, so they must be rebuilt after every wall
        // change.
        board.precompute_moves();
        return copy;
    }

    private void restoreWalls(int[][] copy) {
        Board board = gamestate.getBoard();
        int[] goal = gamestate.getBoardstate().getGoalPosition();
        // Swaps the saved rows back in as whole arrays, which undoes all four walls.
        board.getVertical_walls()[goal[0]] = copy[0];
        board.getVertical_walls()[goal[0] + 1] = copy[1];
        board.getHorizontal_walls()[goal[0]] = copy[2];
        board.precompute_moves();
    }

    /**
     * Lets the solver's background thread work and the main looper run, for 10 s at the most.
     */
    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                // Short sleeps let the background search progress, and idle then runs whatever has
                // been queued on the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the deadline came first.
        assertTrue(condition.getAsBoolean());
    }

    private void touch(int action, float i, float j) {
        GameboardView view = activity.getGameboardView();
        // i and j are board squares, converted to pixels by the view; downTime, eventTime and
        // metaState are all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.boardCoordX(i), view.boardCoordY(j), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float i, float j) {
        touch(MotionEvent.ACTION_DOWN, i, j);
        touch(MotionEvent.ACTION_UP, i, j);
    }

    private void swipe(int dir, float length) {
        // Always starts at the board's centre (8,8) and ends length squares along the direction,
        // such as (5,8) for a 3-square swipe left.
        touch(MotionEvent.ACTION_DOWN, 8f, 8f);
        touch(MotionEvent.ACTION_MOVE, 8f + LogicTest.DI[dir] * length, 8f + LogicTest.DJ[dir] * length);
        touch(MotionEvent.ACTION_UP, 8f + LogicTest.DI[dir] * length, 8f + LogicTest.DJ[dir] * length);
    }

    private void move(int bot, int dir) {
        int[] square = positions()[bot];
        // Taps the centre of the robot's square to select it, then swipes three squares.
        tap(square[0] + 0.5f, square[1] + 0.5f);
        swipe(dir, 3f);
    }

    private int pixel(View view, float x, float y) {
        // Renders the whole view into a new bitmap on every call, so each read reflects the
        // current state.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private int centrePixel(View view) {
        // Integer halves, such as 270 / 2 = 135.
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    private int boardPixel(float i, float j) {
        GameboardView view = activity.getGameboardView();
        return pixel(view, view.boardCoordX(i), view.boardCoordY(j));
    }
}
