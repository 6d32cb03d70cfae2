/*
 * Builds a CaptureRequest2 protobuf from two captured JPEGs and optional extra images. It fills in
 * image, frame, device, timing, app and camera details, then serializes the request and returns
 * the bytes produced by Encryptor. Front-camera YUV sizes and the app version name are read once
 * in the constructor and reused for every request.
 */
package net.talriria.face.iad.capture.internal

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import com.google.protobuf.kotlin.toByteString

class EncryptedRequestFactory(context: Context) {
    /**
     * Holds an empty list when no front camera reports YUV_420_888 output sizes.
     */
    private val cameraSizes = getFrontCameraSizes(context)
    /**
     * Null when the package lookup fails, and the request then carries no app version.
     */
    private val appVersion = getAppVersionName(context)
    private val encryptor = Encryptor(context)
    private val deviceInfoProvider: DeviceInfoProvider = DeviceInfoProvider(context)

    @Suppress("LongParameterList")
    fun buildEncryptedRequest(
        firstImage: CapturedJpeg,
        secondImage: CapturedJpeg,
        extra: Iterable<CapturedJpeg>?,
        iadOptions: CaptureOptions,
        elapsedCaptureTime: Long,
        deviceRotation: Int?,
        encryptionOptions: EncryptionOptions?,
        payloadHeader: PayloadHeader?
    ): ByteArray{

        CallerLog.info("Device rotation in input parameters: $deviceRotation")

        val requestBuilder = CaptureRequest2.newBuilder()

        // Null adds no extra images, and so does an empty iterable.
        if (extra != null) {
            requestBuilder.addAllExtraImages(extra)
        }

        val imageOptions = ImageOptions.newBuilder().setFormat(ImageEncoding.JPEG)
        imageOptions.setQuality(iadOptions.quality)
        requestBuilder.setImageOptions(imageOptions.build())
        // Integer division truncates to whole seconds, so 12,999 ms becomes 12.
        requestBuilder.setTimestamp(System.currentTimeMillis() / 1000)

        requestBuilder.setFirstImage(firstImage.content.toByteString())
        requestBuilder.setSecondImage(secondImage.content.toByteString())
        // SystemCheck runs only when canReadAppUsageStats returns false. An exception in either
        // call does not abort the request.
        val metaInformation = kotlin.runCatching {
            deviceInfoProvider.canReadAppUsageStats() || SystemCheck.check()
        }

        // A failed check is reported as true.
        requestBuilder.setFrameOptions(FrameOptions.newBuilder().setMetaInformation(metaInformation.getOrElse{ true }).build())

        requestBuilder.setFrameDefaults()

        val timingInfo = TimingInfo.newBuilder().setFirstCaptureTime(firstImage.captureTimeMillis)
            .setSecondCaptureTime(secondImage.captureTimeMillis).setElapsedCaptureTime(elapsedCaptureTime)
            .setRequestTime(System.currentTimeMillis()).build()
        // The version is the SDK level as text, for example "API 33".
        val osInfo = OsInfo.newBuilder().setDefaultOs().setVersion("API ${Build.VERSION.SDK_INT}").build()
        // Height and width come only from the first image, and the second image's size is never
        // compared with it.
        val imageSize = firstImage.size

        val deviceInfo = DeviceInfo2.newBuilder().setManufacturer(Build.MANUFACTURER).setDefaultDeviceType()
            .setModel(Build.MODEL).build()
        val appInfo = AppInfo.newBuilder().addAllCameraSizes(cameraSizes).build()
        val cameraInfo = CameraInfo.newBuilder().setDefaultLensFacing().setDefaultCameraMode()
        // The device rotation is left unset when the caller passes null.
        if (deviceRotation != null) {
            cameraInfo.setDeviceRotation(deviceRotation)
        }

        requestBuilder.setDeviceOptions(DeviceOptions.newBuilder().
            setImageHeight(imageSize.height).
            setImageWidth(imageSize.width).
            setOsInfo(osInfo).setDeviceInfo(deviceInfo).
            setTimingInfo(timingInfo).setAppInfo(appInfo).
            setCameraInfo(cameraInfo).apply{
                // A label is set only when both the header and its label are non-null.
                if (payloadHeader?.label != null) {
                    setLabel(payloadHeader.label)
                }
            }.build()
        )

        requestBuilder.setEncryptionDefaults()

        appVersion?.let { requestBuilder.setAppVersion(it) }

        val byteRequest = requestBuilder.build()
        // The measured span covers serializing the request with toByteArray as well as encrypting
        // it.
        val encryptionStart = System.currentTimeMillis()

        val request = encryptor.encrypt(byteRequest.toByteArray(), encryptionOptions)

        CallerLog.info(
            "Encryption latency ${System.currentTimeMillis() - encryptionStart} ms"
        )

        return request
    }

    private companion object {
        /**
         * Walks every camera ID and adds each YUV_420_888 output size of the front-facing ones.
         * Sizes from several front cameras are concatenated and duplicates are kept.
         */
        private fun getFrontCameraSizes(context: Context): ArrayList<ImageDimensions> {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val sizes = ArrayList<ImageDimensions>()
            for (id in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(id)
                // LENS_FACING may be null, and a null never equals LENS_FACING_FRONT, so that
                // camera is skipped.
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    val configs = characteristics
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    // A missing stream configuration map or a null size array leaves the list
                    // unchanged.
                    configs?.let {
                        it.getOutputSizes(ImageFormat.YUV_420_888)?.let {
                            sizes.addAll(
                                it.map { ImageDimensions.newBuilder().setWidth(it.width).setHeight(it.height).build() }
                            )
                        }
                    }
                }
            }
            return sizes
        }

        /**
         * Logs and returns null when the own package is not found. A found package may still
         * report a null versionName.
         */
        private fun getAppVersionName(context: Context): String? {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                CallerLog.logError("Can't get an application version", e)
            }
            return null
        }
    }
}
