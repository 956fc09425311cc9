package com.ixsafen.android.sdk.capture.ui.camera.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.view.TextureView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ixsafen.android.sdk.capture.ui.camera.MediaCaptureCallback
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.CameraRequirements
import device.DeviceCamera
import java.io.File

/**
 * The camera's live picture; takes the photos and records the videos the flow asks for. The camera
 * opens only once the camera permission is granted.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * A recording under way, with the timeout runnable that must be removed when it ends.
     */
    private class Recording(val callback: MediaCaptureCallback, val file: File, val timeout: Runnable)

    /**
     * Picture results and the recording timeout run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var camera: DeviceCamera? = null
    private var recording: Recording? = null

    /** Gets each preview frame: luminance bytes, width, height. */
    var frameListener: ((ByteArray, Int, Int) -> Unit)? = null

    val previewWidth get() = width
    val previewHeight get() = height

    fun setupTextureView() {
        // Repeat calls do nothing while a camera is open; without the camera permission nothing
        // opens.
        if (camera != null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) return
        addView(TextureView(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        camera = DeviceCamera().also { device ->
            device.startPreview { frameListener?.invoke(it, device.width, device.height) }
        }
    }

    fun takePicture(shutterCallback: (() -> Unit)?, callback: MediaCaptureCallback, playShutterSound: Boolean) {
        val device = camera ?: return callback.onErrorTakingPicture(CameraSource.TakePictureException("Camera not open"))
        shutterCallback?.invoke()
        if (playShutterSound) playSoundEffect(SoundEffectConstants.CLICK)
        val data = device.takePicture()
        // Posted, so onPictureCaptured runs on the main thread after takePicture has returned.
        handler.post { callback.onPictureCaptured(data, device.width, device.height) }
    }

    fun startVideo(callback: MediaCaptureCallback, filePath: String, captureConfig: CameraRequirements.CaptureConfig) {
        // With no open camera this is reported at once as a failed capture and nothing is
        // recorded.
        val device = camera ?: return callback.onVideoCaptured(false, null)
        val file = File(filePath)
        val timeout = Runnable {
            // The partial file is deleted; endRecording clears the state first, so a later
            // stopVideo does nothing.
            endRecording()?.file?.delete()
            callback.onVideoTimeoutExceeded()
        }
        device.startRecording(file)
        recording = Recording(callback, file, timeout)
        // Fires maxDurationMs after the start unless endRecording removes it first.
        handler.postDelayed(timeout, captureConfig.maxDurationMs)
    }

    /** Ends the recording: kept, it is reported as captured; else it is deleted and reported as failed. */
    fun stopVideo(keep: Boolean) {
        // Nothing under way, whether never started, timed out or already stopped: nothing happens.
        val ended = endRecording() ?: return
        if (keep) {
            ended.callback.onVideoCaptured(true, ended.file.path)
        } else {
            ended.file.delete()
            ended.callback.onVideoCaptured(false, null)
        }
    }

    /** Closes the camera; a recording under way is reported as cancelled, for its callback to end it. */
    fun stop() {
        recording?.callback?.onVideoCanceled()
        camera?.stopPreview()
        camera = null
        removeAllViews()
    }

    private fun endRecording(): Recording? = recording?.also {
        // Cleared first, so each recording is ended and reported only once.
        recording = null
        // Removing the timeout keeps it from deleting a file that was already reported.
        handler.removeCallbacks(it.timeout)
        camera?.stopRecording()
    }
}
