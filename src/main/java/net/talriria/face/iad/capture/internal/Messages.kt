/*
 * Builds the capture request and its nested messages as ordered lists of field-number and value
 * pairs, then writes them in the protobuf wire format without generated classes. Each message type
 * has a Builder whose setters append pairs through ProtoBuilder.put, and a ProtoMessage that turns
 * the frozen list into bytes. Nested messages are stored as built objects and serialized
 * recursively when their parent's toByteArray runs. Point2 differs: its builder holds plain x and
 * y, and the message always emits both fields.
 */
package net.talriria.face.iad.capture.internal

import android.hardware.camera2.CameraCharacteristics
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import java.io.ByteArrayOutputStream

/**
 * The capture request's messages, written in the protobuf wire format field by field.
 */
abstract class ProtoMessage internal constructor(private val fields: List<Pair<Int, Any>>) {
    /**
     * Pairs are written in the order the setters were called, not sorted by field number, and a
     * setter called twice writes its field twice. For example, setTimestamp(1000) gives tag byte
     * 24 (3 shl 3 plus varint wire type 0) followed by the varint E8 07.
     */
    fun toByteArray(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = CodedOutputStream.newInstance(bytes)
        for ((number, value) in fields) {
            // An Int is written as int32, so a negative value takes ten bytes on the wire. An Enum
            // is written by its ordinal, so reordering enum constants changes the values sent. A
            // nested message is written length-delimited, as its own bytes with a length prefix. A
            // value of any other type matches no branch and writes nothing.
            when (value) {
                is Int -> out.writeInt32(number, value)
                is Long -> out.writeInt64(number, value)
                is Boolean -> out.writeBool(number, value)
                is String -> out.writeString(number, value)
                is ByteString -> out.writeBytes(number, value)
                is Enum<*> -> out.writeEnum(number, value.ordinal)
                is ProtoMessage -> out.writeByteArray(number, value.toByteArray())
            }
        }
        // CodedOutputStream buffers internally. Without this flush, bytes could stay in its buffer
        // and never reach the ByteArrayOutputStream, leaving the result short or empty.
        out.flush()
        return bytes.toByteArray()
    }
}

/**
 * make is the message constructor that each subclass passes in, so build() can create the right
 * type without reflection.
 */
abstract class ProtoBuilder<M> internal constructor(private val make: (List<Pair<Int, Any>>) -> M) {
    /**
     * Setters append to this list and nothing removes from it, so it grows with every call on the
     * builder.
     */
    internal val fields = mutableListOf<Pair<Int, Any>>()
    internal fun put(number: Int, value: Any) {
        fields.add(number to value)
    }
    /**
     * Hands over a copy, so setters called after build() do not change a message already built.
     */
    fun build(): M = make(fields.toList())
}

/**
 * JPEG is the only constant, so it is always sent as ordinal 0.
 */
enum class ImageEncoding { JPEG }

/**
 * Ordinals run row by row across a three by three grid, from LEFT_TOP as 0 to RIGHT_BOTTOM as 8,
 * so CENTER_CENTER is sent as 4.
 */
enum class CropPosition {
    LEFT_TOP, CENTER_TOP, RIGHT_TOP, LEFT_CENTER, CENTER_CENTER, RIGHT_CENTER, LEFT_BOTTOM, CENTER_BOTTOM, RIGHT_BOTTOM
}

/**
 * Field 1 is repeated, with one entry per extra image; every other setter adds one entry per call.
 */
class CaptureRequest2 private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<CaptureRequest2>(::CaptureRequest2) {
        /**
         * Adds field 1 once per image, in iteration order, copying each JPEG's bytes into a
         * ByteString. An empty iterable adds nothing.
         */
        fun addAllExtraImages(images: Iterable<CapturedJpeg>) = apply { images.forEach { put(1, ByteString.copyFrom(it.content)) } }
        fun setImageOptions(value: ImageOptions) = apply { put(2, value) }
        fun setTimestamp(value: Long) = apply { put(3, value) }
        /**
         * Bytes fields are length-delimited: tag byte 34 (4 shl 3 plus wire type 2), then the
         * length, then the image bytes.
         */
        fun setFirstImage(value: ByteString) = apply { put(4, value) }
        fun setSecondImage(value: ByteString) = apply { put(5, value) }
        fun setFrameOptions(value: FrameOptions) = apply { put(6, value) }
        fun setDeviceOptions(value: DeviceOptions) = apply { put(7, value) }
        fun setAppVersion(value: String) = apply { put(8, value) }
        /** Two frames, first and second image. */
        fun setFrameDefaults() = apply { put(9, 2) }
        /** The payload is sent encrypted. */
        fun setEncryptionDefaults() = apply { put(10, true) }
    }
    companion object { fun newBuilder() = Builder() }
}

class ImageOptions private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<ImageOptions>(::ImageOptions) {
        /**
         * The enum goes out as its ordinal, so JPEG is written as 0.
         */
        fun setFormat(value: ImageEncoding) = apply { put(1, value) }
        fun setQuality(value: Int) = apply { put(2, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class FrameOptions private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<FrameOptions>(::FrameOptions) {
        fun setMetaInformation(value: Boolean) = apply { put(1, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class TimingInfo private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<TimingInfo>(::TimingInfo) {
        /**
         * All four times are Longs, so each is written as an int64 varint.
         */
        fun setFirstCaptureTime(value: Long) = apply { put(1, value) }
        fun setSecondCaptureTime(value: Long) = apply { put(2, value) }
        fun setElapsedCaptureTime(value: Long) = apply { put(3, value) }
        fun setRequestTime(value: Long) = apply { put(4, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class OsInfo private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<OsInfo>(::OsInfo) {
        /** Android, the only OS this code runs on (1). */
        fun setDefaultOs() = apply { put(1, 1) }
        fun setVersion(value: String) = apply { put(2, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class DeviceInfo2 private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<DeviceInfo2>(::DeviceInfo2) {
        fun setManufacturer(value: String) = apply { put(1, value) }
        /** A mobile device (1). */
        fun setDefaultDeviceType() = apply { put(2, 1) }
        fun setModel(value: String) = apply { put(3, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class AppInfo private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<AppInfo>(::AppInfo) {
        /**
         * Each dimension becomes its own entry of repeated field 1, holding the already built
         * nested message.
         */
        fun addAllCameraSizes(values: Iterable<ImageDimensions>) = apply { values.forEach { put(1, it) } }
    }
    companion object { fun newBuilder() = Builder() }
}

class CameraInfo private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<CameraInfo>(::CameraInfo) {
        /** The front camera, which the pipeline opens. */
        fun setDefaultLensFacing() = apply { put(1, CameraCharacteristics.LENS_FACING_FRONT) }
        /** Still frames taken from the analysis stream (1). */
        fun setDefaultCameraMode() = apply { put(2, 1) }
        fun setDeviceRotation(value: Int) = apply { put(3, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class DeviceOptions private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<DeviceOptions>(::DeviceOptions) {
        /**
         * Height is field 1 and width is field 2 here, the reverse of ImageDimensions, where width
         * is field 1.
         */
        fun setImageHeight(value: Int) = apply { put(1, value) }
        fun setImageWidth(value: Int) = apply { put(2, value) }
        fun setOsInfo(value: OsInfo) = apply { put(3, value) }
        fun setDeviceInfo(value: DeviceInfo2) = apply { put(4, value) }
        fun setTimingInfo(value: TimingInfo) = apply { put(5, value) }
        fun setAppInfo(value: AppInfo) = apply { put(6, value) }
        /**
         * Takes a builder and builds it at once, so later changes to that builder do not reach
         * this message. FaceCrop's setSize and setOffset work the same way.
         */
        fun setCameraInfo(value: CameraInfo.Builder) = apply { put(7, value.build()) }
        fun setLabel(value: String) = apply { put(8, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class ImageDimensions private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<ImageDimensions>(::ImageDimensions) {
        fun setWidth(value: Int) = apply { put(1, value) }
        fun setHeight(value: Int) = apply { put(2, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

class FaceCrop private constructor(fields: List<Pair<Int, Any>>) : ProtoMessage(fields) {
    class Builder internal constructor() : ProtoBuilder<FaceCrop>(::FaceCrop) {
        fun setImage(value: ByteString) = apply { put(1, value) }
        fun setSize(value: ImageDimensions.Builder) = apply { put(2, value.build()) }
        fun setOffset(value: Point2.Builder) = apply { put(3, value.build()) }
        /**
         * Sent by ordinal, following the grid order of CropPosition.
         */
        fun setPosition(value: CropPosition) = apply { put(4, value) }
    }
    companion object { fun newBuilder() = Builder() }
}

/**
 * Serializes from its constructor values rather than from a builder list, so both fields are
 * always present. For example, newBuilder().setX(5).build() writes 08 05 10 00, with y as an
 * explicit zero.
 */
class Point2 private constructor(val x: Int, val y: Int) : ProtoMessage(listOf(1 to x, 2 to y)) {
    class Builder internal constructor() {
        /**
         * Both coordinates stay 0 when their setter is never called.
         */
        private var x = 0
        private var y = 0
        fun setX(value: Int) = apply { x = value }
        fun setY(value: Int) = apply { y = value }
        fun build() = Point2(x, y)
    }
    companion object { fun newBuilder() = Builder() }
}
