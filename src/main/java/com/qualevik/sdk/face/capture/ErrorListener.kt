/*
 * Receives camera and detection errors forwarded by the built controller.
 */
package com.qualevik.sdk.face.capture

interface ErrorListener {
    fun error(exception: Exception)
}
