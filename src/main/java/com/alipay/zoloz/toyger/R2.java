package com.alipay.zoloz.toyger;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Resources the face SDK builds in code. Its strings are hidden in the SDK and their decoder is
 * missing: these methods decode nothing.
 */
public final class R2 {
    public static final class drawable {
        /** The mask with the face's oval. */
        public static Drawable garfield_face_bg() {
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setStroke(4, Color.WHITE);
            return oval;
        }

        /** The back (close) button. */
        public static Drawable garfield_x_bg() {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.GRAY);
            return circle;
        }
    }

    public static final class string {
        public static String zface_garfield_show_face() {
            return decode();
        }

        public static String zface_garfield_scan_face() {
            return decode();
        }

        public static String zface_processing() {
            return decode();
        }

        private static String decode() {
            return "";
        }
    }
}
