/*
 * Shows the captured media for review, with confirm and discard buttons that forward the step tag
 * to a weakly held listener. On every resume it checks that the file at the configured path exists
 * and, if it does, plays it unmirrored. A missing file or a player error opens a non-cancelable
 * dialog instead, which disables confirm and leaves discard as the only way on. Playback stops in
 * onPause and the player is released in onDestroyView.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.widget.Button
import com.ixsafen.android.sdk.capture.ui.widget.ScalableVideoPlayerListener
import com.ixsafen.android.sdk.capture.ui.widget.ScalableVideoPlayerView
import java.io.File
import java.lang.ref.WeakReference

internal class CaptureResultFragment : FlowFragment(), ScalableVideoPlayerListener {

    /**
     * Set only when getScreenConfig returns a Result config. onViewCreated and onResume both read
     * it.
     */
    private lateinit var screenConfig: ScreenConfig.Result

    private var resultActionListener: WeakReference<ResultStepActionListener>? = null
    /**
     * Only one dialog is kept, so it can be replaced on a repeated error and dismissed on destroy.
     */
    private var alertDialog: AlertDialog? = null

    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_capture_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkController.getInstance().getSdkComponent().inject(this)
        (getScreenConfig() as ScreenConfig.Result?)?.let { screenConfig = it }
    }

    override fun onDestroy() {
        resultActionListener?.clear()
        // Dismissing here keeps the dialog window from outliving the fragment.
        alertDialog?.dismiss()

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnFirstAction).apply {
            text = getString(screenConfig.confirmButtonResId)
        }
        requireView().findViewById<Button>(R.id.btnSecondAction).apply {
            text = getString(screenConfig.dismissButtonResId)
        }
        // With no listener set, or once it has been collected, a click does nothing.
        requireView().findViewById<Button>(R.id.btnFirstAction).setOnClickListener {
            resultActionListener?.get()?.let {
                val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
                it.onResultStepConfirmAction(safeFlowStepTag)
            }
        }
        requireView().findViewById<Button>(R.id.btnSecondAction).setOnClickListener {
            resultActionListener?.get()?.let {
                val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
                it.onResultStepDiscardAction(safeFlowStepTag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val mediaUri = screenConfig.mediaUri
        // The media URI is treated as a plain filesystem path.
        val isVideoFileExists = File(mediaUri).exists()
        if (isVideoFileExists) {
            requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview).apply {
                // Registered before initPlayer, so errors raised during setup reach onVideoError.
                setListener(this@CaptureResultFragment)
                initPlayer(screenConfig.mediaUri)
                setMirrorVideo(false)
            }
        } else {
            onVideoNotFound()
        }
    }

    override fun onVideoStarted() {
        // No-op
    }

    override fun onVideoFinished() {
        // No-op
    }

    override fun onVideoPaused() {
        // No-op
    }

    /**
     * Playback errors get the same handling as a missing file.
     */
    override fun onVideoError() {
        onVideoNotFound()
    }

    override fun onPause() {
        // Only stops playback; onResume sets the player up again, and releasing waits for
        // onDestroyView.
        requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview).stop()
        super.onPause()
    }

    override fun onDestroyView() {
        requireView().findViewById<ScalableVideoPlayerView>(R.id.videoPreview).release()
        super.onDestroyView()
    }

    fun setResultActionListener(resultActionListener: ResultStepActionListener) {
        this.resultActionListener = WeakReference(resultActionListener)
    }

    private fun onVideoNotFound() {
        // Closes an earlier dialog first, so repeated errors do not stack dialogs.
        alertDialog?.dismiss()
        // Stops the user from confirming media that cannot be shown. Nothing in this class turns
        // it back on.
        requireView().findViewById<Button>(R.id.btnFirstAction).isEnabled = false
        // Being non-cancelable, the dialog cannot be closed with back or an outside tap. Its
        // button closes it and sends a discard for this step.
        alertDialog = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.ixsafen_video_confirmation_error_no_video))
            .setCancelable(false)
            .setPositiveButton(
                R.string.ixsafen_video_confirmation_button_secondary
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                resultActionListener?.get()?.let {
                    val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
                    it.onResultStepDiscardAction(safeFlowStepTag)
                }
            }
            .create()
        alertDialog?.show()
    }

    companion object {

        /**
         * The tag and config go into arguments, which Android keeps when it recreates the
         * fragment. The listener is not kept and must be set again.
         */
        fun newInstance(stepTag: String, config: ScreenConfig.Result): CaptureResultFragment {
            return CaptureResultFragment().apply {
                arguments = newBundle(stepTag, config)
            }
        }
    }
}
