/*
 * Sends the app's analytics and tag-manager events to AnalyticsService and keeps the
 * install-attribution registration payload. Every Tracker event passes through send(), which
 * flattens its parameters to strings.
 */
package com.dalmenia.betdroid_lib.tracking

import android.content.Context
import com.dalmenia.analytics.AnalyticsService
import com.dalmenia.betdroid_lib.login.LoginResponse
import com.dalmenia.betdroid_lib.pos.KYCData

/** The app's analytics events; they all go to the analytics service. */
object Tracker {
    /**
     * Each value becomes its toString(), so a null parameter is sent as the string "null". If a
     * key repeats, associate keeps the last value.
     */
    private fun send(name: String, vararg parameters: Pair<String, Any?>) =
        AnalyticsService.send(name, parameters.associate { it.first to it.second.toString() })

    @JvmStatic fun handleLoginComplete(context: Context, accountId: Int) = send("login_complete", "accountId" to accountId)
    /**
     * Without KYC data, kycStatus is sent as "null".
     */
    @JvmStatic fun handleLoginCompleteResponse(response: LoginResponse, kycData: KYCData?) =
        send("login_response", "accountId" to response.accountId, "kycStatus" to kycData?.verificationStatus)
    @JvmStatic fun handleSuccessfullRegistration(accountId: Int) = send("registration", "accountId" to accountId)
    /**
     * A null response, or one without an error, sends errorCode "null".
     */
    @JvmStatic fun handleLoginError(response: LoginResponse?) = send("login_error", "errorCode" to response?.responseError?.errorCode)
    @JvmStatic fun handleLoginBPOSException(e: Exception) = send("login_pos_exception", "error" to e.message)
    @JvmStatic fun handleLoginHttpConnectionException(e: Exception) = send("login_connection_error", "error" to e.message)
    @JvmStatic fun handleLoginException(e: Exception) = send("login_exception", "error" to e.message)
    @JvmStatic fun handleLoginWorkflow(response: LoginResponse) = send("login_workflow", "workflowType" to response.workflowType)
    /**
     * The Boolean is sent as "true" or "false".
     */
    @JvmStatic fun handleLoggedInStateChange(loggedIn: Boolean) = send("logged_in_state", "loggedIn" to loggedIn)
    @JvmStatic fun handleMyBonusHistoryWebActivityStart() = send("page_my_bonus_history")
    @JvmStatic fun handleMyBonusesWebActivityStart() = send("page_my_bonuses")
    @JvmStatic fun handlePaymentHistoryPage(context: Context) = send("page_payment_history")
    @JvmStatic fun handleTransactionHistoryPage(context: Context) = send("page_transaction_history")
    @JvmStatic fun handleAccountInfoActivityStart(context: Context?) = send("page_account_info")
    @JvmStatic fun handleDepositLimitsPage(context: Context?) = send("page_deposit_limits")
    @JvmStatic fun handleSelfExclusionPage(context: Context?) = send("page_self_exclusion")
}

/** The install-attribution tracker: the registration payload it keeps until the first login. */
object WrapperAppsFlyerTracker {
    /**
     * Only this object can set the payload; the code shown here only clears it.
     */
    @JvmStatic
    var registrationPayload: Map<String, String>? = null
        private set

    @JvmStatic
    fun clearRegistrationPayload() {
        registrationPayload = null
    }
}

/** Tag-manager events of the app's screens. */
class GTMTracker private constructor() {
    /**
     * The constant's name becomes the event name, so RateTheAppSubmit is sent as
     * "gtm.RateTheAppSubmit".
     */
    enum class RateTheApp { RateTheAppSubmit, RateTheAppClose, RateTheAppFbClose }

    fun onRateTheAppEvent(event: RateTheApp) = AnalyticsService.send("gtm." + event.name)

    companion object {
        private val instance = GTMTracker()

        // Every call returns the same instance.
        @JvmStatic
        fun getInstance(context: Context?) = instance
    }
}
