package net.talriria.android.idlive.face.iad.camera.controller

import net.talriria.face.iad.capture.internal.CaptureOptions
import net.talriria.face.iad.capture.internal.OptionsForPayload

/**
 * Capture options for a payload size: Normal sends full-quality JPEGs, Small smaller ones with
 * grid crops.
 */
class IadOptions private constructor(val captureOptions: CaptureOptions) {
    enum class PayloadSize { Normal, Small }

    companion object {
        @JvmStatic
        fun createIadOptions(payloadSize: PayloadSize): IadOptions = IadOptions(
            OptionsForPayload.withPayloadSize(
                CaptureOptions(100, false),
                if (payloadSize == PayloadSize.Normal) net.talriria.face.iad.capture.internal.PayloadSize.LARGE
                else net.talriria.face.iad.capture.internal.PayloadSize.SMALL
            )
        )
    }
}
