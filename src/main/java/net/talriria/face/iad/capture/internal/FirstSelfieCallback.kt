/*
 * Stores a selfie on the owner only when none is stored yet, so later calls keep the first.
 */
package net.talriria.face.iad.capture.internal

internal class FirstSelfieCallback(private val owner: CameraController2) : (SelfieWithGrid) -> Unit {
    override fun invoke(selfie: SelfieWithGrid) {
        if (owner.latestValidSelfie == null) {
            owner.latestValidSelfie = selfie
        }
    }
}
