/*
 * Turns the caller's request models into the JSON objects of the Google Pay API, both built on the
 * same version fields and card payment method. A readiness request carries only the card method; a
 * payment request adds the gateway tokenization, the transaction and the merchant. A missing
 * required field ends in a null result, not a thrown exception.
 */
package com.norvomex.lib_googlePay.util

import android.app.Activity
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.norvomex.lib_googlePay.models.GpayAvailabilityRequest
import com.norvomex.lib_googlePay.models.GpayPaymentRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the Google Pay API (version 2.0) request objects from the caller's requests.
 */
object GpayUtil {

    /**
     * Each call returns a new object, so the two requests never share one.
     */
    private fun baseRequest(): JSONObject = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    /**
     * Each list becomes a JSON array as given; an empty list gives an empty array.
     */
    private fun cardPaymentMethod(networks: List<String>, authMethods: List<String>): JSONObject =
        JSONObject()
            .put("type", "CARD")
            .put(
                "parameters", JSONObject()
                    .put("allowedAuthMethods", JSONArray(authMethods))
                    .put("allowedCardNetworks", JSONArray(networks))
            )

    /**
     * Throwing JSONException lets the callers' catch turn a missing field into a null result.
     */
    private fun required(value: String?, name: String): String =
        value ?: throw JSONException("$name is missing")

    /**
     * IsReadyToPay request for a card with the given networks and authentication methods.
     */
    fun gPayAvailabilityRequest(request: GpayAvailabilityRequest): JSONObject? = try {
        // The readiness request holds exactly one payment method, the card.
        baseRequest().put(
            "allowedPaymentMethods",
            JSONArray().put(cardPaymentMethod(request.allowedCardNetworks, request.allowedAuthMethods))
        )
    } catch (e: JSONException) {
        // The card method alone is built from lists, so nothing here is expected to throw.
        null
    }

    /**
     * PaymentDataRequest for the amount, currency and merchant of the request, tokenized for its
     * gateway; null when a required value is missing.
     */
    fun getPaymentDataRequest(request: GpayPaymentRequest): JSONObject? = try {
        // The card method gains the gateway tokenization; a null gateway or merchant id throws
        // before the outer request is built.
        val cardMethod = cardPaymentMethod(request.allowedCardNetworks, request.allowedAuthMethods)
            .put(
                "tokenizationSpecification", JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put(
                        "parameters", JSONObject()
                            .put("gateway", required(request.gateway, "gateway"))
                            .put("gatewayMerchantId", required(request.gatewayMerchantId, "gatewayMerchantId"))
                    )
            )
        // Country code and merchant name are optional: putting a null value leaves the key out, so
        // a request without them still succeeds. With a price of "12.50" and a currency code but
        // no gateway, the result is null.
        baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardMethod))
            .put(
                "transactionInfo", JSONObject()
                    .put("totalPrice", required(request.totalPrice, "totalPrice"))
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", required(request.currencyCode, "currencyCode"))
                    .put("countryCode", request.countryCode)
            )
            .put("merchantInfo", JSONObject().put("merchantName", request.merchantName))
    } catch (e: JSONException) {
        // Null tells the caller that a required value was missing.
        null
    }

    /**
     * The environment constant chosen by the caller goes straight into the wallet options.
     */
    fun createPaymentsClient(activity: Activity, environment: Int): PaymentsClient =
        Wallet.getPaymentsClient(activity, Wallet.WalletOptions.Builder().setEnvironment(environment).build())
}
