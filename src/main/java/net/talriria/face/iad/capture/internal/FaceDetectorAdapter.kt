/*
 * Adapts an AutocaptureFaceDetector to DetectorHandle. Each submitted CapturedJpeg is rewrapped as
 * a Jpeg with the same content, size, image info and compression timestamp. Suitability is read
 * straight from the detector's last result.
 */
package net.talriria.face.iad.capture.internal

import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector

/**
 * Wrapper for [AutocaptureFaceDetector] which converts captured images before submitting them.
 */
internal class FaceDetectorAdapter(private val detector: AutocaptureFaceDetector<Jpeg, *>): DetectorHandle {

    override fun submitImage(image: CapturedJpeg) {
        detector.detect(
            Jpeg(image.content, image.size, image.imageInfo, image.compressionTimestamp)
        )
    }

    override fun isLastImageSuitable(): Boolean = detector.isLastImageSuitableForCapturing
}
