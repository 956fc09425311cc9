/*
 * Carries the SDK config and the capture step data between screens as serializable intent extras,
 * each under its own private key. Each getter expects an intent filled by the matching put call: a
 * missing extra fails the cast to the non-null type.
 */
package com.ixsafen.android.sdk.capture.ui.camera.util

import android.content.Intent
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle

internal object IntentHelper {
    private const val KEY_CONFIG = "ixsafen_config"
    private const val KEY_CAPTURE_STEP_DATA = "capture_step_data"

    fun putIxsafenConfig(intent: Intent, config: IxsafenConfig): Intent = intent.putExtra(KEY_CONFIG, config)

    fun getIxsafenConfig(intent: Intent): IxsafenConfig = intent.getSerializableExtra(KEY_CONFIG) as IxsafenConfig

    fun putCaptureStepDataBundle(intent: Intent, bundle: CaptureStepDataBundle): Intent =
        intent.putExtra(KEY_CAPTURE_STEP_DATA, bundle)

    fun getCaptureStepDataBundle(intent: Intent): CaptureStepDataBundle =
        intent.getSerializableExtra(KEY_CAPTURE_STEP_DATA) as CaptureStepDataBundle
}
