/*
 * Callback that receives the finished capture bytes from the controller.
 */
package com.qualevik.sdk.face.capture

interface CaptureCompleteListener {
    fun captureComplete(ifp: ByteArray)
}
