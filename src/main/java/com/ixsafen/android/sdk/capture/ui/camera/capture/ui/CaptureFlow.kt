/*
 * Lists what the flows and the presenter may ask of the capture screen: its files directory and
 * lifecycle, camera control for photos, video and requirements, screen and toolbar changes, and
 * the dialogs and endings for errors. As an OverlayView.Listener it also takes the overlay's
 * rectangle; DocumentLivenessFlow passes it to the photo screen as that listener.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.ui.ErrorDialogFeature
import com.ixsafen.android.sdk.capture.ui.camera.OverlayView
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.CameraRequirements
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ToolbarConfig
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.FlowFragment
import com.ixsafen.android.sdk.capture.upload.ErrorType
import java.io.File

/**
 * The capture screen as the flows and the presenter see it.
 */
internal interface CaptureFlow : OverlayView.Listener {
    val capturedFilesDir: File
    val cameraViewMetrics: Pair<Int, Int>
    val activityLifecycle: Lifecycle
    val ixsafenConfig: IxsafenConfig

    fun captureImage()
    /**
     * Takes file-name prefixes such as PICTURE_FILE_PREFIX and VIDEO_FILE_PREFIX, which begin the
     * names of captured files.
     */
    fun cleanUpCaptureSession(vararg filePrefix: String)
    fun findScreenByTag(tag: String): Fragment?
    fun hideLoadingProgress()
    fun showLoadingProgress()
    fun onInvalidCertificateDetected(message: String)
    fun onStopDuringExitWhenSentToBackgroundMode()
    fun onStorageThresholdReached()
    fun onTokenExpired()
    fun onToolbarBackEvent(): Boolean
    fun requestForPermissions(permissions: List<String>)
    fun setCameraRequirements(cameraRequirements: CameraRequirements)
    fun setTheme(themeStyle: ThemeStyle)
    fun setToolbarConfig(toolbarConfig: ToolbarConfig)
    fun showFileUploadErrorDialog(errorType: ErrorType)
    fun showFilesNotFoundErrorDialog()
    fun showMessage(titleResId: Int, messageId: Int, listener: ErrorDialogFeature.Listener?)
    fun startVideoCapture()
    fun stopVideoCapture()
    fun finishActivity()
    fun finishActivityWithResult(resultCode: Int, result: Intent)
    /**
     * The tag is the key findScreenByTag looks up later; DocumentLivenessFlow passes its step name
     * and no transitions.
     */
    fun showScreen(fragment: FlowFragment, tag: String, enterTransition: Int?, exitTransition: Int?)
}
