/*
 * Internal callback through which the detector posts each analysis result.
 */
package com.qualevik.sdk.face.capture

import com.qualevik.sdk.face.Result

interface DaonFaceDetectorListener {
    fun onDetectionResult(result: Result)
}
