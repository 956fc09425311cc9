package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.OverlayView
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig

/**
 * A flow screen over the camera preview: the overlay marks where the document goes, and the
 * screen places its texts below that rectangle.
 */
abstract class BaseCaptureFragment : FlowFragment(), OverlayView.Listener {

    abstract fun getOverlayContainer(): FrameLayout

    fun attachOverlay(screenConfig: ScreenConfig) {
        // The fragment is told where the rectangle stands once the overlay has its size.
        val overlay = OverlayView(requireContext()).also { it.listener = this }
        // The container is cleared first, so attaching again leaves only one overlay.
        getOverlayContainer().removeAllViews()
        getOverlayContainer().addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Puts the container's top a margin below the capture rectangle's bottom. */
    fun setBottomContainerMargin(container: View, captureRectBottom: Float) {
        // The container's layout params must be MarginLayoutParams, or the cast throws.
        val params = container.layoutParams as ViewGroup.MarginLayoutParams
        // Example: a rectangle bottom of 867.5 truncates to 867, and the margin dimension is added
        // to that.
        params.topMargin = captureRectBottom.toInt() + resources.getDimensionPixelOffset(R.dimen.ixsafen_bottom_container_margin)
        container.layoutParams = params
    }
}
