// Stand-in for the Google Pay sheet: shows what is asked, then answers as WalletStandIn says
// (cancelled unless a test set it to pay or to fail).
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import org.json.JSONObject
import java.util.UUID

class WalletSheetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = PaymentDataRequest.fromJson(intent.getStringExtra(EXTRA_REQUEST)!!)!!
        setContentView(TextView(this).apply {
            text = "Pay ${request.merchantName} ${request.totalPrice} ${request.currencyCode}"
        })
        val error = WalletStandIn.paymentError
        when {
            error != null -> setResult(AutoResolveHelper.RESULT_ERROR, Intent().putExtra(AutoResolveHelper.EXTRA_STATUS, error))
            WalletStandIn.pays -> setResult(RESULT_OK, paymentData(request).putInto(Intent()))
            else -> setResult(RESULT_CANCELED)
        }
        finish()
    }

    /** A card token for the request's gateway, over the amount asked for. */
    private fun paymentData(request: PaymentDataRequest): PaymentData {
        val token = JSONObject(request.tokenization.toString())
            .put("amount", request.totalPrice).put("currency", request.currencyCode)
        val json = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0).put(
            "paymentMethodData", JSONObject().put("type", "CARD").put(
                "tokenizationData", JSONObject().put("type", "PAYMENT_GATEWAY").put("token", token.toString())
            )
        )
        return PaymentData(json.toString(), UUID.randomUUID().toString())
    }

    companion object {
        private const val EXTRA_REQUEST = "paymentDataRequest"

        internal fun intent(context: Context, requestJson: String): Intent =
            Intent(context, WalletSheetActivity::class.java).putExtra(EXTRA_REQUEST, requestJson)
    }
}
