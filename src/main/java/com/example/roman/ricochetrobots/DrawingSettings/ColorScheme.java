/*
 * Bundles the paint colors for the grid, the walls, the selection marker and up to four robots as
 * public int fields. Only the two static factories Light and Dark fill them, since the constructor
 * is private.
 */
package com.example.roman.ricochetrobots.DrawingSettings;

import android.graphics.Color;

/**
 * Helper class which collects together color settings
 * ColorScheme objects should be created/exist through a factory method
 */
public class ColorScheme {

    public int BG_COLOR, GRID_COLOR, WALL_COLOR, SELECTION_COLOR;
    /**
     * Both schemes fill exactly four entries. Drawing code picks one with botId % 4, so a fifth
     * robot would reuse the first color.
     */
    public int[] BOT_COLORS;

    private ColorScheme() {} // block constructor

    static public ColorScheme Light()
    {
        ColorScheme scheme = new ColorScheme();
        scheme.BG_COLOR = Color.argb(255, 220,220,220);
        scheme.GRID_COLOR = Color.argb(255, 190, 190, 190);
        scheme.WALL_COLOR = Color.argb(255, 100, 100, 100);
        // In both schemes the selection marker is drawn in the background color on top of the
        // robot.
        scheme.SELECTION_COLOR = scheme.BG_COLOR;

        scheme.BOT_COLORS = new int[4];
        scheme.BOT_COLORS[0] = Color.argb(255,255,0,0);
        scheme.BOT_COLORS[1] = Color.argb(225,30,225,0);
        scheme.BOT_COLORS[2] = Color.argb(255,0,0,255);
        scheme.BOT_COLORS[3] = Color.argb(255,230,200,10);
        return scheme;
    }

    static public ColorScheme Dark()
    {
        ColorScheme scheme = new ColorScheme();
        scheme.BG_COLOR = Color.argb(255, 30, 30, 30);
        scheme.GRID_COLOR = Color.argb(255, 50, 50, 50);
        scheme.WALL_COLOR = Color.argb(255, 130, 130, 130);
        scheme.SELECTION_COLOR = scheme.BG_COLOR;

        scheme.BOT_COLORS = new int[4];
        scheme.BOT_COLORS[0] = Color.argb(255,128,0,0);
        scheme.BOT_COLORS[1] = Color.argb(225,0,128,128);
        scheme.BOT_COLORS[2] = Color.argb(255,170,110,40);
        scheme.BOT_COLORS[3] = Color.argb(255,88,165,105);
        return scheme;
    }

}
