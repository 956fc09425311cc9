/*
 * Custom view that stacks a centred label over a hidden spinner in a FrameLayout. A tap hides the
 * label, shows the spinner, disables the view and notifies the listener. Later taps are ignored
 * until setLayoutEnabled(true) is called, which re-enables taps but leaves the spinner showing.
 */
package com.dalmenia.betdroid_lib.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A button that turns into a spinner once tapped and tells its listener; it takes taps only while
 * enabled.
 */
class LoadingButton(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface LoadingButtonListener {
        fun LoadingButtonClicked()
    }

    val buttonLabelTextView = TextView(context).apply { gravity = Gravity.CENTER }
    private val spinner = ProgressBar(context).apply { visibility = View.GONE }
    private var listener: LoadingButtonListener? = null

    init {
        addView(buttonLabelTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener {
            // Guards against double taps: the first tap sets isEnabled to false, so a second tap
            // before setLayoutEnabled(true) does nothing.
            if (!isEnabled) return@setOnClickListener
            isEnabled = false
            // INVISIBLE rather than GONE keeps the label's measured height, so the wrap-content
            // button does not shrink while the spinner shows.
            buttonLabelTextView.visibility = View.INVISIBLE
            spinner.visibility = View.VISIBLE
            // The listener may be null: a tap before setListener still shows the spinner but tells
            // no one.
            listener?.LoadingButtonClicked()
        }
    }

    fun setListener(listener: LoadingButtonListener) {
        this.listener = listener
    }

    fun setLayoutEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * The given drawable is recoloured in place and becomes this view's background.
     */
    fun setButtonColor(color: Int, background: GradientDrawable) {
        background.setColor(color)
        this.background = background
    }

    fun setButtonLabel(label: String) {
        buttonLabelTextView.text = label
    }
}
