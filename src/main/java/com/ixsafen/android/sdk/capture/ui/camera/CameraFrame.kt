package com.ixsafen.android.sdk.capture.ui.camera

import android.graphics.RectF

/**
 * One preview frame: its luminance plane, a byte per pixel, row by row.
 */
open class CameraFrame(val data: ByteArray, val width: Int, val height: Int)

/**
 * A frame to look for the document in, inside the capture rectangle the overlay shows.
 */
class DocumentDetectionFrame(data: ByteArray, width: Int, height: Int, val captureRect: RectF) :
    CameraFrame(data, width, height)
