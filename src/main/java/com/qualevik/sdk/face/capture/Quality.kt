/*
 * Capture size choice: Low selects the small payload and High the normal one.
 */
package com.qualevik.sdk.face.capture

enum class Quality {
    Low, High
}
