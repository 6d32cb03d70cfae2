package net.talriria.face.iad.capture.internal

internal object OptionsForPayload {
    /**
     * Only quality and useGridSamples change; the other options carry over.
     */
    fun withPayloadSize(iadOptions: CaptureOptions, payloadSize: PayloadSize) =
        when (payloadSize) {
            PayloadSize.LARGE -> iadOptions.copy(quality = 100, useGridSamples = false)
            PayloadSize.SMALL -> iadOptions.copy(quality = 70, useGridSamples = true)
        }
}
