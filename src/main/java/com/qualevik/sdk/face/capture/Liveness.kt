/*
 * Passive liveness variants; only V1 also turns on the detector's timeout.
 */
package com.qualevik.sdk.face.capture

enum class Liveness {
    V1, V2
}
