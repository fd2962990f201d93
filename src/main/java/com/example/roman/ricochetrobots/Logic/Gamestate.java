package com.example.roman.ricochetrobots.Logic;

import android.content.Context;
import android.graphics.Canvas;

import com.example.roman.ricochetrobots.GameActivity;
import com.example.roman.ricochetrobots.GameboardView;
import com.example.roman.ricochetrobots.Logic.Solver.AStarSolver;
import com.example.roman.ricochetrobots.Logic.Solver.Solution;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds one play session: board, robot positions, move and undo history, solver results and score
 * flags for the current challenge.
 */
public class Gamestate {
    private Board board;
    private DrawableBoardstate boardstate;
    private Context context;

    private int phase;
    static private int THINKING = 0;
    static private int COUNTING_DOWN = 1;
    static private int MOVING = 2;

    private int[][] user_solution_positions;

    // The deepest depth the solver has searched.
    public int currentSearchDepth;

    // The solutin the logic works with
    private AStarSolver solver;

    // Current Total Solution History
    public Solution current_solution;
    public boolean solution_available;

    // Controlling whether the solution should be shown or not
    public boolean show_solution;

    public ScoreManager scoreManager;


    // Stores the history of the bot positions to be able to undo moves
    private ArrayList<int[][]> botPositionsHistory;

    // Stores the number of moves in the current challenge
    public int moveCount;

    // Stores the total number of solved cards up until now
    public int solveCount;

    // The number of solves that have been seen by this board
    private int solvesThisBoard;

    // After this number of solves it will cosntruct a new board
    private int solvesPerBoard;

    // Whether the goal has been reached and the user may proceed to the next challenge
    public boolean next_challenge_available;

    // Wether the user found a solution for the current challenge.
    public boolean user_found_solution;

    // Wether the user found a perfect solution for this challenge
    public boolean user_found_perfect_solution;

    // Whether the user has looked at the solution before solving
    public boolean user_looked_at_solution;

    // The constructur
    public Gamestate(Context context){
        this.botPositionsHistory = new ArrayList<>();
        this.moveCount = 0;
        this.solveCount = 0;
        this.solvesThisBoard = 0;
        // After this many solved challenges, beginNextChallenge replaces the board with a new
        // random one.
        this.solvesPerBoard = 17; // number of solves before the board changes
        this.next_challenge_available = false;
        this.user_found_solution = false;
        this.user_found_perfect_solution = false;
        this.user_looked_at_solution = false;
        this.currentSearchDepth = 0;
        this.solver_status = "";
        this.current_solution = new Solution();
        this.solution_available = false;
        this.show_solution = false;

        this.context = context;

        // Initially creates a new board
        this.board = Board.randomBoard();
        // Generate the drawable boardstate derived from the board
        this.boardstate = new DrawableBoardstate(this.board, 4);
        // Store the initial bot positions.
        this.initialBotPositions = ArrayUtils.clone2d(this.boardstate.getBotPositions());

        // Play starts in the MOVING phase; THINKING and COUNTING_DOWN are only set through
        // setPhase.
        this.phase = MOVING;

        this.scoreManager = new ScoreManager(context);
        // Reference total for getScore, so it can show the gain made during the current challenge.
        this.old_total_score = scoreManager.getTotal_score();
    }

    private GameActivity getActivity(){
        // The context passed to the constructor must be a GameActivity, or this cast throws.
        return (GameActivity) this.context;
    }

    public void moveBot(int botId, int dir){
        // The snapshot must be taken before the move so that postMove can compare the old and new
        // positions.
        this.preMove();
        this.boardstate.moveBot(botId, dir);
        this.postMove();
    }

    /**
     * Manages the things that need to be done before each move.
     */
    public void preMove(){
        // Keep the bot position history for undoing moves
        int[][] lastPositions = ArrayUtils.clone2d(this.boardstate.getBotPositions());
        botPositionsHistory.add(lastPositions);
    }

    public void postMove(){
        // A move that changed nothing leaves no history entry and does not count.
        if (Arrays.deepEquals(botPositionsHistory.get(botPositionsHistory.size() - 1), this.boardstate.getBotPositions())){
            // if bot positions have not changed, delete last entry
            botPositionsHistory.remove(botPositionsHistory.size() - 1);
            // Update the move count
            getActivity().refreshTextviews();
        }else if(botPositionsHistory.size() >= 2 && Arrays.deepEquals(botPositionsHistory.get(botPositionsHistory.size() - 2), this.boardstate.getBotPositions())){
            // if bot positions are the same as second to last entry, undo move
            botPositionsHistory.remove(botPositionsHistory.size() - 1);
            // Two entries are dropped because the move returned the robots to the previous state,
            // so it counts as an undo and moveCount goes down.
            botPositionsHistory.remove(botPositionsHistory.size() - 1);
            this.moveCount--;

            // Update the move count
            getActivity().refreshTextviews();
        } else {
            // If bot positions have really changed
            this.moveCount++;

            // if the move was successful
            if (this.getBoardstate().solved()) {

                // start the "next" button if the robots match the position
                // safe the current positions for later undoing moves beyond the solution
                // only award the score if the user dooesn't see the solution and the user hasn't already solved the puzzle
                if (!this.user_looked_at_solution && !this.user_found_solution){
                    // The solve reward is given at most once per challenge, and never once the
                    // solution has been shown.
                    scoreManager.add_solve_reward();
                }

                // award perfect solve if all other restrictions met
                if(!this.user_looked_at_solution && this.solution_available && this.moveCount == this.current_solution.bot_position_history.size()-1 && !this.user_found_perfect_solution){
                    // The solver history includes the start position, so moves = size - 1; for
                    // example, 4 stored positions mean 3 moves. The perfect bonus is also given
                    // only once.
                    scoreManager.add_perfect_solve_reward(this.moveCount);
                    this.user_found_perfect_solution = true;
                }


                // Saved so that beginNextChallenge can restore the goal positions if the user
                // moved on past them.
                this.user_solution_positions = ArrayUtils.clone2d(getBoardstate().getBotPositions());

                // modify respective states
                if (!this.next_challenge_available){
                    // Counters rise only on the first arrival at the goal; reaching it again after
                    // an undo does not count twice.
                    this.next_challenge_available = true;
                    this.solveCount++;
                    this.solvesThisBoard++;
                }
                this.user_found_solution = true;

                // modify the view
                getActivity().setNextButtonVisibility(true);
            }

            // Update the move count
            getActivity().refreshTextviews();
        }
    }

    /**
     * Activate the next challenge.
     * Modifies the boardstate
     */
    public void beginNextChallenge(){
        // correct the bot positions to allow for moves beyond the soulion
        if (!this.getBoardstate().solved()) {
            // The next challenge starts from where the goal was reached, not from any later moves.
            if (user_solution_positions != null) {
                this.boardstate.setBotPositions(ArrayUtils.clone2d(user_solution_positions));
            } else if (current_solution != null) {
                // With no user solution, the robots are set to the last entry of the solver's
                // position history.
                this.boardstate.setBotPositions(ArrayUtils.clone2d(current_solution.bot_position_history.get(current_solution.bot_position_history.size() - 1)));
            }
        }

        // select the next goal
        this.getBoardstate().chooseNextGoal();

        // clear the move history
        this.moveCount = 0;
        // A fresh history keeps undo from stepping back into the previous challenge.
        this.botPositionsHistory = new ArrayList<>();

        // If the board needs to be set to a new random board
        if (this.solvesThisBoard == this.solvesPerBoard){
            // The check is an equality, so solvesThisBoard must be reset here and must not skip
            // past solvesPerBoard.
            this.board = Board.randomBoard();

            // The selected robot is carried over to the new boardstate.
            int selectedBot = this.boardstate.getSelectedBot();
            this.boardstate = new DrawableBoardstate(this.board, 4);
            this.boardstate.setSelectedBot(selectedBot);

            this.solvesThisBoard = 0;
        }

        // Taken after a possible board swap so that reset returns to the start of this challenge.
        this.initialBotPositions = ArrayUtils.clone2d(this.getBoardstate().getBotPositions());

        // Start the solver
        this.startSolver();

        // set the state variables for the new challenge
        this.user_solution_positions = null;
        // These flags are cleared only after the new solver has been started.
        this.next_challenge_available = false;
        this.user_found_solution = false;
        this.user_found_perfect_solution = false;
        this.user_looked_at_solution = false;
        this.show_solution = false;

        // set the reference total score
        this.old_total_score = scoreManager.getTotal_score();

        // update the gui
        getActivity().refreshTextviews();
    }

    /**
     * Start solving the problem in the background with the given bot positions and the selected goal
     */
    public String solver_status;
    public void startSolver(){
        // reset the values accordingly
        this.solver_status = "";

        // stop the posisbly running solver
        if (solver != null) {
            // A cancelled solver stops its search and no longer reports to this gamestate.
            solver.cancel(true);
        }

        // set the off-solver-computation data
        this.current_solution = new Solution();
        this.solution_available = false;

        // instantiate the new solver
        solver = new AStarSolver();
        // The solver reads the current boardstate from this gamestate, so positions and goal must
        // already be set.
        solver.execute(this);

    }

    /**
     * Method determines what the gamestate should do when it has been notified
     * by the solver that the depth has been increased.
     * @param depth
     */
    public void onSolverUpdate(int depth){
        this.currentSearchDepth = depth;
        // "≥" marks the depth as a lower bound while the search is still running.
        this.solver_status = "≥"+Integer.valueOf(currentSearchDepth).toString();
        // The view is refreshed only when the status is visible to the user.
        if (this.show_solution || this.user_found_solution) {
            getActivity().refreshTextviews();
        }

    }

    /**
     * Method determines what the gamestate should do when it has been notified that
     * the solver has finished.
     * @param solution : the solution constructed form the solver.
     */
    public void onSolverFinished(Solution solution){
        // The number of moves is the number of stored positions minus one.
        this.currentSearchDepth = solution.bot_position_history.size() - 1;
        this.solver_status = Integer.valueOf(currentSearchDepth).toString();
        this.current_solution = solution;
        this.solution_available = true;

        getActivity().refreshTextviews();
        getActivity().getGameboardView().invalidate();
    }

    /**
     * restart the current challenge.
     * Modifies the boardstate and other state variables
     */
    private int[][] initialBotPositions;
    /**
     * Robot positions go back to the snapshot from the start of the challenge; the score flags
     * stay unchanged.
     */
    public void reset(){
        // reset the bot positions to their initial position
        this.boardstate.setBotPositions(ArrayUtils.clone2d(this.initialBotPositions));
        // reset the position history
        this.botPositionsHistory = new ArrayList<>();
        // reset all other state variables
        this.moveCount = 0;
        // update the gui
        getActivity().refreshTextviews();
    }

    /**
     * undo the last move
     * Modifies the Boardstate and other state variables
     */
    public void undo_last_move(){
        // if the user was allowed to make a move
        if (this.botPositionsHistory.isEmpty()){
            // do nothing
        } else{
            // update the boardstate
            this.boardstate.setBotPositions(this.botPositionsHistory.remove(botPositionsHistory.size() - 1));
            // undo the move count
            this.moveCount--;
            // update the GUI
            getActivity().refreshTextviews();
        }
    }

    /**
     * Execute the move currently advised by the solver.
     * Modifies the boardstate.
     */
    public void execute_anticipated_move(){
        this.preMove();
        this.boardstate.execute_anticipated_move();
        this.postMove();
    }

    /**
     * draw the boardstate
     * @param canvas
     * @param view: this, need the access to ctx and thewidth / height
     */
    public void draw(Canvas canvas, GameboardView view){
        if (this.show_solution) {
            this.boardstate.draw(canvas, view, this.current_solution);
        } else {
            // An empty Solution means no solution path is drawn.
            this.boardstate.draw(canvas, view, new Solution());
        }
    }


    public void setShow_solution(boolean show_solution) {
        // Once shown, the solution counts as seen until the next challenge, even if it is hidden
        // again.
        if (show_solution) this.user_looked_at_solution = true;
        this.show_solution = show_solution;
    }
    /**
     * Getters and Setters
     */
    public DrawableBoardstate getBoardstate() {
        return boardstate;
    }
    public Board getBoard() {
        return board;
    }
    public int getPhase() {
        return phase;
    }
    public void setPhase(int phase) {
        this.phase = phase;
    }
    public int getMoveCount() {
        return this.moveCount;
    }
    public int getSolveCount() {
        return this.solveCount;
    }
    private int old_total_score;
    public String getScore(){
        int total_score = scoreManager.getTotal_score();
        if (this.old_total_score != total_score){
            // Shows the gain in front of the old total; for example, an old total of 40 plus 3
            // gives "3+40".
            return Integer.valueOf(total_score - old_total_score).toString() + "+" + Integer.valueOf(old_total_score).toString();
        }else{
            return Integer.valueOf(old_total_score).toString();
        }
    }

    public String getSolver_status() {
        return solver_status;
    }
}
