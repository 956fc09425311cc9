package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

import com.ixsafen.android.sdk.capture.ui.camera.CameraFrame

/**
 * One capture flow: which screens follow which, and what the camera's results lead to.
 */
abstract class BaseFlow {

    /**
     * Screens that implement this receive the preview frames the flow forwards.
     */
    interface CameraFrameListener {
        fun onNewCameraFrame(frame: CameraFrame)
    }

    /**
     * The presenter calls start once after picking the flow, and calls stop before dropping it.
     */
    internal abstract fun start()

    abstract fun onBackPressed()

    internal abstract fun onPermissionsGranted()

    internal abstract fun onPictureCaptured(data: ByteArray, width: Int, height: Int)

    internal abstract fun onVideoCaptured(success: Boolean, filePath: String?)

    internal abstract fun onNewCameraFrame(frame: CameraFrame)

    internal abstract fun stop()
}
