/*
 * Runs one Google Pay operation per launch, then returns its outcome to the caller as a JSON
 * string in the result Intent and finishes. onCreate reads either an availability request or a
 * payment request from the launching Intent. It builds the shared payments client from the
 * environment flag, then hands off to checkGpayAvailability or requestPayment. Availability
 * answers arrive through an asynchronous Task listener. Payment answers arrive through
 * onActivityResult after the Google Pay sheet closes. Each path ends in one of three reply
 * builders, and each builder sets the result and finishes.
 */
package com.norvomex.lib_googlePay.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.WalletConstants
import com.norvomex.lib_googlePay.models.GpayAvailabilityRequest
import com.norvomex.lib_googlePay.models.GpayPaymentRequest
import com.norvomex.lib_googlePay.util.GpayUtil
import org.json.JSONObject

/**
 * Activity to handle gpay availability check or payment
 * 1. Check Gpay availability -> To check if gpay can be used as a payment method
 * 2. Request payment -> To load payment data through gpay
 * */
class GpayActivity : Activity() {
    private lateinit var paymentsClient: PaymentsClient
    /**
     * Request code given to AutoResolveHelper. onActivityResult reacts only to results carrying
     * this value.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    /**
     * Used as the result code, not as a request code, for availability replies. Payment replies,
     * success or error, use 1001, so the caller tells them apart first by result code and then by
     * eventName.
     */
    private val GPAY_AVAILABILITY_REQUEST_CODE = 1000
    private val GPAY_INITIATE_PAYMENT_REQUEST_CODE = 1001

    /**
     * Check availability of gpay
     */
    private fun checkGpayAvailability(gpayAvailabilityRequest: GpayAvailabilityRequest) {
        // A null from GpayUtil or from IsReadyToPayRequest.fromJson is answered as unavailable, so
        // the caller gets a reply on those paths instead of waiting.
        GpayUtil.gPayAvailabilityRequest(gpayAvailabilityRequest)?.let { request ->
            // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
            // OnCompleteListener to be triggered when the result of the call is known.
            IsReadyToPayRequest.fromJson(request.toString())?.let {
                paymentsClient.isReadyToPay(it)
                    .addOnCompleteListener { task ->
                        try {
                            // getResult rethrows a failed task's cause when it is an ApiException,
                            // and the catch turns that into an unavailable reply.
                            val taskResult = task.getResult(ApiException::class.java)
                            taskResult?.let {
                                sendGpayAvailabilityStatus(taskResult)
                            }
                        } catch (exception: ApiException) {
                            // Process error
                            sendGpayAvailabilityStatus(false)
                        }
                    }
            } ?: sendGpayAvailabilityStatus(false)
        } ?: sendGpayAvailabilityStatus(false)

    }

    /**
     * Error code 100 marks a request that could not be built, 0 marks a user cancellation, and any
     * other value is the Google Pay status code.
     */
    private fun handleError(
        statusCode: Int,
        message: String?
    ) {
        val intent = Intent()
        val gpayResponse = JSONObject()
        gpayResponse.put("eventName", "gPayErrorResponse")
        val parameters = JSONObject()
        parameters.put("errorCode", statusCode.toString())
        parameters.put("errorMessage", message)
        gpayResponse.put("parameters", parameters)
        intent.putExtra("gpayPaymentData", gpayResponse.toString())
        setResult(GPAY_INITIATE_PAYMENT_REQUEST_CODE, intent)
        finish()
    }

    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val intent = Intent()
        val gpayResponse = JSONObject()
        gpayResponse.put("eventName", "gPayPaymentResponse")
        val parameters = JSONObject()
        // toJson yields a String, so paymentData is stored as an escaped JSON string inside
        // parameters rather than as a nested object, and the caller has to parse it a second time.
        parameters.put("paymentData", paymentData.toJson())
        parameters.put("transactionId", paymentData.googleTransactionId)
        gpayResponse.put("parameters", parameters)
        intent.putExtra("gpayPaymentData", gpayResponse.toString())
        setResult(GPAY_INITIATE_PAYMENT_REQUEST_CODE, intent)
        finish()
    }

    private fun requestPayment(gpayPaymentRequest: GpayPaymentRequest) {
        GpayUtil.getPaymentDataRequest(gpayPaymentRequest)?.let {
            PaymentDataRequest.fromJson(
                it.toString()
            )?.let { paymentDataRequest ->
                AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(paymentDataRequest),
                    this, LOAD_PAYMENT_DATA_REQUEST_CODE
                )
            } ?: handleError(100, "Gpay Technical error")

        } ?: handleError(100, "Gpay Technical error")

    }

    private fun sendGpayAvailabilityStatus(isAvailable: Boolean) {
        // Built by concatenation, so the Boolean prints bare, for example "gpayAllowed": followed
        // by a newline and true, which is valid JSON because no quotes are needed.
        val data = "{\n" +
                "    \"eventName\": \"gPayAvailabilityStatus\",\n" +
                "    \"parameters\": {\n" +
                "      \"gpayAllowed\": \n" +
                isAvailable +
                "    }\n" +
                "  }"
        val intent = Intent()
        intent.putExtra("availabilitystatus", data)
        setResult(GPAY_AVAILABILITY_REQUEST_CODE, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    // On RESULT_OK the PaymentData travels inside the returned Intent. On
                    // RESULT_ERROR the Intent carries a Status, which AutoResolveHelper extracts
                    // for its code and message.
                    Activity.RESULT_OK ->
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let(::handlePaymentSuccess)
                        }

                    Activity.RESULT_CANCELED -> {
                        // The user cancelled without selecting a payment method.
                        handleError(0, "Gpay payment cancelled")
                    }

                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode, it.statusMessage)
                        }
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The availability request wins when both extras are present. With neither, the activity
        // does nothing and sets no result.
        if (intent?.extras != null && (intent?.getSerializableExtra("gpayAvailabilityRequest") != null)) {
            val gpayAvailabilityRequest =
                intent?.getSerializableExtra("gpayAvailabilityRequest") as GpayAvailabilityRequest
            // true selects ENVIRONMENT_PRODUCTION and false selects ENVIRONMENT_TEST. The client
            // must be built here, before the check or payment call, because paymentsClient is
            // lateinit and both paths read it.
            val environment = intent?.getSerializableExtra("gpayEnvironment") as Boolean
            getGpayPaymentClient(environment)
            //check availability
            checkGpayAvailability(gpayAvailabilityRequest)
        } else if (intent?.extras != null && (intent?.getSerializableExtra("gpayPaymentRequest") != null)) {
            val gpayPaymentRequest =
                intent?.getSerializableExtra("gpayPaymentRequest") as GpayPaymentRequest
            val environment = intent?.getSerializableExtra("gpayEnvironment") as Boolean
            getGpayPaymentClient(environment)
            //Request payments
            requestPayment(gpayPaymentRequest)
        }
    }

    /**
     * Prepare payments client using given environment flag
     */
    private fun getGpayPaymentClient(isProductionEnvironment: Boolean) {
        paymentsClient = GpayUtil.createPaymentsClient(
            this,
            if (isProductionEnvironment) WalletConstants.ENVIRONMENT_PRODUCTION else WalletConstants.ENVIRONMENT_TEST
        )
    }
}
