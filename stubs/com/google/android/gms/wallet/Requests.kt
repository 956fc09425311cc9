// Stand-in for Google Pay's request classes: fromJson reads the Google Pay API version 2 JSON and
// returns null where the wallet would reject it.
package com.google.android.gms.wallet

import org.json.JSONException
import org.json.JSONObject

class IsReadyToPayRequest private constructor(val json: JSONObject) {
    companion object {
        /**
         * A string that is not valid JSON, or fails the checks in parse, gives null in this stub,
         * unlike the Google Pay library, whose fromJson wraps any string and leaves rejection to
         * the wallet's task.
         */
        @JvmStatic
        fun fromJson(json: String): IsReadyToPayRequest? = parse(json)?.let(::IsReadyToPayRequest)
    }
}

class PaymentDataRequest private constructor(val json: JSONObject) {
    val totalPrice: String get() = json.getJSONObject("transactionInfo").getString("totalPrice")
    val currencyCode: String get() = json.getJSONObject("transactionInfo").getString("currencyCode")
    val merchantName: String get() = json.optJSONObject("merchantInfo")?.optString("merchantName").orEmpty()
    val tokenization: JSONObject
        get() = json.getJSONArray("allowedPaymentMethods").getJSONObject(0)
            .getJSONObject("tokenizationSpecification").getJSONObject("parameters")

    companion object {
        @JvmStatic
        fun fromJson(json: String): PaymentDataRequest? = parse(json)?.takeIf {
            val info = it.optJSONObject("transactionInfo") ?: return@takeIf false
            // A numeric totalPrice is always required here, while the Google Pay API lets it be
            // left out when totalPriceStatus is NOT_CURRENTLY_KNOWN.
            info.optString("totalPrice").toBigDecimalOrNull() != null && info.optString("currencyCode").length == 3 &&
                it.getJSONArray("allowedPaymentMethods").getJSONObject(0).has("tokenizationSpecification")
        }?.let(::PaymentDataRequest)
    }
}

/** The common part: version 2 with at least one card method naming its networks and auth methods. */
private fun parse(json: String): JSONObject? = try {
    JSONObject(json).takeIf { request ->
        val methods = request.optJSONArray("allowedPaymentMethods")
        request.optInt("apiVersion") == 2 && methods != null && methods.length() > 0 &&
            (0 until methods.length()).all { i ->
                val method = methods.getJSONObject(i)
                val parameters = method.getJSONObject("parameters")
                method.getString("type") == "CARD" &&
                    parameters.getJSONArray("allowedCardNetworks").length() > 0 &&
                    parameters.getJSONArray("allowedAuthMethods").length() > 0
            }
    }
} catch (e: JSONException) {
    null
}
