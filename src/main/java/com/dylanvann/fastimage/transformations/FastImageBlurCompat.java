/*
 * Forwards blur and cleanup requests for an ImageView to FastImageBlurEffectEngine; blur ignores
 * its context argument and returns the engine's bitmap.
 */
package com.dylanvann.fastimage.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class FastImageBlurCompat {

    public static Bitmap blur(
            Context context,
            Bitmap source,
            float radius,
            ImageView target
    ) {
        return FastImageBlurEffectEngine.apply(source, radius, target);
    }

    public static void clean(ImageView target) {
        FastImageBlurEffectEngine.clean(target);
    }
}
