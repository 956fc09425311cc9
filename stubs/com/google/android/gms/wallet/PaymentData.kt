// Stand-in for Google Pay's PaymentData: the JSON the wallet sheet answers with.
package com.google.android.gms.wallet

import android.content.Intent

class PaymentData internal constructor(private val json: String, val googleTransactionId: String) {

    fun toJson(): String = json

    internal fun putInto(intent: Intent): Intent =
        intent.putExtra(EXTRA_JSON, json).putExtra(EXTRA_TRANSACTION_ID, googleTransactionId)

    companion object {
        private const val EXTRA_JSON = "com.google.android.gms.wallet.PaymentData.json"
        private const val EXTRA_TRANSACTION_ID = "com.google.android.gms.wallet.PaymentData.transactionId"

        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? {
            val json = intent.getStringExtra(EXTRA_JSON) ?: return null
            return PaymentData(json, intent.getStringExtra(EXTRA_TRANSACTION_ID).orEmpty())
        }
    }
}
