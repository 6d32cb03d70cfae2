/*
 * Forwards each exception it receives to the owner's error handling.
 */
package net.talriria.face.iad.capture.internal

internal class ExceptionReporter(private val owner: CameraController2) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        owner.handleError(exception)
    }
}
