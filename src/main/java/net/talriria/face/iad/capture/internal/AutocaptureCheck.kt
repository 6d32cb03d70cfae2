/*
 * Adds each selfie sample to the controller's timestamp window and, once an older sample sits
 * before the newest one's one-second range, stops rotation collection and checks whether to
 * autocapture. Autocapture needs autocapture enabled and a latest valid selfie, plus a sample
 * lying before that selfie's one-second range. If one is found, detection stops, the event time is
 * recorded and autocapture runs under the controller lock; detection is reset on both outcomes.
 */
package net.talriria.face.iad.capture.internal

internal class AutocaptureCheck(
    private val controller: CameraController2,
) : (SelfieWithGrid) -> Unit {
    override fun invoke(sample: SelfieWithGrid) {
        controller.selfies.addSample(sample)
        // At least two samples are needed because only a sample before another can be returned;
        // e.g. samples at 0, 500 and 1500 ms give the range 500–1500 and yield the sample at 0.
        if (controller.selfies.getSamples().size >= 2) controller.selfies.findSampleBeforeLatest()?.let {
            controller.rotationTracker.stopCollecting()
            CallerLog.d("Try to go to Autocapture section")
            CallerLog.d("isAutocaptureEnabled -> ${controller.isAutocaptureEnabled}")
            CallerLog.d("latestValidSelfie != null -> ${controller.latestValidSelfie != null}")
            if (controller.isAutocaptureEnabled && controller.latestValidSelfie != null) {
                (controller.selfies.findSampleBefore(controller.latestValidSelfie!!.timestamp) as SelfieWithGrid?)
                    .let { firstSelfie ->
                        CallerLog.d("Call findElementInPastWithPeriodNoLess and get the result as firstSelfie != null -> ${firstSelfie != null}")
                        // Autocapture
                        if (firstSelfie == null) controller.apply { resetDetection() } else {
                            // Detection is stopped before capturing so that no further samples are
                            // added while runAutocapture uses this pair.
                            controller.stopDetection()
                            controller.eventTimes[CaptureEvent.Autocapturer] = System.currentTimeMillis()
                            // The controller lock keeps autocapture from running alongside other
                            // code that takes the same lock.
                            synchronized(controller.lock) {
                                controller.runAutocapture(
                                    firstSelfie = firstSelfie,
                                    lastSelfie = controller.latestValidSelfie!!,
                                    iadOptions = controller.iadOptions,
                                    frameListener = controller.frameListener,
                                    imageAnalyserExecutor = controller.imageAnalyserExecutor,
                                )
                            }
                            controller.resetDetection()
                        }
                    }
            }
        }
    }
}
