package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

/**
 * What the camera must do for the current screen: take photos, or record a video.
 */
sealed class CameraRequirements {
    /**
     * It holds no state, so one shared object serves every photo screen.
     */
    object PhotoCapture : CameraRequirements()

    data class VideoCapture(val captureConfig: CaptureConfig) : CameraRequirements()

    /** A recording longer than maxDurationMs is cut off as timed out. */
    data class CaptureConfig(val maxDurationMs: Long, val recordAudio: Boolean)
}
