/*
 * Opens pages of the brand's website in a WebView. CommonWebViewActivity sets up the view and
 * loads whatever pageUrl() returns. Each subclass overrides pageUrl() to build its own URL from
 * the intent's extras. The static starters fill in the extras the activities read.
 */
package com.dalmenia.betdroid_lib.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dalmenia.betdroid_lib.brandconfig.AppUrls

/** A page of the brand's website, given by its URL extra. */
open class CommonWebViewActivity : AppCompatActivity() {

    /**
     * Subclasses build their URL here. A null result leaves the WebView empty.
     */
    protected open fun pageUrl(): String? = intent.getStringExtra(EXTRA_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links load inside this WebView instead of in another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // The action bar is hidden only when the extra is true.
        if (intent.getBooleanExtra(EXTRA_HIDE_NAVIGATION, false)) supportActionBar?.hide()
        // Loaded after setContentView, so the page shows in the view already on screen.
        pageUrl()?.let(webView::loadUrl)
    }

    companion object {
        /**
         * Key under which the page URL is passed, shared by the starters and pageUrl().
         */
        const val EXTRA_URL = "intent.extra.transferred.url"
        const val EXTRA_HIDE_NAVIGATION = "hide_navigation_in_header_tag"

        @JvmStatic
        fun openRegulationWeb(context: Context) =
            context.startActivity(Intent(context, CommonWebViewActivity::class.java).putExtra(EXTRA_URL, AppUrls.portal().regulation))
    }
}

/** The portal page of a workflow that a login left pending. */
class WorkflowWebViewActivity : CommonWebViewActivity() {
    /**
     * The extras are read under literal keys. A missing workflowType becomes "0".
     */
    override fun pageUrl(): String = Uri.parse(AppUrls.portal().workflow).buildUpon()
        .appendQueryParameter("workflowType", intent.getIntExtra("workflowType", 0).toString())
        .appendQueryParameter("username", intent.getStringExtra("username"))
        .appendQueryParameter("sessionToken", intent.getStringExtra("sessionToken"))
        .appendQueryParameter("userToken", intent.getStringExtra("userToken"))
        .build().toString()
}

/** The cashier's deposit page, told where the app opened it from. */
class PaymentWebViewActivity : CommonWebViewActivity() {
    /**
     * Each name goes lower-cased into the page URL, so ACCOUNT_INFO is sent as "account_info".
     */
    enum class PaymentCallPlace { ACCOUNT_INFO }

    /**
     * The "from" value is what start() put under EXTRA_PLACE.
     */
    override fun pageUrl(): String = Uri.parse(AppUrls.cashier().deposit).buildUpon()
        .appendQueryParameter("from", intent.getStringExtra(EXTRA_PLACE)).build().toString()

    companion object {
        private const val EXTRA_PLACE = "payment_call_place"

        // The only starter shown that sets both the place and whether the action bar is hidden.
        @JvmStatic
        fun start(activity: Activity, place: PaymentCallPlace, hideNavigation: Boolean) = activity.startActivity(
            Intent(activity, PaymentWebViewActivity::class.java)
                .putExtra(EXTRA_PLACE, place.name.lowercase())
                .putExtra(EXTRA_HIDE_NAVIGATION, hideNavigation)
        )
    }
}

/** The cashier's quick deposit for a stake the balance does not cover. */
class QuickDepositWebViewActivity : CommonWebViewActivity() {
    /**
     * A missing stake becomes "0.0". A stake of 10 is sent as "10.0" and one of 12.5 as "12.5".
     */
    override fun pageUrl(): String = Uri.parse(AppUrls.cashier().quickDeposit).buildUpon()
        .appendQueryParameter("stake", intent.getDoubleExtra("totalStake", 0.0).toString()).build().toString()
}
