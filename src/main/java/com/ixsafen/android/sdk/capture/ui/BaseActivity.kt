/*
 * Base for the SDK's activities. It adds a lazily built spinner over the content view, which
 * setLoading shows or hides, and ends the activity with a result code.
 */
package com.ixsafen.android.sdk.capture.ui

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.ixsafen.android.sdk.capture.utils.toGone
import com.ixsafen.android.sdk.capture.utils.toVisible

/**
 * The SDK's screens: a loading spinner over the content, and finishing with a result.
 */
internal abstract class BaseActivity : AppCompatActivity() {

    private val loadingView by lazy {
        ProgressBar(this).also {
            // Clickable, so taps on the spinner's area are consumed and do not reach the views
            // beneath it.
            it.isClickable = true
            findViewById<ViewGroup>(android.R.id.content).addView(
                it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
        }
    }

    /**
     * Even setLoading(false) forces the lazy spinner to be built and added, then hides it.
     */
    fun setLoading(loading: Boolean) = if (loading) loadingView.toVisible(false) else loadingView.toGone(false)

    fun finishWithResult(resultCode: Int, data: Intent? = null) {
        // The result is set before finish() so the caller receives it.
        setResult(resultCode, data)
        finish()
    }
}
