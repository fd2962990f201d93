/*
 * Adds touch selection and drawing to the robot state. A touch point in board units selects the
 * nearest robot, and a chosen direction is kept as the anticipated move, which draw previews and
 * execute_anticipated_move applies through moveBot. draw paints, in order, the board, an optional
 * solution, the robots, the goal ring with its inner disc, and finally the move preview and
 * selection marker, so later layers cover earlier ones. Shapes are placed in board units, where
 * square (i, j) spans i to i+1 with its centre at i + 0.5, and converted to pixels by the view's
 * boardCoordX and boardCoordY.
 */
package com.example.roman.ricochetrobots.Logic;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.example.roman.ricochetrobots.GameboardView;
import com.example.roman.ricochetrobots.Logic.Solver.Solution;

public class DrawableBoardstate extends Boardstate{

    /**
     * -1 means no robot is selected; the same value in anticipatedDirection means no direction,
     * and moveBot ignores either.
     */
    private int selectedBot = -1;
    private int anticipatedDirection = -1;
    private float selectorHeight = 4;
    /**
     * Golden ratio, about 1.618; inner discs use radius / phi, so a radius of 0.35 becomes about
     * 0.216 of a square.
     */
    private float phi = (float)((1+Math.sqrt(5))/2);

    DrawableBoardstate(Board board, int nBots)
    {
        super(board, nBots);
    }

    public void setSelectedBot(int botId)
    {
        Log.d("logic", "selecting bot "+Integer.valueOf(botId).toString());
        selectedBot = botId;
    }

    public void selectBotByPosition(float i, float j)
    {
        // A point outside 0..nCols by 0..nRows clears the selection, while a point inside but far
        // from every robot keeps the current selection.
        if (!(i < 0 || j < 0 || i > getBoard().getnCols() || j > getBoard().getnRows()))
        {
            int[][] bot_positions = getBotPositions();
            int best_id = -1;
            float min_dist = -1;
            for (int id=0; id<getnBots(); id++)
            {
                // Measured to the centre of the robot's square, where it is drawn.
                float bot_i = bot_positions[id][0] + 0.5f;
                float bot_j = bot_positions[id][1] + 0.5f;
                // Squared distance, so the threshold below compares against 5*5 = 25 rather than
                // 5.
                float dist = ((i-bot_i)*(i-bot_i) + (j-bot_j)*(j-bot_j));
                if (dist < min_dist || min_dist < 0)
                {
                    min_dist = dist;
                    best_id = id;
                }
            }
            // Accepts the nearest robot only within 5 squares of the touch. With no robots,
            // best_id stays -1 and min_dist stays -1, which also passes and clears the selection.
            if (min_dist < 5*5)
            {
                setSelectedBot(best_id);
            }
        }
        else
        {
            setSelectedBot(-1);
        }
    }

    public void execute_anticipated_move()
    {
        // Does not reset anticipatedDirection. If either value is -1, moveBot skips the move.
        moveBot(selectedBot, anticipatedDirection);
    }

    @Override
    public int getnBots() {
        return super.getnBots();
    }

    public void draw(Canvas canvas, GameboardView view, Solution solution)
    {
        // The board is drawn first so the grid and walls sit under the solution path and the
        // robots.
        getBoard().draw(canvas, view);

        if (solution != null)
        {
            solution.draw(canvas, view);
        }

        int[] botColors = view.colorScheme.BOT_COLORS;



        //CIRCLES
        float radius = 0.35f;

        //BOT CIRCLES
        for (int i=0; i<getnBots(); i++)
        {
            // Colors cycle every four robots through % 4, matching the four-entry BOT_COLORS.
            view.paint.setColor(botColors[i % 4]);
            // Bounding box of a circle of radius 0.35 around the square's centre; a robot at (3,
            // 5) spans 3.15 to 3.85 by 5.15 to 5.85.
            float ll_x = getBotPositions()[i][0] + 0.5f - radius;
            float ll_y = getBotPositions()[i][1] + 0.5f - radius;
            float ur_x = getBotPositions()[i][0] + 0.5f + radius;
            float ur_y = getBotPositions()[i][1] + 0.5f + radius;

            float left = view.boardCoordX(ll_x);
            float top = view.boardCoordY(ll_y);
            float right = view.boardCoordX(ur_x);
            float bottom = view.boardCoordY(ur_y);

            canvas.drawOval(new RectF(left, top, right, bottom), view.paint);
        }

        //GOAL CIRCLE
        view.paint.setColor(botColors[getGoalBot() % 4]);

            // The goal ring uses the same size as a robot circle and takes the goal robot's color.
            float ll_x = getGoalPosition()[0] + 0.5f - radius;
            float ll_y = getGoalPosition()[1] + 0.5f - radius;
            float ur_x = getGoalPosition()[0] + 0.5f + radius;
            float ur_y = getGoalPosition()[1] + 0.5f + radius;

        drawOval(ll_x, ll_y, ur_x, ur_y, canvas, view);


        //GOAL SMALLER CIRCLE, filled with the color of a bot standing on the goal
        float smallerRadius = radius / phi;
        // The inner goal disc defaults to the selection color. A robot standing on the goal
        // replaces it with that robot's color, and if several match, the highest index wins.
        view.paint.setColor(view.colorScheme.SELECTION_COLOR);
        for (int i=0; i<getnBots(); i++)
        {
            if( getBotPositions()[i][0] == getGoalPosition()[0] && getBotPositions()[i][1] == getGoalPosition()[1])
            {
                view.paint.setColor(botColors[i % 4]);
            }
        }

        ll_x = getGoalPosition()[0] + 0.5f - smallerRadius;
        ll_y = getGoalPosition()[1] + 0.5f - smallerRadius;
        ur_x = getGoalPosition()[0] + 0.5f + smallerRadius;
        ur_y = getGoalPosition()[1] + 0.5f + smallerRadius;
        

        drawOval(ll_x, ll_y, ur_x, ur_y, canvas, view);

        //SELECTOR
        if (selectedBot >= 0 && anticipatedDirection >= 0)
        {
            // The preview appears only when both a robot and a direction are set.
            view.paint.setStrokeWidth(view.thicknessSettings.PATH_PREVIEW);
            float selected_i = getBotPositions()[selectedBot][0] + 0.5f;
            float selected_j = getBotPositions()[selectedBot][1] + 0.5f;
            float left, top, right, bottom;

            if (anticipatedDirection >= 0)
            {
                // Stop square after walls and other robots, the same one moveBot would use.
                int[] newPos = this.afterMovePosition(selectedBot, anticipatedDirection);
                float new_i = newPos[0] + 0.5f;
                float new_j = newPos[1] + 0.5f;

                // A robot that cannot move in that direction gets no preview line and no target
                // disc.
                if (!(new_i == selected_i && new_j == selected_j)) {
                    float x = view.boardCoordX(selected_i);
                    float y = view.boardCoordY(selected_j);
                    float x2 = view.boardCoordX(new_i);
                    float y2 = view.boardCoordY(new_j);
                    view.paint.setColor(botColors[selectedBot % 4]);
                    // A line runs from the robot's centre to the target centre, and a small disc
                    // in the robot's color then marks the target.
                    canvas.drawLine(x, y, x2, y2, view.paint);
                    smallerRadius = radius / phi;
                    ll_x = new_i - smallerRadius;
                    ll_y = new_j - smallerRadius;
                    ur_x = new_i + smallerRadius;
                    ur_y = new_j + smallerRadius;

                    left = view.boardCoordX(ll_x);
                    top = view.boardCoordY(ll_y);
                    right = view.boardCoordX(ur_x);
                    bottom = view.boardCoordY(ur_y);

                    canvas.drawOval(new RectF(left, top, right, bottom), view.paint);

                }
            }

            // The selection marker is a small disc in the selection color, drawn last so it covers
            // the robot's own circle.
            view.paint.setColor(view.colorScheme.SELECTION_COLOR);

            smallerRadius = radius / phi;
            ll_x = selected_i - smallerRadius;
            ll_y = selected_j - smallerRadius;
            ur_x = selected_i + smallerRadius;
            ur_y = selected_j + smallerRadius;

            left = view.boardCoordX(ll_x);
            top = view.boardCoordY(ll_y);
            right = view.boardCoordX(ur_x);
            bottom = view.boardCoordY(ur_y);

            canvas.drawOval(new RectF(left, top, right, bottom), view.paint);
        }

    }

    /**
     * The four board-unit edges go through boardCoordX and boardCoordY, and one oval is drawn with
     * the view's current paint color.
     */
    private void drawOval(float l, float t, float r, float b, Canvas canvas, GameboardView view)
    {
        float left = view.boardCoordX(l);
        float top = view.boardCoordY(t);
        float right = view.boardCoordX(r);
        float bottom = view.boardCoordY(b);

        canvas.drawOval(new RectF(left, top, right, bottom), view.paint);
    }


    /**
     * -1 clears the preview; 0 to 3 follow Board's left, right, up, down numbering.
     */
    public void setAnticipatedDirection(int anticipatedDirection) {
        this.anticipatedDirection = anticipatedDirection;
    }

    public int getSelectedBot(){
        return selectedBot;
    }
}
