/*
 * Computes the capture rectangle from the view's size, dims everything outside it when drawing,
 * and hands the listener a copy of it each time the size changes. A listener set after the view
 * has been sized hears nothing until the next size change.
 */
package com.ixsafen.android.sdk.capture.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import com.ixsafen.android.sdk.capture.R

/**
 * Darkens the camera preview around a document-shaped capture rectangle and reports where that
 * rectangle stands once the view has its size.
 */
class OverlayView(context: Context) : View(context) {

    interface Listener {
        fun onOverlayMetrics(overlayMetrics: OverlayMetrics)
    }

    var listener: Listener? = null
    private val captureRect = RectF()
    private val dim = Paint().apply { color = ContextCompat.getColor(context, R.color.ixsafen_overlay_dim) }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 1000 x 2000 view the width is 900, the height 900 / 1.586 ≈ 567.5 and the top 300,
        // so the rectangle runs from (50, 300) to (950, 867.5), centred across.
        val width = w * WIDTH_SHARE
        val height = width / DOCUMENT_ASPECT_RATIO
        val top = h * TOP_SHARE
        captureRect.set((w - width) / 2, top, (w + width) / 2, top + height)
        // A copy is sent, so a receiver that changes it does not move the rectangle drawn here.
        listener?.onOverlayMetrics(OverlayMetrics(RectF(captureRect)))
    }

    override fun onDraw(canvas: Canvas) {
        val outside = Path().apply {
            // With even-odd fill the inner rectangle is covered twice and so left unfilled, which
            // leaves the preview clear inside it.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(captureRect, Path.Direction.CW)
        }
        canvas.drawPath(outside, dim)
    }

    private companion object {
        /** An ID card's width over its height (ISO/IEC 7810 ID-1). */
        const val DOCUMENT_ASPECT_RATIO = 1.586f
        const val WIDTH_SHARE = 0.9f
        const val TOP_SHARE = 0.15f
    }
}
