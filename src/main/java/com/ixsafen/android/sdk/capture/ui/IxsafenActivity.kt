/*
 * Host activity that walks config.flowSteps by index. A document step starts the capture activity
 * directly, or first shows DocumentSelectionFragment, whose fragment result starts it. FINAL, or
 * running past the end, returns the captures with RESULT_OK, and any other step is skipped.
 * onActivityResult stores the captures and either shows the NFC fragment, whose result advances
 * the flow, or moves straight on. Errors and cancels end the activity with codes that
 * IxsafenClient.handleActivityResult reads.
 */
package com.ixsafen.android.sdk.capture.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.FlowFinderImpl
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.LivenessFlowStartActivity
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessResponse
import com.ixsafen.android.sdk.capture.ui.camera.util.IntentHelper
import com.ixsafen.android.sdk.capture.ui.documentselection.DocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.nfc.NfcHostFragment
import com.ixsafen.android.sdk.capture.ui.nfc.NfcSelectScreen
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.ui.options.stepbuilder.DocumentCaptureStep
import com.ixsafen.android.sdk.capture.upload.Captures

/**
 * The SDK's host screen: runs the config's steps in order. A document step captures its type (the
 * user chooses one first when the step has none); a passport or identity card then gets the NFC
 * step; FINAL hands the captures back.
 */
internal class IxsafenActivity : AppCompatActivity() {

    /**
     * Lazy, so the intent is read on first use rather than at construction.
     */
    private val config: IxsafenConfig by lazy { IntentHelper.getIxsafenConfig(intent) }
    /**
     * These fields live only in memory: after recreation with saved state they hold their initial
     * values again, and runStep is not called.
     */
    private var stepIndex = 0
    private var documentType: DocumentType? = null
    private var captures = Captures(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners are registered on every create, including recreation, so results delivered
        // after a restore still reach this activity.
        supportFragmentManager.setFragmentResultListener(DOCUMENT_SELECTION_RESULT, this) { _, result ->
            startCapture(DocumentSelectionFragment.getResult(result))
        }
        supportFragmentManager.setFragmentResultListener(NfcHostFragment.RESULT_KEY, this) { _, _ -> nextStep() }
        // Only a fresh start runs the first step; on recreation the fragment manager restores any
        // fragment already shown.
        if (savedInstanceState == null) runStep()
    }

    private fun runStep() {
        // getOrNull turns an index past the end into null, which finishes like FINAL. Example:
        // with steps [document, FINAL], index 0 captures and index 1 finishes; with [document]
        // alone, index 1 yields null and also finishes.
        when (val step: FlowStep? = config.flowSteps.getOrNull(stepIndex)) {
            is DocumentCaptureStep -> step.documentType?.let(::startCapture)
                ?: show(DocumentSelectionFragment.createInstance(DOCUMENT_SELECTION_RESULT, emptyList()))
            FlowStep.FINAL, null -> finishWith(RESULT_OK, Intent().putExtra(KEY_CAPTURES, captures))
            else -> nextStep()
        }
    }

    private fun nextStep() {
        // Increments before running, so each call moves exactly one step; skipped steps recurse
        // until a handled step or the end.
        stepIndex++
        runStep()
    }

    private fun show(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()

    private fun startCapture(type: DocumentType) {
        // Kept so that onDocumentCaptured can label the captures and choose the NFC step when the
        // result returns.
        documentType = type
        startActivityForResult(
            LivenessFlowStartActivity.createDocumentIntent(this, config, CaptureStepDataBundle(type)), REQUEST_DOCUMENT_CAPTURE
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored here.
        if (requestCode != REQUEST_DOCUMENT_CAPTURE) return
        // Any code not listed, including RESULT_CANCELED, ends the whole flow as a cancel, which
        // the client reports as a user exit.
        when (resultCode) {
            Activity.RESULT_OK -> onDocumentCaptured(
                data!!.getParcelableExtra(FlowFinderImpl.KEY_DOCUMENT_LIVENESS_RESPONSE)!!
            )
            // An absent message becomes an empty error string rather than null.
            RESULT_INVALID_CERTIFICATE -> finishWithError(data?.getStringExtra("INVALID_CERTIFICATE_MESSAGE").orEmpty())
            RESULT_TOKEN_EXPIRED -> finishWithError("The SDK token has expired")
            else -> finishWith(Activity.RESULT_CANCELED, null)
        }
    }

    private fun onDocumentCaptured(response: DocumentLivenessResponse) {
        val type = documentType
        // Replaces any earlier captures, so with two document steps only the last one is returned.
        captures = Captures(
            Captures.Document(
                response.frontSide?.let(Captures::DocumentSide), response.backSide?.let(Captures::DocumentSide), type
            )
        )
        // Only these two types go through NFC; the NfcHostFragment result then calls nextStep.
        if (type == DocumentType.PASSPORT || type == DocumentType.NATIONAL_IDENTITY_CARD) {
            show(NfcHostFragment.newInstance(NfcSelectScreen(type)))
        } else {
            nextStep()
        }
    }

    private fun finishWithError(message: String) =
        finishWith(RESULT_ERROR, Intent().putExtra(KEY_ERROR, IxsafenException(message)))

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    companion object {
        const val KEY_CAPTURES = "ixsafen_captures"
        const val KEY_ERROR = "ixsafen_error"
        /**
         * RESULT_FIRST_USER is the first code free for app use, so it cannot clash with RESULT_OK
         * or RESULT_CANCELED.
         */
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER
        const val RESULT_INVALID_CERTIFICATE = 445
        const val RESULT_TOKEN_EXPIRED = 446
        /**
         * The only request code this activity starts; onActivityResult ignores all others.
         */
        private const val REQUEST_DOCUMENT_CAPTURE = 1
        /**
         * Request key shared by DocumentSelectionFragment.createInstance and the listener in
         * onCreate; both must match for the choice to arrive.
         */
        private const val DOCUMENT_SELECTION_RESULT = "document_selection"

        /**
         * IxsafenClient starts the flow with this intent; the config travels inside it through
         * IntentHelper.
         */
        fun createIntent(context: Context, config: IxsafenConfig): Intent =
            IntentHelper.putIxsafenConfig(Intent(context, IxsafenActivity::class.java), config)
    }
}
