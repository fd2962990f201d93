/*
 * Runs an A* search on a background AsyncTask for a series of robot moves that puts the goal bot
 * on the goal tile. doInBackground reads the board, start positions, goal and goal bot from the
 * Gamestate passed to execute. It builds a per-tile heuristic by expanding outward from the goal,
 * then explores whole-board positions in order of moves made plus heuristic value. Each new
 * deepest popped cost goes on the UI thread to onSolverUpdate; the path found, or an empty
 * Solution when the queue runs dry, goes to onSolverFinished from onPostExecute. Cancelling stops
 * the loop and silences both callbacks.
 */
package com.example.roman.ricochetrobots.Logic.Solver;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.example.roman.ricochetrobots.Logic.ArrayUtils;
import com.example.roman.ricochetrobots.Logic.Board;
import com.example.roman.ricochetrobots.Logic.Boardstate;
import com.example.roman.ricochetrobots.Logic.Gamestate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

/**
 * The Solve must return the whole history of the agent positions to allow proper display of the solution.
 */




public class AStarSolver extends AsyncTask<Gamestate, Integer, Solution> {

    /**
     * Kept only to report back on the UI thread; dropped in onPostExecute.
     */
    private Gamestate gamestate;
    private BotPositions initialBotPositions;
    private Boardstate boardstate;
    private Board board;
    private int nBots;
    /**
     * Index of the bot that must reach the goal; it is the only bot the heuristic and the goal
     * test look at.
     */
    private int activeBot;
    private int[] goalPosition; // [i][j]

    /**
     * Cleared by onCancelled so that onPostExecute does not hand a result to the gamestate.
     */
    private boolean running = true;

    /**
     * Wraps a [bot][i,j] array so that whole-board positions compare and hash by content, which
     * the came_from and current_cost maps rely on.
     */
    private class BotPositions{
        public final int[][] positions;

        /**
         * Keeps the given array itself, so callers must not change it afterwards.
         */
        public BotPositions(int[][] positions){
            this.positions = positions;
        }

        public BotPositions(BotPositions other){
            this.positions = ArrayUtils.clone2d(other.positions);
        }

        /**
         * Matches equals: two instances with equal coordinates land in the same hash bucket.
         */
        @Override
        public int hashCode(){
            return Arrays.deepHashCode(this.positions);
        }
        @Override
        public boolean equals(Object other){
            boolean result = false;
            if (other == null) {
                result = false;
            } else if (other == this) {
                result = true;
            } else if (other instanceof BotPositions) {
                BotPositions otherBotPosition = (BotPositions) other;
                result = Arrays.deepEquals(this.positions,otherBotPosition.positions);
            }
            return result;
        }
    }

    /**
     * One search node: a board position plus the number of moves taken to reach it along the path
     * that produced it.
     */
    private class QueueElement implements Comparable<QueueElement>{
        public final BotPositions botPositions;
        public final int cost_so_far;   // number of steps taken
        public final int f_score;       // cost so far + heuristic

        /**
         * f_score is fixed here, so heuristic and activeBot must be ready before any element is
         * built.
         */
        QueueElement(int cost_so_far, BotPositions botPositions){
            this.botPositions = botPositions;
            this.cost_so_far = cost_so_far;
            this.f_score = this.cost_so_far + this.get_heuristic();
        }

        private int get_heuristic(){
            // Tiles the goal expansion never reached keep -1, and that value enters f_score
            // unchanged.
            return heuristic[this.botPositions.positions[activeBot][0]][this.botPositions.positions[activeBot][1]];
        }

        /**
         * Builds every position one move away: each bot in each of the 4 directions, each costing
         * one more move than this node.
         */
        public ArrayList<QueueElement> neighbours(){
            ArrayList<QueueElement> result = new ArrayList<>();
            int[] newPos;
            for (int bot = 0; bot < nBots; bot++) {
                for (int dir = 0; dir < 4; dir++) {
                    newPos = afterMovePosition(this.botPositions.positions, bot, dir);
                    // A move that leaves the bot where it is, for example straight into an
                    // adjacent wall, is not a move and is skipped.
                    if (!Arrays.equals(newPos, this.botPositions.positions[bot])) {
                        int[][] newBotPositions = ArrayUtils.clone2d(this.botPositions.positions);
                        newBotPositions[bot] = newPos;
                        int newCostSoFar = this.cost_so_far + 1;
                        result.add(new QueueElement(newCostSoFar, new BotPositions(newBotPositions)));
                    }
                }
            }
            return result;
        }

        /**
         * Only the goal bot's tile counts; the other bots may stand anywhere.
         */
        public boolean finished(){
            return Arrays.equals(goalPosition, this.botPositions.positions[activeBot]);
        }

        /**
         * PriorityQueue polls the smallest f_score first; elements with equal scores come out in
         * no set order.
         */
        @Override
        public int compareTo(@NonNull QueueElement queueElement) {
            return this.f_score - queueElement.f_score;
        }

        /**
         * Cost is ignored, so the same position reached at different costs counts as one member of
         * queue_set and closed_set.
         */
        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other == null) {
                result = false;
            } else if (other == this) {
                result = true;
            } else if (other instanceof QueueElement) {
                QueueElement otherQueueElement = (QueueElement) other;
                result = Arrays.deepEquals(otherQueueElement.botPositions.positions, this.botPositions.positions);
            }
            return result;
        }

        @Override
        public int hashCode(){
            return Arrays.deepHashCode(this.botPositions.positions);
        }

    }

    /**
     * Indexed [dir][i][j], giving the [i, j] where a bot starting at (i, j) stops against walls
     * alone, ignoring other bots.
     */
    private int[][][][] precomputed_moves;

    private int[][] heuristic;

    /**
     * Placeholder size only; initHeuristic replaces the array with one sized to the board.
     */
    public AStarSolver() {
        this.heuristic = new int[16][16];
    }

    /**
     * Fills heuristic[i][j] with the expansion layer in which tile (i, j) is first reached from
     * the goal, moving layer by layer through wall-only moves and marking every tile along each
     * move's path.
     */
    private void initHeuristic(){
        // initialize the heuristic
        int[][][][] precomputed_moves = this.board.getPrecomputed_moves(); // n_dirs, n_cols, n_rows, ij_new
        int n_cols = this.board.getnCols();
        int n_rows = this.board.getnRows();

        int[][] toexpandfrom;
        int[][] new_toexpandfrom;
        heuristic = new int[n_cols][n_rows];

        // initialize the singular values
        ArrayUtils.setToConstant(heuristic, -1); // -1 indicates a tile that has not been reached

        // restrict the value of the heuristic to the current goal
        int n = 1; // the value assigned to the tiles reached in the current expansion step
        toexpandfrom = new int[n_cols][n_rows];
        // The goal is the only tile in layer 0 and has value 0.
        toexpandfrom[goalPosition[0]][goalPosition[1]] = 1;
        heuristic[goalPosition[0]][goalPosition[1]] = 0;

        // Stops once a layer adds no new tiles; tiles never reached stay at -1.
        while(!Arrays.deepEquals(toexpandfrom, new int[n_cols][n_rows])){
            new_toexpandfrom = new int[n_cols][n_rows];

            // iterate through all cells, and if the have been changed expand the field
            for (int i = 0; i < n_cols; i++){
                for (int j = 0; j < n_rows; j++){
                    // Only tiles that were newly reached in the previous layer are expanded.
                    if (toexpandfrom[i][j] == 1){

                        // extend in all 4 directions
                        for (int dir = 0; dir < 4; dir++){
                            // what coordinate does the dir move the bot to
                            int[] newPos = precomputed_moves[dir][i][j];
                            int newI = newPos[0];
                            int newJ = newPos[1];
                            switch (dir){
                                // Direction 0 lowers i. If the move from (5, 5) stops at (2, 5),
                                // tiles (4, 5), (3, 5) and (2, 5) get value n unless already set,
                                // and (5, 5) keeps its own value.
                                case 0:
                                    for (int i_int = i; i_int >= newI; i_int--){
                                        if (heuristic[i_int][j] < 0){ // not reached yet
                                            heuristic[i_int][j] = n;
                                            new_toexpandfrom[i_int][j] = 1;
                                        }
                                    }
                                    break;
                                case 1:
                                    // Direction 1 raises i, so the stop tile is at or above i and
                                    // the walk runs from it back down to i; directions 2 and 3 do
                                    // the same along j.
                                    for (int i_int = newI; i_int >= i; i_int--){
                                        if (heuristic[i_int][j] < 0){ // not reached yet
                                            heuristic[i_int][j] = n;
                                            new_toexpandfrom[i_int][j] = 1;
                                        }
                                    }
                                    break;
                                case 2:
                                    for (int j_int = j; j_int >= newJ; j_int--){
                                        if (heuristic[i][j_int] < 0){ // not reached yet
                                            heuristic[i][j_int] = n;
                                            new_toexpandfrom[i][j_int] = 1;
                                        }
                                    }
                                    break;
                                case 3:
                                    for (int j_int = newJ; j_int >= j; j_int--){
                                        if (heuristic[i][j_int] < 0){ // not reached yet
                                            heuristic[i][j_int] = n;
                                            new_toexpandfrom[i][j_int] = 1;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            // n is both the layer number and the value given to tiles first reached in it.
            n++;
            // update the new values
            toexpandfrom = ArrayUtils.clone2d(new_toexpandfrom);
        }
        Log.d("solver", "Heuristic initialized");
    }

    /**
     * Returns the new position of the robot after the given move with the given dir
     * @param botPositions
     * @param botId
     * @param dir
     * @return [i, j]
     */
    public int[] afterMovePosition(int[][] botPositions, int botId, int dir){
        if (botId < 0 || dir < 0) {
            return botPositions[botId];
        }
        // Starts from the wall stop and then shortens the slide so that the bot halts on the tile
        // just before the nearest other bot in its path.
        int i = botPositions[botId][0];
        int j = botPositions[botId][1];
        int new_i = this.precomputed_moves[dir][i][j][0];
        int new_j = this.precomputed_moves[dir][i][j][1];
        // check for collisions
        switch (dir){
            // For example, with the bot at i = 7, a wall stop at i = 2 and another bot at i = 4 in
            // the same column, new_i becomes max(2, 5) = 5; a bot at i = 1 lies beyond the wall
            // and leaves new_i at 2.
            case 0:
                for (int otherId = 0; otherId < nBots; otherId++) {
                    int other_j = botPositions[otherId][1];
                    // only check for bot with same j position
                    if(other_j == j) {
                        if (otherId != botId) {
                            int other_i = botPositions[otherId][0];
                            if (other_i < i) {
                                new_i = Math.max(new_i, other_i + 1);
                            }
                        }
                    }
                }
                break;
            // Mirror of case 0: bots with larger i pull the stop down to one tile short of them.
            case 1:
                for (int otherId = 0; otherId < nBots; otherId++) {
                    int other_j = botPositions[otherId][1];
                    // only check for bot with same j position
                    if(other_j == j) {
                        if (otherId != botId) {
                            int other_i = botPositions[otherId][0];
                            if (other_i > i) {
                                new_i = Math.min(new_i, other_i - 1);
                            }
                        }
                    }
                }
                break;
            // Cases 2 and 3 repeat the same clamping along j for bots in the same row.
            case 2:
                for (int otherId = 0; otherId < nBots; otherId++) {
                    int other_i = botPositions[otherId][0];
                    // only check for bot with same i position
                    if(other_i == i) {
                        if (otherId != botId) {
                            int other_j = botPositions[otherId][1];
                            if (other_j < j) {
                                new_j = Math.max(new_j, other_j + 1);
                            }
                        }
                    }
                }
                break;
            case 3:
                for (int otherId = 0; otherId < nBots; otherId++) {
                    int other_i = botPositions[otherId][0];
                    // only check for bot with same i position
                    if(other_i == i) {
                        if (otherId != botId) {
                            int other_j = botPositions[otherId][1];
                            if (other_j > j) {
                                new_j = Math.min(new_j, other_j - 1);
                            }
                        }
                    }
                }
                break;
        }

        return new int[] {new_i, new_j};
    }

    /**
     * Only clears the flag; the search loop itself watches isCancelled.
     */
    protected void onCancelled(){
        this.running = false;
    }

    @Override
    protected Solution doInBackground(Gamestate... solverparams) {
        // All inputs are read once here, so the search works from the position at the time the
        // solver was started.
        this.gamestate = solverparams[0];
        this.boardstate = solverparams[0].getBoardstate();
        this.initialBotPositions = new BotPositions(ArrayUtils.clone2d(this.boardstate.getBotPositions()));
        this.precomputed_moves = ArrayUtils.clone4d(this.boardstate.getBoard().precomputed_moves);
        this.goalPosition = this.boardstate.getGoalPosition().clone();
        this.board = this.boardstate.getBoard();
        this.nBots = this.boardstate.getnBots();
        this.activeBot = this.boardstate.getGoalBot();

        this.boardstate = new Boardstate(this.board, this.nBots);
        this.boardstate.setBotPositions(this.initialBotPositions.positions);

        // Must run after goalPosition and board are set and before the first QueueElement is
        // built.
        this.initHeuristic();

        QueueElement current;
        // Maps each position to the position it was first or most cheaply reached from;
        // constructSolution follows it backwards.
        HashMap<BotPositions, BotPositions> came_from = new HashMap<>();
        // Best known move count for each position; a neighbour found again at a lower cost
        // replaces its entry.
        HashMap<BotPositions, Integer> current_cost = new HashMap<>();

        PriorityQueue<QueueElement> queue = new PriorityQueue<>();

        // Positions waiting in the queue, used to tell a new neighbour from one that is already
        // queued.
        HashSet<QueueElement> queue_set = new HashSet<>();
        // Positions already expanded; later queue entries for them are dropped when polled.
        HashSet<QueueElement> closed_set = new HashSet<>();

        QueueElement start = new QueueElement(0, this.initialBotPositions);

        // The start has no came_from entry; constructSolution stops when it reaches the start by
        // equality.
        current_cost.put(new BotPositions(initialBotPositions), 0);

        queue.add(start);
        int n_steps = 0;
        int current_depth = 0;
        // A cancel ends the search at once: onCancelled only runs after this method has returned.
        while (!queue.isEmpty() && !isCancelled()){
            n_steps++;

            // The queue may hold several entries for one position once a cheaper path re-adds it;
            // the closed-set check below drops the later ones.
            current = queue.poll();

            // if the current node is part of the closed set, ignore it and take next node from the queue
            if (closed_set.contains(current)) continue;

            // Remove the current entry from the queue set
            queue_set.remove(current);

            // Reports the largest cost popped so far, so published depths never go down even
            // though f_score order can pop cheaper nodes later.
            if (current.cost_so_far > current_depth){
                current_depth = current.cost_so_far;
                this.publishProgress(current_depth);
            }
            // Logs search progress every 1000 polled nodes.
            if (n_steps % 1000 == 0) {
                Log.d("solver", "n_steps = " + Integer.valueOf(n_steps).toString());
                Log.d("solver", "queue length = " + Integer.valueOf(queue.size()).toString());
                Log.d("solver", "current depth = " + Integer.valueOf(current_depth).toString());
                Log.d("solver", "current f_score = " + Integer.valueOf(current.f_score).toString());
            }

            // The goal is tested when a node is popped, not when it is generated, so the returned
            // path is the first goal position taken from the queue.
            if (current.finished()){
                Log.d("solver", "successful");
                return constructSolution(came_from, this.initialBotPositions, current.botPositions);
            }

            // add the new item to the closed set
            closed_set.add(current);

            // go through the neighbours
            // if in the closed set, do nothing
            // if not in the openset yet, add to queue and open set, add to came from dict
            // if already in the queue, updated the queue in the came from dict if the path is faster
            for (QueueElement node : current.neighbours()){
                // Expanded positions are never reopened.
                if (closed_set.contains(node)){
                    continue;
                }else if(!queue_set.contains(node)){
                    // First sighting: the position is queued and its parent and cost recorded.
                    queue.add(node);
                    queue_set.add(node);
                    came_from.put(node.botPositions, current.botPositions);
                    current_cost.put(node.botPositions, node.cost_so_far);
                }else if(current_cost.containsKey(node.botPositions)){
                    // A cheaper path re-queues the position as a second element instead of
                    // updating the first; the older element stays queued and is skipped once the
                    // position is closed.
                    if (current_cost.get(node.botPositions) > node.cost_so_far){
                        queue.add(node);
                        came_from.put(node.botPositions, current.botPositions);
                        current_cost.put(node.botPositions, node.cost_so_far);
                    }
                }
            }
        }

        // in case that no path was found.
        return new Solution();
    }

    /**
     * Walks came_from from the end position back to the start, so path holds the end first and the
     * start last, and its size minus one is the number of moves.
     */
    private Solution constructSolution(HashMap<BotPositions, BotPositions> came_from, BotPositions begin, BotPositions end){
        ArrayList<int[][]> path = new ArrayList<>();
        BotPositions current = end;

        path.add(current.positions);
        // Ends when a position equal to the start is reached.
        while(!Arrays.deepEquals(begin.positions, current.positions)){
            current = came_from.get(current);
            path.add(current.positions);
        }

        // Records which bot had to reach the goal alongside the position history.
        Solution result = new Solution();
        result.bot_position_history = path;
        result.constructPerBotHistory();
        result.goal_bot = this.activeBot;

        return result;
    }

    /**
     * Runs on the UI thread for each publishProgress from the search loop.
     */
    protected void onProgressUpdate(Integer... progress){
        // After a cancel, updates from this task no longer reach the gamestate, not even those
        // published before it.
        if (!isCancelled()) {
            this.gamestate.onSolverUpdate(progress[0]);
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns and releases the board data held for the
     * search.
     */
    protected void onPostExecute(Solution solution){
        this.boardstate = null;
        this.initialBotPositions = null;
        this.board = null;
        this.heuristic = null;
        // Skipped once onCancelled has cleared running, so a replaced solver does not overwrite
        // the current solution.
        if (this.running) {
            this.gamestate.onSolverFinished(solution);
        }
        this.gamestate = null;
    }

}
