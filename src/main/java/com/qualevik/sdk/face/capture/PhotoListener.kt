/*
 * Receives each photo after the controller decodes it into a Bitmap.
 */
package com.qualevik.sdk.face.capture

import android.graphics.Bitmap

interface PhotoListener {
    fun photo(bitmap: Bitmap)
}
