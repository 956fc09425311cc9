package com.norvomex.lib_ixsafen.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.ui.options.stepbuilder.DocumentCaptureStepBuilder
import com.ixsafen.android.sdk.capture.upload.Captures

class IxsaFenActivity : AppCompatActivity() {
    /**
     * Stays null until initializeIxsaFen runs or the activity is recreated, so onActivityResult's
     * non-null assertion depends on that having happened.
     */
    private var client: Ixsafen? = null
    var documentType: String? = null
    lateinit var sdkToken: String

    private fun initializeIxsaFen(document: String) {
        client = IxsafenFactory.create(this).client
        //generic
        //passport
        //driving_licence
        //national_identity_card
        //visa
        //residentPermit
        lateinit var flowStepsWithOptions: Array<FlowStep>
        // Only these six strings are handled. Any other value finishes the activity as an error
        // does, so the caller sees a cancelled result.
        when (document) {
            "passport" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forPassport().build(), FlowStep.FINAL
                )
            }
            "generic" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forGenericDocument().build(), FlowStep.FINAL
                )
            }
            "driving_licence" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forDrivingLicence().build(), FlowStep.FINAL
                )
            }
            "residentPermit" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forResidencePermit().build(), FlowStep.FINAL
                )
            }
            "national_identity_card" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forNationalIdentity().build(), FlowStep.FINAL
                )
            }
            "visa" -> {
                flowStepsWithOptions = arrayOf(
                    DocumentCaptureStepBuilder.forVisa().build(), FlowStep.FINAL
                )
            }
            else -> {
                finish()
                return
            }
        }

        // Every flow is a single document capture step followed by FINAL.
        startFlow(flowStepsWithOptions)
    }

    private fun startCheck(captures: Captures) {
        // Return the captured document details to the caller
        val result = Intent()
        // The whole Captures object is passed as well as the separate ids, so the caller can use
        // either one.
        result.putExtra("KYC_DATA", captures)
        result.putExtra("Front_id", captures.document?.front?.id)
        result.putExtra("Back_id", captures.document?.back?.id)
        // If there is no document, the null type becomes the string "null".
        result.putExtra("Doc_Type", (captures.document?.type).toString())
        // 1231 is the result code the caller receives; it is the same number as the Ixsafen request
        // code.
        setResult(1231, result)
        finish()

    }

    private fun startFlow(flowSteps: Array<FlowStep>) {
        // Launch the Ixsafen SDK with the SDK token and the custom flow steps
        val config = IxsafenConfig.builder(this)
            .withSDKToken(sdkToken)
            .withCustomFlow(flowSteps)
            .build()

        // Does nothing while the client is null.
        client?.startActivityForResult(this, 1231, config)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to Ixsafen regardless of request code. It throws if the client was
        // never created, for example when no document was given.
        client!!.handleActivityResult(resultCode, data, object : Ixsafen.IxsafenResultListener {
            override fun userCompleted(captures: Captures) {
                startCheck(captures)
            }

            override fun userExited(exitCode: ExitCode) {
                // Exit and error both finish without calling setResult, so the caller sees a
                // cancelled result with no data.
                finish()
            }

            override fun onError(error: IxsafenException) {
                error.printStackTrace()
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.extras != null) {
            // A missing token becomes the string "null" rather than null, so sdkToken is always
            // assigned when extras exist.
            sdkToken = intent.extras?.getString("sdkToken").toString()
            documentType = intent.extras!!.getString("document")
        }
        // Without a document type the activity stays open and does nothing. A recreated activity
        // only makes the client again, because the flow it started is still running.
        if (savedInstanceState == null) documentType?.let { initializeIxsaFen(it) }
        else client = IxsafenFactory.create(this).client
    }
}
