package com.ixsafen.android.sdk.capture.ui.camera

import com.ixsafen.android.sdk.capture.ui.camera.view.CameraSource

/**
 * What the camera preview reports about the photos and videos it was asked for.
 */
interface MediaCaptureCallback {
    fun onPictureCaptured(data: ByteArray, width: Int, height: Int)

    fun onErrorTakingPicture(exception: CameraSource.TakePictureException)

    /**
     * Flows treat the video as usable only when success is true and filePath is not null.
     */
    fun onVideoCaptured(success: Boolean, filePath: String?)

    /** The recording was cut off from outside, as when the camera closes while recording. */
    fun onVideoCanceled()

    /**
     * Called when a recording runs past its CaptureConfig.maxDurationMs.
     */
    fun onVideoTimeoutExceeded()
}
