/*
 * Holds a 640 by 480 image size, which is itself 4:3, plus 4:3 and 16:9 ratio values.
 */
package com.belnevio.daon.customUI.face.camera

private const val IMAGE_HEIGHT = 480
private const val IMAGE_WIDTH = 640

private const val RATIO_4_3_VALUE = 4.0 / 3
private const val RATIO_16_9_VALUE = 16.0 / 9
