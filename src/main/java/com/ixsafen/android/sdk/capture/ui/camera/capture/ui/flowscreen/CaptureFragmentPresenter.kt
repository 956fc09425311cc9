/*
 * Wires the photo screen to the native detector: each verdict is posted on the main thread to the
 * view, edges are cleared when none were found, and the verdict is counted by the auto-capture
 * helper. Without auto-capture, the capture button appears after the configured delay. onDestroy
 * cancels the pending button, ends the subscription and drops the view, so no result reaches a
 * destroyed screen.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixsafen.android.sdk.capture.internal.validation.DocumentProcessingResults
import com.ixsafen.android.sdk.capture.native_detector.NativeDetector
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.utils.rxDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The photo screen's logic: the detector's verdicts on the preview frames, the capture button's
 * delay, and capturing by itself in auto-capture mode.
 */
internal class CaptureFragmentPresenter : DefaultLifecycleObserver {

    interface View {
        fun showCaptureActionButton()
        fun onImageProcessingResult(documentProcessingResults: DocumentProcessingResults)
        fun captureCurrentFrame()
        fun clearEdges()
    }

    val nativeDetector = NativeDetector()
    val autocaptureHelper = AutocaptureHelper()
    private val handler = Handler(Looper.getMainLooper())
    private var view: View? = null
    private var results: Disposable? = null

    fun setup(view: View, autoCaptureMode: Boolean, captureMetaData: String, actionButtonDisplayDelayMs: Long) {
        this.view = view
        // In manual mode the helper's view is null, so it keeps counting but never captures.
        autocaptureHelper.view = view.takeIf { autoCaptureMode }
        // In auto-capture mode no button is scheduled here.
        if (!autoCaptureMode) handler.postDelayed({ this.view?.showCaptureActionButton() }, actionButtonDisplayDelayMs)
        // The old subscription is ended first, so calling setup again does not deliver each result
        // twice.
        results.rxDispose()
        results = nativeDetector.results.observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            this.view?.onImageProcessingResult(result)
            if (!result.edgeDetectionResults.hasAny()) this.view?.clearEdges()
            autocaptureHelper.onResult(result)
        }
    }

    fun getMainTextResId(screenConfig: ScreenConfig.Capture) = screenConfig.mainStringResId

    fun getSecondaryTextResId(screenConfig: ScreenConfig.Capture) = screenConfig.secondaryStringResId

    override fun onDestroy(owner: LifecycleOwner) {
        handler.removeCallbacksAndMessages(null)
        results.rxDispose()
        view = null
    }

    /**
     * In auto-capture mode, captures once the document has been found whole and without glare in
     * enough frames in a row.
     */
    class AutocaptureHelper : DefaultLifecycleObserver {
        internal var view: View? = null
        private var goodFrames = 0

        fun onResult(result: DocumentProcessingResults) {
            val good = result.edgeDetectionResults.hasAll() && !result.glareResults.hasGlare
            goodFrames = if (good) goodFrames + 1 else 0
            // Equality fires once, on the fifth good frame in a row; further good frames do not
            // fire again until a bad frame resets the count. The sequence good, good, bad, then
            // five good, captures on the eighth frame.
            if (goodFrames == FRAMES_NEEDED) view?.captureCurrentFrame()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            view = null
        }

        private companion object {
            const val FRAMES_NEEDED = 5
        }
    }
}
