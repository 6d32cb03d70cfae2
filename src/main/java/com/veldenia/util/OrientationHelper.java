/*
 * Turns the current display state into values that activities and camera code use. The orientation
 * value combines the configuration's portrait or landscape flag with whether the display is
 * rotated by 180 or 270 degrees. The degree value maps the rotation constant alone.
 */
package com.veldenia.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationHelper {

    /**
     * The screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, from the configuration
     * and the display rotation.
     */
    public static int getScreenOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Example: a portrait configuration at ROTATION_180 gives REVERSE_PORTRAIT, and a
        // landscape one at ROTATION_90 gives plain LANDSCAPE.
        boolean flipped = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        // Any configuration that is not portrait, including an undefined one, takes the landscape
        // branch.
        if (portrait) {
            return flipped ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return flipped ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** The display rotation in degrees: 0, 90, 180 or 270. */
    public static int getRotationDegrees(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // ROTATION_0 and any unknown value both map to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
}
