/*
 * The screens' callbacks to their flow, one interface per kind of screen, each passing the
 * flowStepId of the screen that acted.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

internal interface CaptureStepActionListener {
    fun onCaptureStepAction(flowStepId: String)
}

internal interface ProgressStepActionListener {
    fun onProgressUpdate(progress: Int, flowStepId: String)
    fun onProgressStepTimerEnd(flowStepId: String)
}

internal interface ResultStepActionListener {
    fun onResultStepConfirmAction(flowStepId: String)
    fun onResultStepDiscardAction(flowStepId: String)
}

internal interface InfoStepActionListener {
    fun onInfoStepConfirmAction(flowStepId: String)
    fun onInfoStepDiscardAction(flowStepId: String)
}
