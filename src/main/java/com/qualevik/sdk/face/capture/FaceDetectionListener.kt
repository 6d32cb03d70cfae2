/*
 * Public callback that receives each detector result on the main thread.
 */
package com.qualevik.sdk.face.capture

import com.qualevik.sdk.face.Result

interface FaceDetectionListener {
    fun faceDetection(result: Result)
}
