package com.example.roman.ricochetrobots.DrawingSettings;

/**
 * Line thicknesses scaled to the screen size (reference width 720px).
 */
public class ThicknessSettings {

    public float WALLS, GRID, PATH_PREVIEW, SOLUTION_PATH;

    private ThicknessSettings() {} // block!

    public ThicknessSettings(float screen_size) {
        // Scale factor relative to a 720px reference; for screen_size 1080 the coefficient is 1.5,
        // giving WALLS 7.5 and GRID 4.5.
        float coeff = screen_size / 720f;
        WALLS = 5 * coeff;
        GRID = 3 * coeff;
        PATH_PREVIEW = 3 * coeff;
        // Derived from GRID rather than coeff, so it must stay after GRID is set; at coeff 1 this
        // is 2.
        SOLUTION_PATH = 2*GRID / 3;
    }


}
