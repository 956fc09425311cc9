/*
 * Tests GpayActivity, which reads a gpayAvailabilityRequest or gpayPaymentRequest extra plus a
 * gpayEnvironment flag and answers with a JSON string in its result intent. The switches on
 * WalletStandIn set what the wallet reports, and they are reset after every test so each test
 * starts from the same state. An availability check finishes with result code 1000 without
 * starting anything. A payment request that can be built first starts WalletSheetActivity, whose
 * answer answerSheet feeds back. Payments end with 1001, carrying either a gPayPaymentResponse or
 * a gPayErrorResponse.
 */
package com.norvomex.lib_googlePay.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.WalletConstants
import com.google.android.gms.wallet.WalletSheetActivity
import com.google.android.gms.wallet.WalletStandIn
import com.norvomex.lib_googlePay.models.GpayAvailabilityRequest
import com.norvomex.lib_googlePay.models.GpayPaymentRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpayActivityTest {
    private val cards = GpayAvailabilityRequest(listOf("VISA", "MASTERCARD"), listOf("PAN_ONLY"))
    /**
     * A valid request whose price "12.50" and merchant-7 value are expected back inside the
     * payment token; the tests derive invalid requests from it with copy.
     */
    private val payment = GpayPaymentRequest(
        "12.50", "EUR", "DE", "Shop", "example", "merchant-7", listOf("VISA"), listOf("PAN_ONLY", "CRYPTOGRAM_3DS")
    )

    @After
    fun resetWallet() = WalletStandIn.reset()

    private fun start(vararg extras: Pair<String, java.io.Serializable>): GpayActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GpayActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val activity = Robolectric.buildActivity(GpayActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Runs the wallet sheet that the activity started and hands its answer back, as Android would. */
    private fun answerSheet(activity: GpayActivity) {
        // The activity must have started WalletSheetActivity for result. The sheet is built from
        // that same intent, so it sees the request the activity prepared.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WalletSheetActivity::class.java.name, started.intent.component!!.className)
        val sheet = Robolectric.buildActivity(WalletSheetActivity::class.java, started.intent).setup().get()
        val shadowSheet = shadowOf(sheet)
        // receiveResult calls the activity's onActivityResult with the sheet's result code and
        // result intent.
        shadowOf(activity).receiveResult(started.intent, shadowSheet.resultCode, shadowSheet.resultIntent)
    }

    /**
     * The extra holds JSON as a string, and the !! fails the test when the extra is missing.
     */
    private fun payload(activity: Activity, extra: String): JSONObject =
        JSONObject(shadowOf(activity).resultIntent.getStringExtra(extra)!!)

    private fun allowed(activity: Activity): Boolean =
        payload(activity, "availabilitystatus").getJSONObject("parameters").getBoolean("gpayAllowed")

    @Test
    fun availabilityCheckReportsAReadyWalletInTheTestEnvironment() {
        WalletStandIn.readyToPay = true
        // gpayEnvironment false selects ENVIRONMENT_TEST, as asserted below, while true selects
        // ENVIRONMENT_PRODUCTION.
        val activity = start("gpayAvailabilityRequest" to cards, "gpayEnvironment" to false)
        assertTrue(activity.isFinishing)
        assertEquals(1000, shadowOf(activity).resultCode)
        assertEquals("gPayAvailabilityStatus", payload(activity, "availabilitystatus").getString("eventName"))
        assertTrue(allowed(activity))
        assertEquals(WalletConstants.ENVIRONMENT_TEST, WalletStandIn.lastEnvironment)
    }

    @Test
    fun availabilityIsRefusedByDefaultAndOnAWalletErrorInProduction() {
        // readyToPay is left as reset, so the check reports not allowed.
        assertFalse(allowed(start("gpayAvailabilityRequest" to cards, "gpayEnvironment" to true)))
        assertEquals(WalletConstants.ENVIRONMENT_PRODUCTION, WalletStandIn.lastEnvironment)
        WalletStandIn.readyToPay = true
        // An error status wins over readyToPay = true, and availability is still refused.
        WalletStandIn.readyToPayError = Status(8)
        assertFalse(allowed(start("gpayAvailabilityRequest" to cards, "gpayEnvironment" to true)))
        // the wallet refuses a request without card networks
        assertFalse(allowed(start("gpayAvailabilityRequest" to GpayAvailabilityRequest(), "gpayEnvironment" to true)))
    }

    @Test
    fun withoutARequestExtraNothingRuns() {
        // Only the environment flag is given, so the activity neither finishes nor starts the
        // sheet.
        val activity = start("gpayEnvironment" to true)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun paidSheetReturnsThePaymentDataAndTransactionId() {
        WalletStandIn.pays = true
        val activity = start("gpayPaymentRequest" to payment, "gpayEnvironment" to false)
        answerSheet(activity)
        assertEquals(1001, shadowOf(activity).resultCode)
        val response = payload(activity, "gpayPaymentData")
        assertEquals("gPayPaymentResponse", response.getString("eventName"))
        val parameters = response.getJSONObject("parameters")
        assertTrue(parameters.getString("transactionId").isNotEmpty())
        // paymentData is a JSON string, and the token inside tokenizationData is itself a JSON
        // string, so parsing happens twice before the amount can be read.
        val token = JSONObject(
            JSONObject(parameters.getString("paymentData")).getJSONObject("paymentMethodData")
                .getJSONObject("tokenizationData").getString("token")
        )
        assertEquals("12.50", token.getString("amount"))
        assertEquals("merchant-7", token.getString("gatewayMerchantId"))
        assertTrue(activity.isFinishing)
    }

    /**
     * Checks the result code and event name shared by payment failures, then returns the
     * parameters, where errorCode is a string.
     */
    private fun error(activity: Activity): JSONObject {
        assertEquals(1001, shadowOf(activity).resultCode)
        val response = payload(activity, "gpayPaymentData")
        assertEquals("gPayErrorResponse", response.getString("eventName"))
        return response.getJSONObject("parameters")
    }

    @Test
    fun cancelledSheetAndWalletErrorReturnTheirCodes() {
        val cancelled = start("gpayPaymentRequest" to payment, "gpayEnvironment" to true)
        // With pays left false, the sheet's answer is reported as errorCode "0".
        answerSheet(cancelled)
        assertEquals("0", error(cancelled).getString("errorCode"))

        // The wallet error's status code and message are expected in the response unchanged.
        WalletStandIn.paymentError = Status(409, "Card declined")
        val failed = start("gpayPaymentRequest" to payment, "gpayEnvironment" to true)
        answerSheet(failed)
        assertEquals("409", error(failed).getString("errorCode"))
        assertEquals("Card declined", error(failed).getString("errorMessage"))
    }

    @Test
    fun requestThatCannotBeBuiltOrIsRejectedGivesCode100WithoutASheet() {
        // Both a missing price and a non-numeric price must end without a started sheet and with
        // errorCode "100".
        for (request in listOf(payment.copy(totalPrice = null), payment.copy(totalPrice = "twelve"))) {
            val activity = start("gpayPaymentRequest" to request, "gpayEnvironment" to true)
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            assertEquals("100", error(activity).getString("errorCode"))
        }
    }
}
