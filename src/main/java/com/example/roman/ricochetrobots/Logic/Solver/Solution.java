/*
 * Records the robot positions of each step of a solution and draws each robot's route as coloured
 * lines on the game board. The solver fills bot_position_history with one snapshot of all robots
 * per step. constructPerBotHistory then turns those snapshots into one path per robot. It must run
 * before draw, which reads only per_bot_history and draws nothing while that list is empty.
 */
package com.example.roman.ricochetrobots.Logic.Solver;

import android.graphics.Canvas;

import com.example.roman.ricochetrobots.GameboardView;

import java.util.ArrayList;
import java.util.Arrays;

public class Solution {

    /**
     * Each snapshot is indexed by robot id, and each position is an int pair read as x then y.
     */
    public ArrayList<int[][]> bot_position_history;
    public ArrayList<ArrayList<int[]>> per_bot_history;

    public int goal_bot = 0;

    public Solution() {
        bot_position_history = new ArrayList<>();
        per_bot_history = new ArrayList<>();
    }

    //we have the whole history of bot movements. here we make it per bot
    public void constructPerBotHistory() {
        if (!bot_position_history.isEmpty()) {
            per_bot_history = new ArrayList<>();

            for (int id = 0; id < bot_position_history.get(0).length; id++) {
                ArrayList<int[]> current_path = new ArrayList<>();

                for (int[][] bot_positions : bot_position_history) {
                    // Keeps a position only when it differs from the last one kept, so a robot
                    // that stayed put for several steps adds no duplicate point. The stored arrays
                    // are the snapshot's own references.
                    if (current_path.isEmpty() || !Arrays.equals(bot_positions[id], current_path.get(current_path.size()-1))) {
                        current_path.add(bot_positions[id]);
                    }
                }
                per_bot_history.add(current_path);
            }
        }
    }

    public void draw(Canvas canvas, GameboardView view) {
        if(!per_bot_history.isEmpty()) {
            int[] bot_colors = view.colorScheme.BOT_COLORS;
            view.paint.setStrokeWidth(view.thicknessSettings.SOLUTION_PATH);
            //offsets for the lines
            float f = 1.5f;
            // With a stroke width of 4 the offsets are 6, -6 and 12 pixels. The same offset is
            // added to x and y, so parallel routes shift diagonally and do not overlap.
            float[] offsets = new float[] {f * view.paint.getStrokeWidth(), -f * view.paint.getStrokeWidth(), 2 *f * view.paint.getStrokeWidth()};
            int counter = 0;
            for(int id=0; id < bot_position_history.get(0).length; id++) {
                ArrayList<int[]> bot_history = per_bot_history.get(id);
                // Robots with a single position never moved, so they are skipped and use up no
                // offset.
                if(bot_history.size() > 1) {
                    float offset;
                    if(id == goal_bot) {
                        offset = 0;
                    }
                    else {
                        offset = offsets[counter];
                        counter++;
                    }

                    view.paint.setColor(bot_colors[id % 4]);
                    view.paint.setAlpha(255);
                    // drawLines takes four floats per segment, so n positions give n-1 segments,
                    // each running from cell centre to cell centre.
                    float[] coords = new float[4*(bot_history.size() - 1)];
                    for(int step=0; step<bot_history.size()-1; step++) {
                        float start_x = view.boardCoordX(bot_history.get(step)[0] + 0.5f) + offset;
                        float start_y = view.boardCoordY(bot_history.get(step)[1] + 0.5f) + offset;
                        float stop_x = view.boardCoordX(bot_history.get(step+1)[0] + 0.5f) + offset;
                        float stop_y = view.boardCoordY(bot_history.get(step+1)[1] + 0.5f) + offset;

                        coords[4*step] = start_x;
                        coords[4*step + 1] = start_y;
                        coords[4*step + 2] = stop_x;
                        coords[4*step + 3] = stop_y;
                    }
                    canvas.drawLines(coords, view.paint);
                }
            }
            view.paint.setAlpha(255);
        }
    }
}
