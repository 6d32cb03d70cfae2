package net.talriria.face.iad.capture.internal

internal object OptionsForPayload {
    /**
     * Only jpegQuality and useGridSamples change; the other options carry over.
     */
    fun withPayloadSize(iadOptions: CaptureOptions, payloadSize: PayloadSize) =
        when (payloadSize) {
            PayloadSize.LARGE -> iadOptions.copy(jpegQuality = 100, useGridSamples = false)
            PayloadSize.SMALL -> iadOptions.copy(jpegQuality = 70, useGridSamples = true)
        }
}
