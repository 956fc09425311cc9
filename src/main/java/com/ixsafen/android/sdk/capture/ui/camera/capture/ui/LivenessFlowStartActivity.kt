/*
 * Runs the document-liveness capture flow as an activity that owns the toolbar, the camera preview
 * and the overlay container, and passes camera events and flow requests to an injected
 * CaptureFlowPresenter. onCreate injects dependencies and builds a FlowFinderImpl whose result
 * lambda ends the activity. It hands the finder, this view and the preview to the presenter, then
 * starts the presenter with the launching intent. The presenter drives the screen back through
 * CaptureFlow methods such as requestForPermissions, showScreen, setToolbarConfig and
 * startVideoCapture, while camera results arrive through MediaCaptureCallback and go straight to
 * the presenter. Failures end either in a dialog from the lazily built ErrorDialogFeature or in
 * finishWithResult with a result code.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import android.widget.RelativeLayout
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.common.permissions.RuntimePermissionsManager
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.BaseActivity
import com.ixsafen.android.sdk.capture.ui.ErrorDialogFeature
import com.ixsafen.android.sdk.capture.ui.IxsafenActivity
import com.ixsafen.android.sdk.capture.ui.camera.MediaCaptureCallback
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.CameraRequirements
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.FlowFinderImpl
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ToolbarConfig
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.FlowFragment
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessService
import com.ixsafen.android.sdk.capture.ui.camera.util.IntentHelper
import com.ixsafen.android.sdk.capture.ui.camera.view.CameraSource
import com.ixsafen.android.sdk.capture.ui.camera.view.CameraSourcePreview
import com.ixsafen.android.sdk.capture.upload.ErrorType
import com.ixsafen.android.sdk.capture.utils.runOnMeasured
import com.ixsafen.android.sdk.capture.utils.toVisible
import com.ixsafen.android.sdk.capture.utils.listeners.ActivityTitleSetterFragmentLifecycleCallbacks
import java.io.File
import javax.inject.Inject

/**
 * Serves both as the CaptureFlow view that the presenter calls into and as the
 * MediaCaptureCallback that the preview reports to, so nearly every override is a thin forward to
 * one side or the other.
 */
internal class LivenessFlowStartActivity : BaseActivity(), CaptureFlow,
    MediaCaptureCallback {

    /**
     * These views are looked up on each access rather than cached, so they resolve only after
     * setContentView has run in onCreate.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val cameraPreview: CameraSourcePreview get() = findViewById(R.id.cameraPreview)
    private val content: RelativeLayout get() = findViewById(R.id.content)

    /**
     * Filled by the inject call in onCreate; reading any of these three fields before that call
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var presenter: CaptureFlowPresenter

    @Inject
    internal lateinit var runtimePermissionsManager: RuntimePermissionsManager

    @Inject
    internal lateinit var livenessService: DocumentLivenessService

    /**
     * Built and attached to this activity on first use, whether that use is a show call or the
     * release in onDestroy.
     */
    private val errorDialogFeature: ErrorDialogFeature by lazy {
        ErrorDialogFeature().also { it.attach(this) }
    }

    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ixsafen_activity_capture_refactored)
        // Injection follows setContentView and precedes every use of presenter, livenessService or
        // runtimePermissionsManager below.
        SdkController.getInstance().getSdkComponent().inject(this)
        setSupportActionBar(toolbar)
        val fragmentManager: FragmentManager = supportFragmentManager
        val titleSetterListener: FragmentManager.FragmentLifecycleCallbacks =
            ActivityTitleSetterFragmentLifecycleCallbacks()
        // The false flag registers the callbacks non-recursively, so they see fragments of this
        // manager but not their child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(
            titleSetterListener,
            false,
        )
        // The activityResult lambda passes whatever result code and data the finder produces to
        // finishWithResult, which ends this activity.
        val baseFlowFinder = FlowFinderImpl(
            activity = this,
            livenessService = livenessService,
            activityResult = { resultCode, data ->
                finishWithResult(resultCode, data)
            },
        )
        // setUp has to come before start, because start runs the flow against the view, finder and
        // preview given here.
        presenter.setUp(
            cameraView = this,
            flowFinder = baseFlowFinder,
            cameraSourcePreview = cameraPreview
        )

        // The presenter receives the launching intent, which createDocumentIntent fills with the
        // config and the step bundle.
        presenter.start(intent)
    }

    /**
     * Captures are written under the app's private files directory.
     */
    override val capturedFilesDir: File
        get() = filesDir

    override fun captureImage() {
        // The activity is passed as the capture callback, so the image comes back through
        // onPictureCaptured on this class.
        cameraPreview.takePicture(null, this, true)
    }

    override fun cleanUpCaptureSession(vararg filePrefix: String) {
        presenter.cleanUpCaptureSession(*filePrefix)
    }

    override fun findScreenByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(
            tag,
        )
    }

    override fun hideLoadingProgress() {
        setLoading(false)
    }

    /**
     * While a flow is active, the flow handles back presses. Only when there is no current flow
     * does the default handling run and finish the activity.
     */
    override fun onBackPressed() {
        val currentFlow = presenter.getCurrentFlow()
        if (currentFlow == null) {
            super.onBackPressed()
        } else {
            currentFlow.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The presenter is stopped and the dialog released before super.onDestroy, while the
        // activity is still intact.
        presenter.stop()
        errorDialogFeature.release()

        super.onDestroy()
    }

    override fun onErrorTakingPicture(exception: CameraSource.TakePictureException) = Unit

    override fun onInvalidCertificateDetected(message: String) {
        finishWithResult(
            IxsafenActivity.RESULT_INVALID_CERTIFICATE,
            Intent().putExtra("INVALID_CERTIFICATE_MESSAGE", message),
        )
    }

    /**
     * The camera stops before the pause completes. onResume sets the texture view up again.
     */
    override fun onPause() {
        presenter.stopCamera()
        super.onPause()
    }

    override fun onPictureCaptured(data: ByteArray, width: Int, height: Int) {
        presenter.onPictureCaptured(data, width, height)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100 is handled here. On a grant, content is hidden, the texture view
        // is prepared and then the presenter is told. On a denial, the activity finishes with
        // RESULT_CANCELED.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (runtimePermissionsManager.werePermissionsGranted(grantResults)) {
                content.toVisible(visible = false)
                setupTextureView()
                presenter.permissionHasGranted()
            } else {
                onPermissionsDenied()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, rebuilding the preview surface after onPause has stopped the
        // camera.
        setupTextureView()
    }

    override fun onStopDuringExitWhenSentToBackgroundMode() {
        // Finishes with the fixed result code 444 and no data intent.
        finishWithResult(444)
    }

    /**
     * Closing the dialog triggers onBackPressed, which goes to the current flow or finishes the
     * activity.
     */
    override fun onStorageThresholdReached() = errorDialogFeature.show(
        titleResId = R.string.ixsafen_video_capture_error_storage_title,
        messageText = getString(R.string.ixsafen_video_capture_error_storage_detail)
    ) { onBackPressed() }

    override fun onTokenExpired() {
        finishWithResult(IxsafenActivity.RESULT_TOKEN_EXPIRED)
    }

    /**
     * Yields true when a current flow exists and its onBackPressed returns a non-null value, and
     * false when there is no current flow.
     */
    override fun onToolbarBackEvent() = presenter.getCurrentFlow()?.onBackPressed()
        ?.let { true } ?: false

    override fun onVideoCanceled() {
        presenter.stopVideoRecording(success = false)
    }

    override fun onVideoCaptured(success: Boolean, filePath: String?) {
        presenter.onVideoCaptured(success, filePath)
    }

    /**
     * The dialog listener calls finish() directly rather than finishWithResult, so no result code
     * is set on this path.
     */
    override fun onVideoTimeoutExceeded() {
        // First, handle the video recording
        presenter.stopVideoRecording(success = false)

        // Then, show the prompt
        errorDialogFeature.show(
            titleResId = R.string.ixsafen_video_capture_prompt_title_timeout,
            messageText = getString(
                R.string.ixsafen_doc_video_capture_prompt_detail_timeout,
                getString(R.string.ixsafen_document_video_recording_timeout)
            ),
            buttonTextResId = R.string.ixsafen_video_capture_prompt_button_timeout,
            listener = { finish() }
        )
    }

    override val cameraViewMetrics: Pair<Int, Int>
        get() = (cameraPreview.previewWidth to cameraPreview.previewHeight)

    override fun onOverlayMetrics(overlayMetrics: OverlayMetrics) {
        presenter.setMeasuredFrameRectangles(
            overlayMetrics = overlayMetrics
        )
    }

    override fun requestForPermissions(permissions: List<String>) {
        // Drops permissions that are already held. For example, if the flow asks for camera and
        // audio and camera is already granted, only audio is requested, and the answer returns to
        // onRequestPermissionsResult with code 100.
        val requestedPermissions = permissions
            .filter { !runtimePermissionsManager.hasPermission(it) }
            .toTypedArray()

        // With nothing left to request, the system prompt is skipped and the presenter proceeds at
        // once. Unlike the grant path in onRequestPermissionsResult, this path does not set up the
        // texture view.
        if (requestedPermissions.isEmpty()) {
            content.toVisible(visible = false)
            presenter.permissionHasGranted()
        } else {
            runtimePermissionsManager.requestPermissions(
                activity = this,
                permissions = requestedPermissions,
                requestCode = PERMISSIONS_REQUEST_CODE
            )
        }
    }

    override val activityLifecycle: Lifecycle get() = lifecycle

    override val ixsafenConfig: IxsafenConfig
        get() = IntentHelper.getIxsafenConfig(intent)

    override fun setCameraRequirements(cameraRequirements: CameraRequirements) {
        presenter.updateCameraRequirement(cameraRequirements)
    }

    override fun setTheme(themeStyle: ThemeStyle) {
        when(themeStyle) {
            ThemeStyle.DARK -> setDarkTheme()
            ThemeStyle.LIGHT -> setLightTheme()
        }
    }

    override fun setToolbarConfig(toolbarConfig: ToolbarConfig) {
        // Does nothing when no action bar is set. The post defers the title and subtitle update to
        // the toolbar's message queue.
        supportActionBar?.let { actionBar ->
            toolbar.post {
                actionBar.setTitle(toolbarConfig.titleResId)
                actionBar.setSubtitle(toolbarConfig.subtitle)
            }
        }
    }

    /**
     * Network and Generic are matched by equality, while InvalidCertificate and TokenExpired are
     * matched by type. Any other ErrorType is ignored. Both upload-error branches use the network
     * title and differ only in message text.
     */
    override fun showFileUploadErrorDialog(errorType: ErrorType) = when {
        errorType == ErrorType.Network -> onUploadFailure()
        errorType is ErrorType.InvalidCertificate ->
            onInvalidCertificateDetected(errorType.message)
        errorType is ErrorType.TokenExpired -> onTokenExpired()
        errorType == ErrorType.Generic -> onUploadError()
        else -> Unit
    }

    override fun showFilesNotFoundErrorDialog() {
        // The button runs restartFlow, which sends a back press to the current flow.
        errorDialogFeature.show(
            titleResId = R.string.ixsafen_generic_error_title,
            messageText = getString(R.string.ixsafen_video_confirmation_error_no_video),
            buttonTextResId = R.string.ixsafen_video_confirmation_button_secondary,
            listener = { restartFlow() }
        )
    }

    override fun showLoadingProgress() {
        setLoading(true)
    }

    override fun showMessage(
        titleResId: Int,
        messageId: Int,
        listener: ErrorDialogFeature.Listener?
    ) {
        // Hides the loading state before showing the dialog.
        setLoading(false)
        val message = try {
            // getResourceName throws Resources.NotFoundException for an unknown id, so a bad
            // messageId shows the dialog with a null message instead of crashing.
            resources.getResourceName(messageId)
            getString(messageId)
        } catch (e: Exception) {
            null
        }
        errorDialogFeature.show(
            titleResId,
            message,
            listener,
        )
    }

    override fun startVideoCapture() {
        val cameraRequirement = presenter.getCameraRequirement()
        // Does nothing unless the current requirement is VideoCapture. The preview starts
        // recording to the presenter's output path before the presenter is told that recording
        // began.
        if (cameraRequirement is CameraRequirements.VideoCapture) {
            cameraPreview.startVideo(
                this,
                presenter.getOutputFilePath(),
                cameraRequirement.captureConfig
            )
            presenter.startVideoRecording()
        }
    }

    override fun stopVideoCapture() {
        // This is the only stop path that reports success. onVideoCanceled and the timeout handler
        // pass false.
        presenter.stopVideoRecording(success = true)
    }

    override fun finishActivity() {
        // Goes through onBackPressed, so while a flow is active the flow handles it and the
        // activity is not finished directly.
        onBackPressed()
    }

    override fun finishActivityWithResult(resultCode: Int, result: Intent) {
        finishWithResult(resultCode, result)
    }

    override fun showScreen(
        fragment: FlowFragment,
        tag: String,
        enterTransition: Int?,
        exitTransition: Int?,
    ) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // Custom animations apply only when both transitions are given. With only one given,
        // neither is used.
        if (enterTransition != null && exitTransition != null) {
            fragmentTransaction.setCustomAnimations(enterTransition, exitTransition)
        }

        // Replaces the contents of the overlay container without adding to the back stack, so back
        // presses never pop screens here and go to the flow instead.
        val transaction = fragmentTransaction
            .replace(
                R.id.overlayContainer,
                fragment,
                tag,
            ).disallowAddToBackStack()
        setupFragmentForAccessibility(transaction).commit()
    }

    private fun onPermissionsDenied() = finishWithResult(Activity.RESULT_CANCELED)

    private fun onUploadError() = showErrorMessage(getString(R.string.ixsafen_generic_error_doc_capture))

    private fun onUploadFailure() = showErrorMessage(getString(R.string.ixsafen_generic_error_network_detail))

    /**
     * Restarting is done through the current flow's back handling, and it does nothing when no
     * flow is active.
     */
    private fun restartFlow() = presenter.getCurrentFlow()?.onBackPressed()

    private fun setDarkTheme() {
        // Changes the toolbar only when an action bar is set. The dark style uses a transparent
        // toolbar, white title and back arrow, and a black status bar.
        supportActionBar?.let {
            changeBackArrowColor(R.color.ixsafen_white)

            toolbar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafen_transparent,
                ),
            )
            toolbar.setTitleTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafen_white,
                ),
            )
            toolbar.setSubtitleTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafen_light_200,
                ),
            )

            changeStatusBarColor(R.color.ixsafen_black)
        }
    }

    private fun setLightTheme() {
        // Same steps as the dark theme, but with the primary palette for the toolbar, text and
        // status bar.
        supportActionBar?.let {
            changeBackArrowColor(R.color.ixsafenTextColorPrimary)

            toolbar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafenColorPrimary,
                ),
            )
            toolbar.setTitleTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafenTextColorPrimary,
                ),
            )
            toolbar.setSubtitleTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ixsafenTextColorSecondary,
                ),
            )

            changeStatusBarColor(R.color.ixsafenColorPrimaryDark)
        }
    }

    // Keeps the new screen out of accessibility until the commit has run, then exposes it again.
    private fun setupFragmentForAccessibility(
        transaction: FragmentTransaction,
    ): FragmentTransaction {
        transaction.runOnCommit {
            // Takes the first fragment the manager lists and assumes it is the screen just
            // committed. Accessibility is turned back on in a separate task on the main executor,
            // after this commit callback returns.
            supportFragmentManager.fragments.firstOrNull()?.let { addedFragment ->
                addedFragment.requireView().importantForAccessibility =
                    IMPORTANT_FOR_ACCESSIBILITY_NO

                ContextCompat.getMainExecutor(addedFragment.requireContext()).execute {
                    addedFragment.requireView().importantForAccessibility =
                        IMPORTANT_FOR_ACCESSIBILITY_YES
                }
            }
        }
        return transaction
    }

    private fun setupTextureView() {
        // Shared by onResume and the permission-grant path, and runs the preview's own setup
        // inside runOnMeasured.
        cameraPreview.runOnMeasured { cameraPreview.setupTextureView() }
    }

    /**
     * @param message - Generic message to show.
     */
    private fun showErrorMessage(message: String) {
        showErrorMessage(
            titleId = R.string.ixsafen_generic_error_network_title,
            message = message,
            listener = null,
        )
    }

    /**
     * Both error helpers end here. The single-argument form always uses the network error title
     * and no listener.
     */
    private fun showErrorMessage(
        titleId: Int,
        message: String?,
        listener: ErrorDialogFeature.Listener?,
    ) = errorDialogFeature.show(titleId, message, listener)

    private fun changeBackArrowColor(colorRes: Int) {
        val backArrow: Drawable? = toolbar.navigationIcon
        // Change the color of the back arrow
        backArrow?.setColorFilter(
            ContextCompat.getColor(this, colorRes),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun changeStatusBarColor(colorRes: Int) {
        // Android applies statusBarColor only while this flag is set, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    companion object {
        /**
         * Matched against the request code in onRequestPermissionsResult. Answers with any other
         * code are ignored.
         */
        const val PERMISSIONS_REQUEST_CODE = 100

        /**
         * The intent carries both the config and the step bundle; ixsafenConfig is later read back
         * from this intent.
         */
        fun createDocumentIntent(
            context: Context,
            ixsafenConfig: IxsafenConfig,
            captureStepDataBundle: CaptureStepDataBundle,
        ): Intent = IntentHelper.putCaptureStepDataBundle(
            IntentHelper.putIxsafenConfig(
                Intent(
                    context,
                    LivenessFlowStartActivity::class.java,
                ),
                ixsafenConfig,
            ),
            captureStepDataBundle,
        )
    }
}
