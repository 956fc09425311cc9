// Stand-in for Google Pay's PaymentsClient: readiness comes from WalletStandIn, and a payment
// needs the wallet sheet (WalletSheetActivity), which AutoResolveHelper starts.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor(private val activity: Activity, val environment: Int) {

    init {
        WalletStandIn.lastEnvironment = environment
    }

    /**
     * Ignores the request; Google Pay judges readiness by its payment methods.
     */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> =
        WalletStandIn.readyToPayError?.let { Tasks.forException(ApiException(it)) }
            ?: Tasks.forResult(WalletStandIn.readyToPay)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        Tasks.forException(SheetRequired(WalletSheetActivity.intent(activity, request.json.toString())))

    /** The payment waits for the user's answer in the wallet sheet. */
    internal class SheetRequired(val sheet: Intent) :
        ApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Choose a payment method"))
}
