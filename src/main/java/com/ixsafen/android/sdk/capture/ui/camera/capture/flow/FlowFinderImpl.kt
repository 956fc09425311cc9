/*
 * Builds the document liveness flow for an intent and runs it as a chain of screens, each tagged
 * with its step: a photo screen per side, a video info screen, a timed recording screen and a
 * result screen. The tag kept in step decides where picture results, preview frames and the back
 * key go. Each screen's listener calls back into the flow. The flow writes photos to fixed files,
 * keeps the recorded video's path and, on confirmation, uploads everything off the main thread,
 * then passes the service's response to activityResult.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.CameraFrame
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.CaptureFlow
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.CaptureFlowPresenter.Companion.PICTURE_FILE_PREFIX
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.CaptureFlowPresenter.Companion.VIDEO_FILE_PREFIX
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.ThemeStyle
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureProgressFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureResultFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureStepActionListener
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.FlowFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.InfoFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.InfoStepActionListener
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.ProgressStepActionListener
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.ResultStepActionListener
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessService
import com.ixsafen.android.sdk.capture.ui.camera.util.IntentHelper
import com.ixsafen.android.sdk.capture.utils.rxDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * Finds the flow for the capture activity's intent: the document liveness flow for its document.
 */
internal class FlowFinderImpl(
    private val activity: CaptureFlow,
    private val livenessService: DocumentLivenessService,
    private val activityResult: (Int, Intent?) -> Unit,
) {
    /**
     * Always returns a DocumentLivenessFlow, with the document type read from the intent's capture
     * step bundle.
     */
    fun find(intent: Intent): BaseFlow =
        DocumentLivenessFlow(activity, livenessService, activityResult, IntentHelper.getCaptureStepDataBundle(intent).documentType)

    companion object {
        // The extra that holds the upload response in the RESULT_OK intent passed to
        // activityResult.
        const val KEY_DOCUMENT_LIVENESS_RESPONSE = "document_liveness_response"
    }
}

/**
 * The document's front (and back for a two-sided one) as photos, then a short video of it, shown
 * back for confirmation, then everything uploaded. Back goes one screen back; from the first
 * photo it cancels the capture.
 */
internal class DocumentLivenessFlow(
    private val view: CaptureFlow,
    private val livenessService: DocumentLivenessService,
    private val activityResult: (Int, Intent?) -> Unit,
    private val documentType: com.ixsafen.android.sdk.capture.DocumentType,
) : BaseFlow(), CaptureStepActionListener, InfoStepActionListener, ProgressStepActionListener, ResultStepActionListener {

    /**
     * FRONT comes first, so indexOf gives each side's step number and pictures[0] in upload is
     * always the front photo.
     */
    private val sides = if (documentType.isTwoSided) listOf(FRONT, BACK) else listOf(FRONT)
    /**
     * The tag of the screen last shown, or null before the first one; show sets it before the
     * screen appears.
     */
    private var step: String? = null
    /**
     * Set when back is pressed during recording, so the recording that then arrives is thrown
     * away; record clears it, so one cancel never drops a later recording.
     */
    private var videoCancelled = false
    /**
     * Set only by a successful, uncancelled recording; the result screen's confirm reads it.
     */
    private var video: File? = null
    private var upload: Disposable? = null

    /**
     * One fixed name per side, so retaking a side overwrites its photo, and because the name
     * starts with PICTURE_FILE_PREFIX, clean-up with that prefix deletes it.
     */
    private fun picture(side: String) = File(view.capturedFilesDir, "$PICTURE_FILE_PREFIX$side.jpg")

    override fun start() {
        view.setTheme(ThemeStyle.DARK)
        // CAMERA always, RECORD_AUDIO only when CAPTURE_CONFIG.recordAudio is set; with it false,
        // only CAMERA is asked for.
        view.requestForPermissions(
            listOf(Manifest.permission.CAMERA) + if (CAPTURE_CONFIG.recordAudio) listOf(Manifest.permission.RECORD_AUDIO) else emptyList()
        )
    }

    override fun onPermissionsGranted() = showCapture(FRONT)

    private fun show(fragment: FlowFragment, tag: String, titleResId: Int) {
        // Recorded before the screen is shown, so back presses and frames already follow the new
        // step.
        step = tag
        view.showScreen(fragment, tag, null, null)
        view.setToolbarConfig(ToolbarConfig(titleResId, null))
    }

    private fun showCapture(side: String) {
        view.setCameraRequirements(CameraRequirements.PhotoCapture)
        // The total counts one more step than there are sides: a two-sided document gives front 1
        // of 3 and back 2 of 3, a one-sided one front 1 of 2.
        val config = ScreenConfig.Capture(
            mainStringResId = if (side == FRONT) R.string.ixsafen_doc_capture_header_front else R.string.ixsafen_doc_capture_header_back,
            secondaryStringResId = R.string.ixsafen_doc_capture_detail,
            buttonStringResId = R.string.ixsafen_doc_capture_button,
            metaData = side,
            flowProgress = ScreenConfig.FlowProgress(sides.indexOf(side) + 1, sides.size + 1),
        )
        val fragment = CaptureFragment.newInstance(side, config)
        fragment.setCaptureActionListener(this)
        fragment.setOverlayDrawnLayoutListener(view)
        show(fragment, side, R.string.ixsafen_doc_capture_title)
    }

    private fun showInfo() {
        val config = ScreenConfig.Info(
            R.drawable.ixsafen_ic_video, R.string.ixsafen_doc_video_info,
            R.string.ixsafen_doc_video_button_record, R.string.ixsafen_doc_video_button_retake,
        )
        show(InfoFragment.newInstance(VIDEO_INFO, config).also { it.setInfoActionListener(this) }, VIDEO_INFO, R.string.ixsafen_doc_video_title)
    }

    private fun record() {
        // The camera is switched to video with the 10 000 ms cap before the recording screen
        // appears and recording starts.
        view.setCameraRequirements(CameraRequirements.VideoCapture(CAPTURE_CONFIG))
        videoCancelled = false
        val fragment = CaptureProgressFragment.newInstance(VIDEO_RECORDING, ScreenConfig.Progress(R.string.ixsafen_doc_video_recording, VIDEO_MS))
        fragment.setProgressStepActionListener(this)
        show(fragment, VIDEO_RECORDING, R.string.ixsafen_doc_video_title)
        view.startVideoCapture()
    }

    private fun showResult(videoPath: String) {
        val config = ScreenConfig.Result(
            videoPath, R.string.ixsafen_video_confirmation_button_primary, R.string.ixsafen_video_confirmation_button_secondary,
        )
        show(CaptureResultFragment.newInstance(VIDEO_RESULT, config).also { it.setResultActionListener(this) }, VIDEO_RESULT, R.string.ixsafen_video_confirmation_title)
    }

    override fun onCaptureStepAction(flowStepId: String) = view.captureImage()

    override fun onPictureCaptured(data: ByteArray, width: Int, height: Int) {
        // A picture that arrives when the current step is not a side, for example after the flow
        // has moved on, is dropped.
        val side = step?.takeIf { it in sides } ?: return
        picture(side).writeBytes(data)
        // Goes to the next side's photo screen, or to the video info screen after the last side.
        sides.getOrNull(sides.indexOf(side) + 1)?.let(::showCapture) ?: showInfo()
    }

    override fun onInfoStepConfirmAction(flowStepId: String) = record()

    override fun onInfoStepDiscardAction(flowStepId: String) = restart()

    override fun onProgressUpdate(progress: Int, flowStepId: String) = Unit

    /**
     * The recording screen's timer, VIDEO_MS or 3000 ms, ends the recording; CAPTURE_CONFIG's
     * maxDurationMs is the camera's own limit above it.
     */
    override fun onProgressStepTimerEnd(flowStepId: String) = view.stopVideoCapture()

    override fun onVideoCaptured(success: Boolean, filePath: String?) {
        // A failed, pathless or cancelled recording deletes the video files and goes back to the
        // info screen, so the user can record again.
        if (success && filePath != null && !videoCancelled) {
            video = File(filePath)
            showResult(filePath)
        } else {
            view.cleanUpCaptureSession(VIDEO_FILE_PREFIX)
            showInfo()
        }
    }

    /**
     * Reached only from the result screen, which is shown only after video was set.
     */
    override fun onResultStepConfirmAction(flowStepId: String) = upload(video!!)

    override fun onResultStepDiscardAction(flowStepId: String) {
        // Only the video files go; the photos are kept, so the user records again without retaking
        // them.
        view.cleanUpCaptureSession(VIDEO_FILE_PREFIX)
        showInfo()
    }

    private fun upload(video: File) {
        val pictures = sides.map(::picture)
        // If any photo or the video is missing, a dialog is shown and nothing is uploaded.
        if ((pictures + video).any { !it.exists() }) return view.showFilesNotFoundErrorDialog()
        view.showLoadingProgress()
        // The blocking upload runs on the IO scheduler and its outcome comes back on the main
        // thread; getOrNull(1) gives null for a one-sided document, so no back photo is sent.
        upload = Single.fromCallable { livenessService.upload(documentType, pictures[0], pictures.getOrNull(1), video) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view.hideLoadingProgress()
                // After a successful upload all captured photos and videos are deleted before the
                // result goes out.
                view.cleanUpCaptureSession(PICTURE_FILE_PREFIX, VIDEO_FILE_PREFIX)
                activityResult(Activity.RESULT_OK, Intent().putExtra(FlowFinderImpl.KEY_DOCUMENT_LIVENESS_RESPONSE, response))
            }, { error ->
                view.hideLoadingProgress()
                // On failure the files stay in place and the error is sorted into a type for the
                // dialog.
                view.showFileUploadErrorDialog(DocumentLivenessService.errorType(error))
            })
    }

    private fun restart() {
        view.cleanUpCaptureSession(PICTURE_FILE_PREFIX, VIDEO_FILE_PREFIX)
        showCapture(FRONT)
    }

    override fun onBackPressed() {
        // FRONT or no step cancels the capture; BACK goes to the front photo; the info screen goes
        // back to the last side's photo; the result screen falls to else and restarts from the
        // front, deleting all files.
        when (step) {
            null, FRONT -> activityResult(Activity.RESULT_CANCELED, null)
            BACK -> showCapture(FRONT)
            VIDEO_INFO -> showCapture(sides.last())
            VIDEO_RECORDING -> {
                // The flag is set before stopping, so the recording that stopping produces is
                // discarded when onVideoCaptured sees it.
                videoCancelled = true
                view.stopVideoCapture()
            }
            else -> restart()
        }
    }

    /**
     * Frames reach the current screen only if its fragment implements CameraFrameListener; other
     * screens never see them.
     */
    override fun onNewCameraFrame(frame: CameraFrame) {
        (step?.let(view::findScreenByTag) as? CameraFrameListener)?.onNewCameraFrame(frame)
    }

    /**
     * Disposes the upload's subscription through rxDispose.
     */
    override fun stop() = upload.rxDispose()

    private companion object {
        const val FRONT = "front"
        const val BACK = "back"
        const val VIDEO_INFO = "video_info"
        const val VIDEO_RECORDING = "video_recording"
        const val VIDEO_RESULT = "video_result"
        const val VIDEO_MS = 3000
        val CAPTURE_CONFIG = CameraRequirements.CaptureConfig(maxDurationMs = 10_000, recordAudio = false)
    }
}
