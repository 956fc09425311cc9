package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A scroll view whose bottom edge fades while more content lies below. */
class ShadowedScrollView(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    init {
        isVerticalFadingEdgeEnabled = true
    }

    /**
     * Zero keeps the top edge unfaded, so only the bottom fades.
     */
    override fun getTopFadingEdgeStrength() = 0f
}
