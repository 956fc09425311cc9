package com.ixsafen.android.sdk.capture.ui.camera

import android.graphics.RectF

/** Where the overlay's capture rectangle stands on screen, in pixels. */
data class OverlayMetrics(val visibleCaptureRect: RectF)
