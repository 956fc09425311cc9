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
 * The capture rectangle's border: each side lights up while the detector finds that edge.
 */
class EdgeDetectionFrame(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var results = EdgeDetectionResults()
        private set
    private val stroke = resources.getDimension(R.dimen.ixsafen_capture_frame_stroke_width)
    private val found = paint(R.color.ixsafen_edge_found)
    private val missing = paint(R.color.ixsafen_white)

    private fun paint(color: Int) = Paint().apply {
        this.color = ContextCompat.getColor(context, color)
        strokeWidth = stroke
    }

    fun update(results: EdgeDetectionResults) {
        this.results = results
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = stroke / 2
        val right = width - half
        val bottom = height - half
        canvas.drawLine(0f, half, width.toFloat(), half, if (results.top) found else missing)
        canvas.drawLine(right, 0f, right, height.toFloat(), if (results.right) found else missing)
        canvas.drawLine(0f, bottom, width.toFloat(), bottom, if (results.bottom) found else missing)
        canvas.drawLine(half, 0f, half, height.toFloat(), if (results.left) found else missing)
    }
}
