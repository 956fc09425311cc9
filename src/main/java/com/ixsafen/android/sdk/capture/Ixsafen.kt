/*
 * Public entry point of the capture SDK. Callers take an Ixsafen from
 * IxsafenFactory.create(context).client and start IxsafenActivity with a config through it. They
 * then pass the activity result to handleActivityResult, which reads the extras the activity set
 * and calls exactly one listener method.
 */
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.IxsafenActivity
import com.ixsafen.android.sdk.capture.upload.Captures

/**
 * The SDK's client: starts the flow of a config and reads its result back.
 */
interface Ixsafen {
    fun startActivityForResult(activity: Activity, requestCode: Int, ixsafenConfig: IxsafenConfig)

    fun handleActivityResult(resultCode: Int, intent: Intent?, callback: IxsafenResultListener)

    interface IxsafenResultListener {
        fun userCompleted(captures: Captures)
        fun userExited(exitCode: ExitCode)
        fun onError(error: IxsafenException)
    }
}

/**
 * Each create() call builds a new factory with its own client; the context argument is not used.
 */
class IxsafenFactory private constructor() {
    val client: Ixsafen = IxsafenClient()

    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun create(context: Context) = IxsafenFactory()
    }
}

private class IxsafenClient : Ixsafen {

    override fun startActivityForResult(activity: Activity, requestCode: Int, ixsafenConfig: IxsafenConfig) =
        activity.startActivityForResult(IxsafenActivity.createIntent(activity, ixsafenConfig), requestCode)

    override fun handleActivityResult(resultCode: Int, intent: Intent?, callback: Ixsafen.IxsafenResultListener) {
        // as? yields null for a missing intent, a missing extra or a wrong type, and the when
        // below then falls through to an exit.
        val captures = intent?.getSerializableExtra(IxsafenActivity.KEY_CAPTURES) as? Captures
        val error = intent?.getSerializableExtra(IxsafenActivity.KEY_ERROR) as? IxsafenException
        // Example: RESULT_OK with captures gives userCompleted, and RESULT_ERROR with an exception
        // gives onError. RESULT_CANCELED, or RESULT_OK without captures, gives
        // userExited(USER_LEFT_ACTIVITY).
        when {
            resultCode == Activity.RESULT_OK && captures != null -> callback.userCompleted(captures)
            resultCode == IxsafenActivity.RESULT_ERROR && error != null -> callback.onError(error)
            else -> callback.userExited(ExitCode.USER_LEFT_ACTIVITY)
        }
    }
}
