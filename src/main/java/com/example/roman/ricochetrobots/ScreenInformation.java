/*
 * Reads the default display's width and height in pixels, plus the status bar height from the
 * platform's dimension resource, all once in the constructor from the given Activity. The getters
 * return these stored values, which nothing in the class updates afterwards.
 */
package com.example.roman.ricochetrobots;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size and the status bar's height, in pixels.
 */
public class ScreenInformation {
    private int width, height, statusBarHeight;

    public ScreenInformation(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the fresh DisplayMetrics in place, so the two pixel sizes below are
        // read straight from it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // 0 where the platform has no status bar dimension.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
