// Stand-in for Google Pay's wallet API (a billing service, not served here): the classes this
// project calls, with their real names. It reads back the request JSON and answers "not ready" and
// "not paid" unless a test sets WalletStandIn.
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient(activity, options.environment)
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}

/** The stand-in's switches, for tests only: a new wallet is not ready and does not pay. */
object WalletStandIn {
    @JvmField var readyToPay = false
    @JvmField var readyToPayError: com.google.android.gms.common.api.Status? = null
    @JvmField var pays = false
    @JvmField var paymentError: com.google.android.gms.common.api.Status? = null
    /** The environment of the last client made, to see which one the caller chose. */
    @JvmField var lastEnvironment: Int? = null

    fun reset() {
        readyToPay = false; readyToPayError = null; pays = false; paymentError = null; lastEnvironment = null
    }
}
