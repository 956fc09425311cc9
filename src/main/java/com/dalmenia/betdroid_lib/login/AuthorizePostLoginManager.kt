/*
 * Acts once on the extras that a login leaves on the host activity's intent, removing each extra
 * as it reads it. run() checks in a fixed order, and the first match ends it: an error, then an
 * info message, then a post-login launch intent. When none of these is present, it goes on to the
 * first-deposit page, the verification reminder and a pending deposit link. The shared state is
 * the activity's intent, so a later run() sees only the extras this one left.
 */
package com.dalmenia.betdroid_lib.login

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.brandconfig.AppUrls
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_DEPOSIT_DEEPLINK
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_ERROR_ID
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_ERROR_MESSAGE
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_FIRST_TIME_LOGIN
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_INFO_MESSAGE
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_KYC_BUNDLE
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_KYC_DAYS_LEFT
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_POSTLOGIN_LAUNCH_INTENT
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_STATUS_ID
import com.dalmenia.betdroid_lib.login.LoginConstants.AuthorizeIntentType.Companion.EXTRA_TITLE_MESSAGE
import com.dalmenia.betdroid_lib.ui.activity.CommonWebViewActivity
import com.dalmenia.betdroid_lib.util.UiHelper

/**
 * After a login, acts on what Authorize left on the activity's intent, and takes it off: an error
 * goes to the listeners and a dialog; an info message to a dialog; otherwise the post-login page,
 * the first-deposit page of a first login, the verification reminder and a pending deposit link.
 */
class AuthorizePostLoginManager(private val activity: FragmentActivity) {
    /**
     * Listeners collect across calls and are only ever added. On an error, each one hears of the
     * failure in the order it was added.
     */
    private val listeners = mutableListOf<Authorize.LoginProcedureListener>()

    /**
     * Adds every listener of the list; adding the same one twice makes it hear each failure twice.
     */
    fun addLoginProcedureListener(listeners: List<Authorize.LoginProcedureListener>) {
        this.listeners += listeners
    }

    /**
     * Reads the value first and then removes the key, so each extra is acted on at most once. A
     * missing key or a missing bundle gives null.
     */
    private fun take(key: String): Any? = activity.intent.extras?.get(key).also { activity.intent.removeExtra(key) }

    fun run() {
        // Error, status and error id are all taken before the check, so they leave the intent
        // whichever branch runs. A missing status or id becomes 0.
        val error = take(EXTRA_ERROR_MESSAGE) as String?
        val status = take(EXTRA_STATUS_ID) as Int? ?: 0
        val errorId = take(EXTRA_ERROR_ID) as Int? ?: 0
        // The error ends the run, so any info, launch intent, first-login, KYC or deep-link extras
        // stay on the intent.
        if (error != null) {
            listeners.forEach { it.onFailedToLogin(status, errorId) }
            UiHelper.createDialog(activity, error, null).show()
            return
        }
        // Title is taken even when there is no info, which clears a title left on its own.
        val info = take(EXTRA_INFO_MESSAGE) as String?
        val title = take(EXTRA_TITLE_MESSAGE) as String?
        if (info != null) {
            UiHelper.createDialog(activity, info, title).show()
            return
        }
        (take(EXTRA_POSTLOGIN_LAUNCH_INTENT) as Intent?)?.let { return activity.startActivity(it) }
        // Reached only when there was no launch intent; otherwise this extra and the later ones
        // stay on the intent. "== true" passes only a Boolean true, so a missing value counts as
        // false. This page and the deep-link page below can both open, in that order.
        if (take(EXTRA_FIRST_TIME_LOGIN) == true) openPage(AppUrls.cashier().deposit)
        (take(EXTRA_KYC_BUNDLE) as Bundle?)?.let {
            // getInt gives 0 when the bundle lacks the key.
            val days = it.getInt(EXTRA_KYC_DAYS_LEFT)
            // Days serves as both the plural quantity and the format argument; 3 picks the plural
            // form and fills in 3.
            UiHelper.createDialog(activity, activity.resources.getQuantityString(R.plurals.kyc_days_left, days, days), null).show()
        }
        (take(EXTRA_DEPOSIT_DEEPLINK) as String?)?.let { openPage(AppUrls.cashier().deposit + "?deeplink=" + it) }
    }

    /**
     * Every page opens in the generic web screen through its URL extra.
     */
    private fun openPage(url: String) = activity.startActivity(
        Intent(activity, CommonWebViewActivity::class.java).putExtra(CommonWebViewActivity.EXTRA_URL, url)
    )
}
