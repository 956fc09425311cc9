/*
 * Runs one capture step of a flow: it shows a camera overlay, prompt texts, an optional step
 * indicator, a capture button and an optional glare info bubble, and passes document-detection
 * frames to the presenter's detector. The required call order is fixed. onCreate injects the
 * presenter and reads the ScreenConfig.Capture, onCreateView attaches the overlay and calls
 * presenter.setup, and onViewCreated wires up the views. Later, the presenter calls back through
 * the View methods to reveal the button, report processing results, clear edges or trigger a
 * capture. Overlay metrics place the edge frame and the bottom container. Listeners are held
 * weakly, and the child views are looked up again on every access.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.edge_detector.EdgeDetectionResults
import com.ixsafen.android.sdk.capture.internal.validation.DocumentProcessingResults
import com.ixsafen.android.sdk.capture.ui.CaptureType
import com.ixsafen.android.sdk.capture.ui.camera.CameraFrame
import com.ixsafen.android.sdk.capture.ui.camera.DocumentDetectionFrame
import com.ixsafen.android.sdk.capture.ui.camera.EdgeDetectionFrame
import com.ixsafen.android.sdk.capture.ui.camera.OverlayMetrics
import com.ixsafen.android.sdk.capture.ui.camera.OverlayView
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.BaseFlow
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.camera.util.ValidationBubblesOffsetDelegate
import com.ixsafen.android.sdk.capture.ui.widget.Button
import com.ixsafen.android.sdk.capture.ui.widget.FlowStepsIndicator
import com.ixsafen.android.sdk.capture.utils.setDefaultAccessibilityFocus
import com.ixsafen.android.sdk.capture.utils.toGone
import com.ixsafen.android.sdk.capture.utils.toInvisible
import com.ixsafen.android.sdk.capture.utils.toVisible
import com.ixsafen.android.sdk.capture.validation.CaptureValidationBubble
import com.ixsafen.android.sdk.capture.validation.CaptureValidationBubble.FocusType
import com.ixsafen.android.sdk.capture.validation.CaptureValidationBubble.VisibilityCommand
import java.lang.ref.WeakReference
import javax.inject.Inject

class CaptureFragment : BaseCaptureFragment(), CaptureFragmentPresenter.View, BaseFlow.CameraFrameListener {

    @Inject
    internal lateinit var presenter: CaptureFragmentPresenter

    private lateinit var overlayContainer: FrameLayout

    /**
     * Each getter below calls findViewById through requireView on every access, so it throws
     * IllegalStateException when the fragment has no view.
     */
    private val btnCaptureAction: Button get() = requireView().findViewById(R.id.btnCaptureAction)
    private val secondaryText: TextView get() = requireView().findViewById(R.id.secondaryText)
    private val infoMessageBubble: CaptureValidationBubble get() = requireView().findViewById(R.id.infoMessageBubble)
    private val mainText: TextView get() = requireView().findViewById(R.id.mainText)
    private val flowStepsIndicator: FlowStepsIndicator get() = requireView().findViewById(R.id.flowStepsIndicator)
    private val edgeDetectionFrame: EdgeDetectionFrame get() = requireView().findViewById(R.id.edgeDetectionFrame)
    private val bottomInfoContainer: View get() = requireView().findViewById(R.id.bottomInfoContainer)

    /**
     * Held weakly so this fragment does not keep the listener alive. If the listener has been
     * collected, taps and captures do nothing.
     */
    private var captureActionListener: WeakReference<CaptureStepActionListener>? = null
    private var overlayDrawnLayoutListener: WeakReference<OverlayView.Listener>? = null

    private lateinit var screenConfig: ScreenConfig.Capture
    private lateinit var bubblesOffsetDelegate: ValidationBubblesOffsetDelegate

    /**
     * Defaults apply until onCreate copies the values from the screen config.
     */
    private var infoBubbleSupport: Boolean = true
    private var actionButtonDisplayDelay: Long = 0

    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_capture

    override fun getOverlayContainer(): FrameLayout = overlayContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkController.getInstance().getSdkComponent().inject(this)
        // The presenter and its autocapture helper follow the fragment lifecycle, not the view
        // lifecycle.
        lifecycle.addObserver(presenter)
        lifecycle.addObserver(presenter.autocaptureHelper)
        (getScreenConfig() as ScreenConfig.Capture?)?.let {
            screenConfig = it
            infoBubbleSupport = it.infoBubbleSupport
            actionButtonDisplayDelay = it.actionButtonDisplayDelayMs
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        // Assigned before attachOverlay, because getOverlayContainer returns this lateinit field
        // and would throw if read earlier.
        overlayContainer = view.findViewById(R.id.frameOverlayContainer)
        attachOverlay(screenConfig)

        presenter.setup(
            view = this,
            autoCaptureMode = screenConfig.autoCaptureMode,
            captureMetaData = screenConfig.metaData,
            actionButtonDisplayDelayMs = actionButtonDisplayDelay,
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bubblesOffsetDelegate = ValidationBubblesOffsetDelegate(
            rootView = view,
            validationViewIds = listOf(R.id.infoMessageBubble),
            captureType = CaptureType.DOCUMENT
        )
        // Tied to the view lifecycle, so the delegate is released with the view rather than with
        // the fragment.
        viewLifecycleOwner.lifecycle.addObserver(bubblesOffsetDelegate)

        // Initially hide views - they will be shown when ready
        btnCaptureAction.toInvisible(false)
        secondaryText.toInvisible(false)
        // INVISIBLE keeps the bubble's layout space, so showing it later does not shift the
        // layout. GONE is used when bubbles are disabled, and hideInfoBubble and showInfoBubble
        // then return early and leave it gone.
        if (infoBubbleSupport) {
            infoMessageBubble.toInvisible(false)
        } else {
            infoMessageBubble.toGone(false)
        }

        mainText.setText(presenter.getMainTextResId(screenConfig))

        // A null resource id means there is no secondary prompt, so the view is removed from the
        // layout.
        presenter.getSecondaryTextResId(screenConfig)?.let {
            secondaryText.setText(it)
            secondaryText.toVisible(false)
        } ?: secondaryText.toGone(false)

        btnCaptureAction.setText(getString(screenConfig.buttonStringResId))
        btnCaptureAction.setOnClickListener {
            // The !! relies on newInstance having stored the step id in the arguments. A fragment
            // built without it throws NullPointerException on tap.
            captureActionListener?.get()?.onCaptureStepAction(arguments?.getString(KEY_FLOW_STEP_ID)!!)
        }

        // For example, stepNumber 2 and totalSteps 3 show the indicator at step 2 of 3. A null
        // flowProgress removes the indicator.
        screenConfig.flowProgress?.let {
            flowStepsIndicator.toVisible(false)
            flowStepsIndicator.setStep(it.stepNumber, it.totalSteps)
        } ?: flowStepsIndicator.toGone(false)

        edgeDetectionFrame.setDefaultAccessibilityFocus()
    }

    internal fun setCaptureActionListener(listener: CaptureStepActionListener) {
        this.captureActionListener = WeakReference(listener)
    }

    internal fun setOverlayDrawnLayoutListener(overlayDrawnLayoutListener: OverlayView.Listener) {
        this.overlayDrawnLayoutListener = WeakReference(overlayDrawnLayoutListener)
    }

    override fun onDestroy() {
        // Clearing the references on destroy stops late callbacks from reaching listeners after
        // this point.
        captureActionListener?.clear()
        overlayDrawnLayoutListener?.clear()
        super.onDestroy()
    }

    override fun showCaptureActionButton() {
        btnCaptureAction.toVisible()
        // Posting defers the accessibility focus until after the visibility change has been
        // processed.
        btnCaptureAction.post { btnCaptureAction.setDefaultAccessibilityFocus() }
    }

    /**
     * The bubble is shown only when hasGlare is true and either the glare check ran or the barcode
     * check ran with edges but no barcode. For example, if glare did not run but barcode did, with
     * edges found, no barcode and hasGlare true, the glare bubble still shows.
     */
    override fun onImageProcessingResult(documentProcessingResults: DocumentProcessingResults) {
        val didRunGlare = documentProcessingResults.glareResults.wasExecuted
        val didRunBarcode = documentProcessingResults.barcodeResults.wasExecuted
        val hasGlare = documentProcessingResults.glareResults.hasGlare
        val hasEdgesWithoutBarcode =
            documentProcessingResults.edgeDetectionResults.hasAny() && !documentProcessingResults.barcodeResults.hasBarcode

        // The bubble only appears when the glare check itself reported glare. The barcode branch
        // can enter this block with hasGlare false, in which case the bubble is hidden, so no
        // glare message from an earlier frame stays.
        if ((didRunGlare && hasGlare) || (didRunBarcode && hasEdgesWithoutBarcode)) {
            if (hasGlare) {
                showInfoBubble(
                    CaptureValidationBubble.Content.Info(
                        titleRes = R.string.ixsafen_doc_capture_alert_glare_title,
                        messageRes = R.string.ixsafen_doc_capture_alert_glare_detail,
                    )
                )
            } else hideInfoBubble()
        } else {
            hideInfoBubble()
        }
    }

    override fun onNewCameraFrame(frame: CameraFrame) {
        // Only DocumentDetectionFrame instances feed the native detector stream. Other frame types
        // are dropped.
        if (frame is DocumentDetectionFrame) {
            presenter.nativeDetector.frameData.onNext(frame)
        }
    }

    override fun onOverlayMetrics(overlayMetrics: OverlayMetrics) {
        // The external listener is notified first, then this screen lays out its own views from
        // the same metrics.
        overlayDrawnLayoutListener?.get()?.onOverlayMetrics(overlayMetrics)

        val captureRect = overlayMetrics.visibleCaptureRect
        // The bottom info container is positioned relative to the bottom edge of the visible
        // capture rectangle, and is revealed only after it has been placed.
        setBottomContainerMargin(bottomInfoContainer, captureRect.bottom)
        updateEdgeDetectionViewPosition(captureRect)
        bottomInfoContainer.toVisible(false)
        bubblesOffsetDelegate.onCaptureRegionSet(overlayMetrics.visibleCaptureRect)
    }

    override fun captureCurrentFrame() {
        // Same action as a button tap, so an automatic capture and a manual capture reach the
        // listener the same way.
        captureActionListener?.get()?.onCaptureStepAction(arguments?.getString(KEY_FLOW_STEP_ID)!!)
    }

    override fun clearEdges() {
        // An empty EdgeDetectionResults makes the frame draw no detected edges.
        edgeDetectionFrame.update(EdgeDetectionResults())
    }

    private fun hideInfoBubble() {
        if (!infoBubbleSupport) return

        infoMessageBubble.setVisibilityCommand(VisibilityCommand.Invisible)
    }

    private fun showInfoBubble(content: CaptureValidationBubble.Content) {
        if (!infoBubbleSupport) return

        infoMessageBubble.setContent(content)

        infoMessageBubble.setVisibilityCommand(VisibilityCommand.Visible(focusType = FocusType.AnnounceContent()))
    }

    /**
     * The frame is grown by one stroke width on each side, so its stroke surrounds the capture
     * rectangle. For example, with left 40, top 100, right 680, bottom 500 and stroke 4, the size
     * is 648x408 and the margins are left 36, top 96, right 36, bottom 0. Float edges are
     * truncated by toInt.
     */
    private fun updateEdgeDetectionViewPosition(rect: RectF) {
        val strokeWidth = resources.getDimensionPixelOffset(R.dimen.ixsafen_capture_frame_stroke_width)
        val view = edgeDetectionFrame
        val params = RelativeLayout.LayoutParams(
            (rect.right - rect.left).toInt() + strokeWidth * 2,
            (rect.bottom - rect.top).toInt() + strokeWidth * 2,
        )
        params.setMargins(
            rect.left.toInt() - strokeWidth,
            rect.top.toInt() - strokeWidth,
            rect.left.toInt() - strokeWidth,
            0,
        )
        view.layoutParams = params
        view.toVisible()
    }

    companion object {

        /**
         * The step id and config go into the fragment arguments, so KEY_FLOW_STEP_ID is available
         * to the capture handlers.
         */
        fun newInstance(stepTag: String, config: ScreenConfig.Capture): CaptureFragment {
            return CaptureFragment().apply {
                arguments =
                    newBundle(
                        flowStepId = stepTag,
                        screenConfig = config,
                    )
            }
        }
    }
}
