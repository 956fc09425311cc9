/*
 * Keeps the attached activity and the open dialog. attach must come before show, and release
 * closes the dialog and drops both references.
 */
package com.ixsafen.android.sdk.capture.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixsafen.android.sdk.capture.R

/**
 * One error dialog at a time for the activity it is attached to; its button closes it and then
 * tells the listener.
 */
internal class ErrorDialogFeature {

    fun interface Listener {
        fun onDialogClosed()
    }

    private var activity: Activity? = null
    private var dialog: AlertDialog? = null

    fun attach(activity: Activity) {
        this.activity = activity
    }

    /**
     * Called when the activity goes away, so that neither the dialog nor the activity is held
     * after it.
     */
    fun release() {
        dialog?.dismiss()
        dialog = null
        activity = null
    }

    fun show(titleResId: Int, messageText: String?, listener: Listener?) =
        show(titleResId, messageText, R.string.ixsafen_ok, listener)

    fun show(titleResId: Int, messageText: String?, buttonTextResId: Int, listener: Listener?) {
        // Before attach or after release, show does nothing and the listener is never called.
        val activity = activity ?: return
        // Closes any earlier dialog so that only one shows; the earlier listener is not called.
        dialog?.dismiss()
        // Not cancelable, so back presses and outside taps cannot close it; only the button, which
        // calls the listener, ends it.
        dialog = AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(messageText)
            .setCancelable(false)
            .setPositiveButton(buttonTextResId) { _, _ -> listener?.onDialogClosed() }
            .show()
    }
}
