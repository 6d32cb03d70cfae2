package net.talriria.face.iad.capture

/**
 * Pixel layouts an [Image] can hold.
 */
enum class ImageFormat { YUV_420_888, NV21, JPEG }
