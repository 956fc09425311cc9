/*
 * Holds the running flow and passes it what the screen and camera report: permission grants,
 * captured pictures and videos, and preview frames, which are wrapped with the overlay's capture
 * rectangle once that is known. setUp must come first, because it fills the lateinit fields that
 * the other methods read. start picks the flow through FlowFinderImpl, and stop drops it, so
 * reports that arrive later meet a null flow and are ignored. It also owns the captured file
 * names, their clean-up and the free-space check before recording.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ixsafen.android.sdk.capture.ui.camera.CameraFrame
import com.ixsafen.android.sdk.capture.ui.camera.DocumentDetectionFrame
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.BaseFlow
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.CameraRequirements
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.FlowFinderImpl
import com.ixsafen.android.sdk.capture.ui.camera.view.CameraSourcePreview
import java.io.File

/**
 * Runs the flow that the intent asks for and hands it what the camera and the screen report.
 */
internal class CaptureFlowPresenter {

    private lateinit var cameraView: CaptureFlow
    private lateinit var flowFinder: FlowFinderImpl
    private lateinit var cameraSourcePreview: CameraSourcePreview
    private var currentFlow: BaseFlow? = null
    private var cameraRequirement: CameraRequirements = CameraRequirements.PhotoCapture
    /**
     * Null until setMeasuredFrameRectangles; until then frames go out as plain CameraFrames.
     */
    private var captureRect: RectF? = null

    /** Leaving the screen mid-flow ends the capture: the activity is not left behind half done. */
    private val backgroundObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP && currentFlow != null &&
            (cameraView as? Activity)?.let { it.isFinishing || it.isChangingConfigurations } != true
        ) {
            // Sent only while a flow runs and the activity is neither finishing nor changing
            // configuration, so a rotation does not end the capture.
            cameraView.onStopDuringExitWhenSentToBackgroundMode()
        }
    }

    fun setUp(cameraView: CaptureFlow, flowFinder: FlowFinderImpl, cameraSourcePreview: CameraSourcePreview) {
        this.cameraView = cameraView
        this.flowFinder = flowFinder
        this.cameraSourcePreview = cameraSourcePreview
        // Frames that come before start or after stop are dropped, because currentFlow is null
        // then.
        cameraSourcePreview.frameListener = { data, width, height ->
            val frame = captureRect?.let { DocumentDetectionFrame(data, width, height, it) } ?: CameraFrame(data, width, height)
            currentFlow?.onNewCameraFrame(frame)
        }
        cameraView.activityLifecycle.addObserver(backgroundObserver)
    }

    fun start(intent: Intent) {
        currentFlow = flowFinder.find(intent)
        currentFlow?.start()
    }

    fun getCurrentFlow() = currentFlow

    fun stop() {
        currentFlow?.stop()
        currentFlow = null
        // The observer is removed, so a later ON_STOP no longer reaches the screen.
        cameraView.activityLifecycle.removeObserver(backgroundObserver)
    }

    fun stopCamera() = cameraSourcePreview.stop()

    fun cleanUpCaptureSession(vararg filePrefix: String) {
        // Deletes each file whose name starts with any given prefix; with no prefixes nothing
        // matches, and a directory that listFiles cannot read gives null and deletes nothing.
        cameraView.capturedFilesDir.listFiles { file -> filePrefix.any { file.name.startsWith(it) } }
            ?.forEach { it.delete() }
    }

    fun onPictureCaptured(data: ByteArray, width: Int, height: Int) {
        currentFlow?.onPictureCaptured(data, width, height)
    }

    fun permissionHasGranted() {
        currentFlow?.onPermissionsGranted()
    }

    /** Checks the room left for the video; with too little the recording is dropped at once. */
    fun startVideoRecording() {
        // The threshold is 50 MiB, or 52 428 800 bytes; below it the video is stopped without
        // keeping it, then the screen is told; with enough space nothing happens here.
        if (cameraView.capturedFilesDir.usableSpace < MIN_FREE_BYTES) {
            stopVideoRecording(success = false)
            cameraView.onStorageThresholdReached()
        }
    }

    fun stopVideoRecording(success: Boolean) = cameraSourcePreview.stopVideo(keep = success)

    fun onVideoCaptured(success: Boolean, filePath: String?) {
        currentFlow?.onVideoCaptured(success, filePath)
    }

    fun setMeasuredFrameRectangles(overlayMetrics: OverlayMetrics) {
        captureRect = overlayMetrics.visibleCaptureRect
    }

    fun updateCameraRequirement(cameraRequirements: CameraRequirements) {
        cameraRequirement = cameraRequirements
    }

    fun getCameraRequirement() = cameraRequirement

    /**
     * The millisecond suffix keeps names apart, and the VIDEO_FILE_PREFIX start lets clean-up find
     * the file.
     */
    fun getOutputFilePath(): String =
        File(cameraView.capturedFilesDir, "$VIDEO_FILE_PREFIX${System.currentTimeMillis()}.mp4").path

    companion object {
        const val VIDEO_FILE_PREFIX = "ixsafen_video_"
        const val PICTURE_FILE_PREFIX = "ixsafen_picture_"
        private const val MIN_FREE_BYTES = 50L * 1024 * 1024
    }
}
