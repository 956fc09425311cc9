/*
 * Runs a timed progress step: the fragment reads its progress config and shows a bar that fills
 * once per millisecond, then tells a weakly held listener when the last tick arrives. onCreate
 * reads the config, onCreateView attaches the overlay and onViewCreated sets the text and the bar
 * range. onResume starts the timer and onPause disposes it, so a paused step restarts from zero.
 * Overlay metrics place an accessibility view over the visible capture rect and reveal the
 * progress container.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.utils.rxDispose
import com.ixsafen.android.sdk.capture.utils.setDefaultAccessibilityFocus
import com.ixsafen.android.sdk.capture.utils.toVisible
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class CaptureProgressFragment : BaseCaptureFragment() {

    /**
     * getOverlayContainer reads this field and throws until onCreateView assigns it.
     */
    private lateinit var overlayContainer: FrameLayout
    /**
     * Set only when getScreenConfig returns a Progress config. onCreateView, onViewCreated and
     * onResume all read it.
     */
    private lateinit var screenConfig: ScreenConfig.Progress

    /**
     * Held weakly, so callbacks stop once the caller drops its own reference. It is not kept in
     * arguments, so after the fragment is recreated it stays null until set again.
     */
    private var actionListener: WeakReference<ProgressStepActionListener>? = null
    private var timerDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_progress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getScreenConfig() as ScreenConfig.Progress?)?.let { screenConfig = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        // The base onCreateView must return a view here, and the field must be set before
        // attachOverlay runs.
        overlayContainer = fragmentView!!.findViewById(R.id.frameOverlayContainer)
        attachOverlay(screenConfig)

        return fragmentView
    }

    override fun getOverlayContainer(): FrameLayout = overlayContainer

    /**
     * Sizes the accessibility view to the visible rect, truncating the width and height to whole
     * pixels, and moves it to the rect's left and top. The progress container's margin is set from
     * the rect's bottom before the container is made visible.
     */
    override fun onOverlayMetrics(overlayMetrics: OverlayMetrics) {
        with(overlayMetrics.visibleCaptureRect) {
            requireView().findViewById<View>(R.id.accessibilityView).apply {
                layoutParams = layoutParams.apply {
                    height = height().toInt()
                    width = width().toInt()
                }
                x = this@with.left
                y = this@with.top
            }
            setBottomContainerMargin(requireView().findViewById(R.id.progressContainer), bottom)
            requireView().findViewById<View>(R.id.progressContainer).toVisible()
        }
    }

    override fun onDestroy() {
        actionListener?.clear()

        super.onDestroy()
    }

    override fun onPause() {
        // Stops the ticks. The next onResume starts a new countdown from tick 0 rather than
        // continuing.
        timerDisposable.rxDispose()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        startTimer(screenConfig.timerMs)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.mainText).apply {
            setText(screenConfig.mainStringResId)
        }

        // Progress values equal the tick index, so max set to the last tick, timerMs - 1, lets a
        // full bar mean the timer is done.
        requireView().findViewById<ProgressBar>(R.id.timerProgress).max = screenConfig.timerMs - 1

        val accessibilityView = requireView().findViewById<View>(R.id.accessibilityView)
        accessibilityView.setDefaultAccessibilityFocus()
    }

    /**
     * Must be called for progress and end callbacks to reach anyone; without it the bar still
     * fills.
     */
    fun setProgressStepActionListener(listener: ProgressStepActionListener) {
        this.actionListener = WeakReference(listener)
    }

    companion object {

        fun newInstance(stepTag: String, config: ScreenConfig.Progress) =
            CaptureProgressFragment().apply {
                arguments = newBundle(stepTag, config)
            }
    }

    private fun startTimer(timeInMillis: Int) {
        // Disposes any running timer first, so repeated resumes never leave two timers feeding the
        // bar.
        timerDisposable.rxDispose()

        // Read once per start. It throws if the arguments lack the step tag.
        val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
        // The timer emits 0 up to timeInMillis - 1, one value per millisecond, with no initial
        // delay. For example, 3000 gives 0 to 2999, and the end callback runs on 2999, about three
        // seconds in. A value of 0 emits nothing, so neither callback fires.
        timerDisposable = Observable.intervalRange(0, timeInMillis.toLong(), 0, 1, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Runs on the main thread through observeOn, so the view update is allowed here.
                requireView().findViewById<ProgressBar>(R.id.timerProgress).progress = it.toInt()
                actionListener?.get()?.onProgressUpdate(it.toInt(), safeFlowStepTag)

                //Ends workflow
                if (it == timeInMillis.toLong() - 1) actionListener?.get()?.onProgressStepTimerEnd(safeFlowStepTag)
            }
    }
}
