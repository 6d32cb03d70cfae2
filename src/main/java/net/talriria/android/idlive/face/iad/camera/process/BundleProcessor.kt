package net.talriria.android.idlive.face.iad.camera.process

/**
 * Receives the encrypted capture payload built at auto-capture.
 */
interface BundleProcessor {
    fun process(result: ByteArray)
}
