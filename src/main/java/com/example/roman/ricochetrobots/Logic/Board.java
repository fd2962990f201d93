package com.example.roman.ricochetrobots.Logic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.roman.ricochetrobots.DrawingSettings.ColorScheme;
import com.example.roman.ricochetrobots.GameboardView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class responsible for storing board configuration as
 * well as generating new random boards (only assembled boards)
 *
 * Includes precomputed_moves based on geometry of the board for speedier execution
 * of the bot moves
 */

public class Board {


    private ArrayList<int[]> startingPositions;
    private ArrayList<int[]> goalPositions;

    //here 0 means no, 1 means yes
    private int [][] vertical_walls;
    private int [][] horizontal_walls;
    private int [][] startingPositionMap;
    private int [][] goal_map;

    private int nCols, nRows;

    /*
        Stop positions for every direction and square, indexed [dir][i][j]
        Other bots are not taken into account
     */
    public int [][][][] precomputed_moves;

    public int[][][][] getPrecomputed_moves() {
        return precomputed_moves;
    }

    public int[][] getVertical_walls() {
        return vertical_walls;
    }

    public int[][] getHorizontal_walls() {
        return horizontal_walls;
    }

    public int getnCols() {
        return nCols;
    }

    public int getnRows() {
        return nRows;
    }

    public ArrayList<int[]> getGoalPositions() {
        return goalPositions;
    }

    public ArrayList<int[]> getStartingPositions() {
        return startingPositions;
    }

    /**
     * Random Board generator: shuffles the four parts and picks a random side for each
     * @return random assembled board
     */
    public static Board randomBoard()
    {
        ArrayList<Integer> order_array = new ArrayList<>();
        int [] sides = new int[4];

        //generate partitions
        for (int i=0; i<4; i++)
        {
            order_array.add(i);
            // Each part independently gets side 0 or 1, the two faces passed to addPart.
            sides[i] = (int)(Math.random()*2);
        }
        Collections.shuffle(order_array);
        int [] order = new int[4];
        for (int i=0; i<4; i++)
        {
            order[i] = order_array.get(i);
        }

        return new Board(order, sides);
    }

    /**
     * DEFAULT STARTING BOARD: FOR TESTING ONLY
     * Creates an 8x8 board made of a single part, to be used for testing and debugging
     * @param dim - unused
     */
    Board(int dim)
    {
        nCols = 8;
        nRows = 8;
        vertical_walls = new int[nCols+1][nRows];
        horizontal_walls = new int[nCols][nRows+1];
        startingPositionMap = new int[nCols][nRows];
        goal_map = new int[nCols][nRows];

        // Walls must all be placed before precompute_moves, since the table is a snapshot of the
        // walls at that moment.
        addPart(0,0);
        precompute_moves();
        for(int i=0; i<nCols; i++)
        {
            for (int j=0; j<nRows; j++)
            {
                startingPositionMap[i][j] = 1;
            }
        }
        // The square (7,7) is excluded from starting positions; goal_map there is also forced to 0
        // even though addPart sets it to 1.
        startingPositionMap[7][7] = 0;
        goal_map[7][7] = 0;

        startingPositions = ArrayUtils.map_to_list(startingPositionMap);
        goalPositions =  ArrayUtils.map_to_list(goal_map);
    }

    /**
     * Creates a 2x2 assembled board
     * @param order order of parts
     * @param sides sides on which parts are set
     */
    Board(int[] order, int[] sides)
    {

        nCols = 16;
        nRows = 16;
        vertical_walls = new int[nCols+1][nRows];
        horizontal_walls = new int[nCols][nRows+1];
        startingPositionMap = new int[nCols][nRows];
        goal_map = new int[nCols][nRows];

        // Every part is drawn into the same top-left 8x8 quadrant; rotating the whole board after
        // each part moves it on to the next quadrant, so four rotations bring the board back to
        // its first orientation.
        for (int i=0; i<4; i++)
        {
            addPart(order[i], sides[i]);
            rotate_right();
        }
        precompute_moves();

        for(int i=0; i<nCols; i++)
        {
            for (int j=0; j<nRows; j++)
            {
                startingPositionMap[i][j] = 1;
            }
        }

        //TODO: make this work in the event there is a goal in the middle of board
        startingPositionMap[7][7] = 0;
        startingPositionMap[7][8] = 0;
        startingPositionMap[8][7] = 0;
        startingPositionMap[8][8] = 0;
        goal_map[7][7] = 0;
        goal_map[7][8] = 0;
        goal_map[8][7] = 0;
        goal_map[8][8] = 0;

        startingPositions = ArrayUtils.map_to_list(startingPositionMap);
        goalPositions =  ArrayUtils.map_to_list(goal_map);
    }


    /**
     * Rotation turns vertical walls into horizontal ones and the reverse, which is why the two
     * arrays swap roles. startingPositionMap is not rotated because it is filled only after
     * assembly.
     */
    private void rotate_right() //only special case for 2-dim board
    {
        int[][] temp_horizontal_walls = ArrayUtils.rotate_right(vertical_walls);
        vertical_walls = ArrayUtils.rotate_right(horizontal_walls);
        horizontal_walls = temp_horizontal_walls;
        goal_map = ArrayUtils.rotate_right(goal_map);
    }

    private void addPart(int id, int side)
    {
        // Any side value other than 0 selects the back face; ids outside 0..3 add nothing.
        if (side == 0)
        {
            switch (id){
                case 0:
                    addPart1_front();
                    break;
                case 1:
                    addPart2_front();
                    break;
                case 2:
                    addPart3_front();
                    break;
                case 3:
                    addPart4_front();
                    break;
                default:

            }
        }
        else
        {
            switch (id){
                case 0:
                    addPart1_back();
                    break;
                case 1:
                    addPart2_back();
                    break;
                case 2:
                    addPart3_back();
                    break;
                case 3:
                    addPart4_back();
                    break;
                default:

            }
        }
    }

    private void addPart1_front()
    {
       addCorner(2,1,"ul");
       addCorner(6,3,"ll");
       addCorner(4,5,"ur");
       addCorner(1,6,"lr");
       // Every part marks its corner square (7,7), which ends up in the board center after
       // rotation.
       addCorner(7,7,"ul");
       // A single wall on the outer border edge of the part, apart from the corners.
       vertical_walls[5][0] = 1;
       horizontal_walls[0][5] = 1;
    }
    private void addPart1_back()
    {
        addCorner(5,1,"lr");
        addCorner(1,2,"ll");
        addCorner(6,4,"ul");
        addCorner(2,6,"ur");
        addCorner(7,7,"ul");
        vertical_walls[4][0] = 1;
        horizontal_walls[0][4] = 1;
    }
    private void addPart2_front()
    {
        addCorner(1,1,"ll");
        addCorner(6,2,"ur");
        addCorner(2,4,"lr");
        addCorner(7,5,"ul");
        addCorner(7,7,"ul");
        vertical_walls[4][0] = 1;
        horizontal_walls[0][6] = 1;
    }
    private void addPart2_back()
    {
        addCorner(5,2,"lr");
        addCorner(2,4,"ur");
        addCorner(7,5,"ll");
        addCorner(1,6,"ul");
        addCorner(7,7,"ul");
        vertical_walls[4][0] = 1;
        horizontal_walls[0][5] = 1;
    }
    private void addPart3_front()
    {
        addCorner(2,1,"lr");
        addCorner(1,3,"ll");
        addCorner(6,4,"ul");
        addCorner(5,6,"ur");
        addCorner(3,7,"lr");
        addCorner(7,7,"ul");
        vertical_walls[5][0] = 1;
        horizontal_walls[0][5] = 1;
    }
    private void addPart3_back()
    {
        addCorner(6,1,"ll");
        addCorner(1,3,"ur");
        addCorner(5,4,"ul");
        addCorner(2,5,"lr");
        addCorner(7,5,"lr");
        addCorner(7,7,"ul");
        vertical_walls[4][0] = 1;
        horizontal_walls[0][7] = 1;
    }
    private void addPart4_front()
    {
        addCorner(4,1,"ul");
        addCorner(1,2,"ur");
        addCorner(6,3,"lr");
        addCorner(3,6,"ll");
        addCorner(7,7,"ul");
        vertical_walls[2][0] = 1;
        horizontal_walls[0][6] = 1;
    }
    private void addPart4_back()
    {
        addCorner(6,1,"lr");
        addCorner(1,2,"ul");
        addCorner(6,5,"ur");
        addCorner(3,6,"ll");
        addCorner(7,7,"ul");
        vertical_walls[5][0] = 1;
        horizontal_walls[0][6] = 1;
    }


    /**
     * Helper method for addPart() functions
     * directions: "ul" is for up left corner and so on
     * i,j indicate position of square, not id of vertex
     * @param i column of the square
     * @param j row of the square
     * @param dir direction ("ul", "ur", "ll", "lr")
     */
    public void addCorner(int i, int j, String dir)
    {
        // Every corner square also becomes a goal candidate.
        goal_map[i][j] = 1;
        // Walls are set on the square's own edges: "u"/"l" use index i or j, while "r"/"d" use i+1
        // or j+1. The arrays' extra border line keeps "r" and "l" in range for edge squares; an
        // unknown dir marks the goal without adding walls.
        switch (dir) {
            case "ul":
                vertical_walls[i][j] = 1;
                horizontal_walls[i][j] = 1;
                break;
            case "ur":
                vertical_walls[i+1][j] = 1;
                horizontal_walls[i][j] = 1;
                break;
            case "ll":
                vertical_walls[i][j] = 1;
                horizontal_walls[i][j+1] = 1;
                break;
            case "lr":
                vertical_walls[i+1][j] = 1;
                horizontal_walls[i][j+1] = 1;
                break;
            default:
        }

    }

    /**
     * Computes where a bot starting at (i, j) stops when moving in direction dir,
     * considering walls only
     * @param dir 0 left, 1 right, 2 up, 3 down
     * @param i column
     * @param j row
     * @return stop position {i, j}
     */
    private int[] precompute_move(int dir, int i, int j)
    {
        int[] result;
        if (dir == 0) //left
        {
            while (i > 0) {
                // The wall at index i is the left edge of the current square, so it blocks further
                // movement left.
                if (vertical_walls[i][j] == 1) {
                    break;
                } else {
                    i--;
                }
            }
            result = new int[]{i, j};
        }
        else if (dir == 1) //right
        {
            while (i < nCols-1) {
                if (vertical_walls[i+1][j] == 1)
                {
                    break;
                }
                else
                {
                    i++;
                }
            }
            result = new int[]{i, j};
        }
        else if (dir == 2) //up
        {
            while (j > 0) {
                if (horizontal_walls[i][j] == 1) {
                    break;
                } else {
                    j--;
                }
            }
            result = new int[]{i, j};
        }
        else if (dir == 3) //down
        {
            while (j < nRows-1) {
                if (horizontal_walls[i][j+1] == 1)
                {
                    break;
                }
                else {
                    j++;
                }
            }
            result = new int[]{i, j};
        }
        else
        {
            result = new int[2];
        }
        return result;
    }

    public void precompute_moves()
    {
         // Layout is [dir][i][j] and holds {stopI, stopJ}, so there are 4*16*16 entries for the
         // full board.
         precomputed_moves = new int[4][nCols][nRows][2];

        for (int i=0; i<nCols; i++)
        {
            for (int j=0; j<nRows; j++)
            {
                for (int dir=0;dir<4; dir++)
                {
                    precomputed_moves[dir][i][j] = precompute_move(dir,i,j);
                }


            }
        }
    }



    public void draw(Canvas canvas, GameboardView view)
    {
        // Wall segments are pulled in at both ends by a third of their thickness; with round caps,
        // this keeps neighboring segments from merging into blobs.
        float walls_shorter_by = view.thicknessSettings.WALLS/3; //in px
        ColorScheme colorScheme = view.colorScheme;
        view.paint.setStrokeJoin(Paint.Join.ROUND);
        view.paint.setStrokeCap(Paint.Cap.ROUND);

        //Grid
        view.paint.setColor(colorScheme.GRID_COLOR);
        view.paint.setStrokeWidth(view.thicknessSettings.GRID);
        view.drawGrid(canvas);

        //Walls
        view.paint.setStrokeWidth(view.thicknessSettings.WALLS);
        view.paint.setColor(colorScheme.WALL_COLOR);

        //Vertical Walls
        for(int i=0; i<nCols+1; i++)
        {
            for (int j=0; j<nRows; j++)
            {
                if (vertical_walls[i][j] != 0)
                {
                    canvas.drawLine(view.boardCoordX(i),
                            view.boardCoordY(j)+walls_shorter_by,
                            view.boardCoordX(i),
                            view.boardCoordY(j+1)-walls_shorter_by,
                            view.paint);
                }
            }
        }

        //Horizontal Walls
        canvas.drawLine(view.boardCoordX(0), view.boardCoordY(0), view.boardCoordX(nCols), view.boardCoordY(0), view.paint); //top board border
        canvas.drawLine(view.boardCoordX(0), view.boardCoordY(nRows), view.boardCoordX(nCols), view.boardCoordY(nRows), view.paint); //bottom board border

        for(int i=0; i<nCols; i++)
        {
            for (int j=0; j<nRows+1; j++)
            {
                if (horizontal_walls[i][j] != 0)
                {
                    canvas.drawLine(view.boardCoordX(i)+walls_shorter_by,
                            view.boardCoordY(j),
                            view.boardCoordX(i+1)-walls_shorter_by,
                            view.boardCoordY(j),
                            view.paint);
                }
            }
        }

    }


}
