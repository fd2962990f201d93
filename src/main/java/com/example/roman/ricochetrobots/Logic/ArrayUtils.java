package com.example.roman.ricochetrobots.Logic;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {
    /**
     * Returns the {i, j} of every cell that is 1, in order of i, then j.
     */
    public static ArrayList<int[]> map_to_list(int[][] map) {
        ArrayList<int[]> result = new ArrayList<>();
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                if (map[i][j] == 1) {
                    result.add(new int[]{i, j});
                }
            }
        }
        return result;
    }

    /**
     * Quarter turn clockwise: an [a][b] array gives a [b][a] array, and cell [i][j] lands at
     * [b-1-j][i]. Fed vertical walls, it gives the horizontal walls of the turned board, and the
     * other way round.
     */
    public static int[][] rotate_right(int[][] array) {
        int a = array.length;
        // Needs at least one row, and takes every row to be as long as the first.
        int b = array[0].length;
        int[][] result = new int[b][a];
        for (int i = 0; i < a; i++) {
            for (int j = 0; j < b; j++) {
                // Example: in a 2x3 array, [0][0] goes to [2][0] and [1][2] goes to [0][1].
                result[b - 1 - j][i] = array[i][j];
            }
        }
        return result;
    }

    /**
     * Copies each row, so writing to the copy never reaches the input's rows. Rows may differ in
     * length, and a null row throws.
     */
    public static int[][] clone2d(int[][] array) {
        int[][] result = new int[array.length][];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].clone();
        }
        return result;
    }

    /**
     * Each level down to the int rows gets a new array, so the copy shares no array with the
     * input.
     */
    public static int[][][][] clone4d(int[][][][] array) {
        int[][][][] result = new int[array.length][][][];
        for (int i = 0; i < array.length; i++) {
            result[i] = new int[array[i].length][][];
            for (int j = 0; j < array[i].length; j++) {
                result[i][j] = clone2d(array[i][j]);
            }
        }
        return result;
    }

    public static void setToConstant(int[][] array, int value) {
        for (int[] row : array) {
            Arrays.fill(row, value);
        }
    }
}
