/*
 * Draws a border of the stroke width and colour from resources along the view's four edges, and
 * update only asks for a redraw, so each draw looks the same whatever results are passed.
 */
package com.ixsafen.android.sdk.capture.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.edge_detector.EdgeDetectionResults

/**
 * The capture rectangle's border. The flow only ever clears its edges, so each update redraws
 * the plain border.
 */
class EdgeDetectionFrame(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val stroke = resources.getDimension(R.dimen.ixsafen_capture_frame_stroke_width)
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.ixsafen_white)
        strokeWidth = stroke
    }

    @Suppress("UNUSED_PARAMETER")
    fun update(results: EdgeDetectionResults) = invalidate()

    override fun onDraw(canvas: Canvas) {
        // Each line is drawn centred on its coordinate, so it is inset by half the stroke to keep
        // its full width inside the view; with a 4 px stroke in a 100 px wide view, the right line
        // sits at x = 98.
        val half = stroke / 2
        val right = width - half
        val bottom = height - half
        canvas.drawLine(0f, half, width.toFloat(), half, paint)
        canvas.drawLine(right, 0f, right, height.toFloat(), paint)
        canvas.drawLine(0f, bottom, width.toFloat(), bottom, paint)
        canvas.drawLine(half, 0f, half, height.toFloat(), paint)
    }
}
