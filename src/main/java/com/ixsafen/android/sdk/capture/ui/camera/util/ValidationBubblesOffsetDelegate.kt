package com.ixsafen.android.sdk.capture.ui.camera.util

import android.graphics.RectF
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.CaptureType

/**
 * Keeps the validation bubbles inside the capture rectangle, a margin below its top edge, while
 * the screen's view lives.
 */
internal class ValidationBubblesOffsetDelegate(
    private var rootView: View?,
    private val validationViewIds: List<Int>,
    private val captureType: CaptureType,
) : DefaultLifecycleObserver {

    fun onCaptureRegionSet(captureRect: RectF) {
        // After onDestroy the root is cleared, so a late capture region is ignored instead of
        // moving views of a gone screen.
        val root = rootView ?: return
        val margin = root.resources.getDimension(R.dimen.ixsafen_bubble_margin)
        // Ids not found under the root are skipped; top 120px with a 16px margin puts every bubble
        // at y = 136.
        validationViewIds.mapNotNull { root.findViewById<View>(it) }.forEach { it.y = captureRect.top + margin }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        rootView = null
    }
}
