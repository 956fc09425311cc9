/*
 * Exercises the account info fragment inside HomeActivity. It covers the logged-in header, balance
 * and regulation text, the rows that start pages, portal-dependent visibility, periodic POS
 * refresh, deep-link handling and the static intent builders. home() builds and sets up a fresh
 * HomeActivity, optionally with a deep-link URI, and idles the looper so the fragment has drawn.
 * text(), click() and account() read or tap views and find the fragment by its ACCOUNT_INFO tag.
 * AppConfig is a shared singleton, so any value a test changes stays in place for later tests
 * unless the test sets it back.
 */
package com.dalmenia.betdroid_lib.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalmenia.betdroid_lib.AppState
import com.dalmenia.betdroid_lib.BetdroidTest
import com.dalmenia.betdroid_lib.Prefs
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper
import com.dalmenia.betdroid_lib.initialize.loadtask.PostLoginPosDataObtainListener
import com.dalmenia.betdroid_lib.login.Authorize
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.pos.Balance
import com.dalmenia.betdroid_lib.pos.PosData
import com.dalmenia.betdroid_lib.ui.activity.CommonWebViewActivity
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity
import com.dalmenia.betdroid_lib.ui.activity.PaymentWebViewActivity
import com.dalmenia.betdroid_lib.ui.activity.QuickDepositWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountInfoFragmentTest : BetdroidTest() {

    /**
     * Each test starts with bet placement switched off in the shared AppState flag.
     */
    @Before
    fun betPlacementNotYetEnabled() = AppState.isBetPlacementEnabled.set(false)

    private fun home(data: Uri? = null): HomeActivity {
        // Only a non-null URI turns the intent into an ACTION_VIEW deep link.
        val intent = Intent(app, HomeActivity::class.java).apply { if (data != null) setAction(Intent.ACTION_VIEW).setData(data) }
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null once the fragment has been closed or if it was never added.
     */
    private fun HomeActivity.account() = supportFragmentManager.findFragmentByTag("ACCOUNT_INFO") as AccountInfoFragment?

    @Test
    fun loggedInUserSeesNameBalanceAndRegulationAndCanCloseAndLogOut() {
        login("alice", "secret1")
        val home = home()
        assertEquals("Alice Adams", home.text(R.id.account_info_username))
        assertEquals("25.50 EUR", home.text(R.id.account_info_balance))
        // The regulation message arrives asynchronously. This polls up to 50 times, sleeping 100
        // ms and idling each time, so it waits about five seconds at most before asserting.
        repeat(50) { if (home.findViewById<View>(R.id.regulation_info_message).visibility != View.VISIBLE) { Thread.sleep(100); idle() } }
        assertEquals("Licensed by the Gaming Authority, licence 42/2026.", home.text(R.id.regulation_info_message))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.regulation_info_message).visibility)
        home.click(R.id.regulation_layout)
        // Tapping the regulation block opens the licence page.
        assertEquals("https://www.betdroid.example/en/licence", startedPage(home))

        // Logging out from the fragment ends the login; the header close button then removes the
        // fragment.
        home.click(R.id.logout_button)
        assertFalse(Authorize.instance().isLoggedIn)
        home.click(R.id.ms2_header_close_button)
        assertNull(home.account())
    }

    @Test
    fun rowsOpenTheirPagesAndBackClosesOnlyTheAdvancedPanel() {
        login("alice", "secret1")
        val home = home()
        home.click(R.id.transaction_history_row)
        assertEquals("https://www.betdroid.example/en/mobileportal/transactions", startedPage(home))
        home.click(R.id.payment_history_row)
        assertEquals("https://cashier.betdroid.example/en/history", startedPage(home))
        home.click(R.id.accountinfo_payment_row)
        // The payment row starts the payment web view activity instead of a URL page.
        assertEquals(PaymentWebViewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Opening advanced settings reveals the financial limits and self-exclusion rows.
        home.click(R.id.accountinfo_advanced_settings_row)
        home.click(R.id.accountinfo_financial_limits_row)
        assertEquals("https://www.betdroid.example/en/mobileportal/accountlimits", startedPage(home))
        home.click(R.id.accountinfo_self_exclusion_row)
        assertEquals("https://www.betdroid.example/en/mobileportal/selfexclusion", startedPage(home))
        // Back removes only the child fragment tagged adv_settings, and the account fragment
        // stays.
        home.onBackPressed()
        idle()
        assertNull(home.account()!!.childFragmentManager.findFragmentByTag("adv_settings"))
        assertNotNull(home.account())
    }

    @Test
    fun emptyBalanceLinksToPaymentsOnlyWithThePortal() {
        login("bob", "secret2")
        // Completes bob's TAC workflow on the host activity before the home screen is built.
        Authorize.instance().finalizeTACWorkflow(host())
        val home = home()
        assertEquals("0.00 EUR", home.text(R.id.account_info_balance))
        // With a zero balance, the open bets view links to payments.
        home.click(R.id.account_info_open_bets)
        assertEquals(PaymentWebViewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // With the portal and the financial limits page turned off, the payment and advanced rows
        // are hidden and the same open bets tap starts nothing.
        AppConfig.instance().portal.enable = false
        AppConfig.instance().brand.financialLimitsPage = false
        val noPortal = home()
        assertEquals(View.GONE, noPortal.findViewById<View>(R.id.accountinfo_payment_row).visibility)
        assertEquals(View.GONE, noPortal.findViewById<View>(R.id.accountinfo_advanced_settings_row).visibility)
        noPortal.click(R.id.account_info_open_bets)
        assertNull(shadowOf(noPortal).nextStartedActivity)
        AppConfig.instance().brand.financialLimitsPage = true
    }

    @Test
    fun refreshRearmsAndPosUpdatesRedraw() {
        login("alice", "secret1")
        // Runs a pause and a resume so the test covers refresh being armed again after resuming.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().pause().resume()
        val home = controller.get().also { idle() }
        var loads = 0
        val counter = object : PostLoginPosDataObtainListener { override fun onDataLoaded(posData: PosData?) { loads++ } }
        PeriodicalUpdateTaskHelper.getInstance().addPostLoginPosDataObtainListener(counter)
        // Advancing the main looper by exactly one UPDATE_INTERVAL_MS produces one POS data load,
        // counted by the temporary listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicalUpdateTaskHelper.UPDATE_INTERVAL_MS))
        PeriodicalUpdateTaskHelper.getInstance().removePostLoginPosDataObtainListener(counter)
        assertEquals(1, loads)
        app.userData!!.balance = Balance(7.0, "EUR")
        // Calling onDataLoaded directly redraws from app.userData, so 7.0 EUR shows as 7.00 EUR.
        home.account()!!.onDataLoaded(PosData(Balance(7.0, "EUR")))
        assertEquals("7.00 EUR", home.text(R.id.account_info_balance))
        app.userData!!.balance = Balance(9.0, "EUR")
        // Without a direct call, 30 seconds of looper time is enough for the fragment to show the
        // new 9.0 balance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30_000))
        assertEquals("9.00 EUR", home.text(R.id.account_info_balance))
    }

    @Test
    fun regulationBlockHidesForAnEmptyRegulationList() {
        // With no regulations data and country de the regulation list is empty, so the block is
        // GONE; the finally sets the country back to at.
        app.countryRegulationsData = null
        AppConfig.instance().country = "de"
        try {
            login("alice", "secret1")
            assertEquals(View.GONE, home().findViewById<View>(R.id.regulation_layout).visibility)
        } finally {
            AppConfig.instance().country = "at"
        }
    }

    @Test
    fun deepLinkRemembersTheUserAndLoggedOutPassesTheWorkflowOn() {
        login("alice", "secret1")
        // The host part of the deep link, bob, is saved as the last username in preferences.
        home(Uri.parse("betdroid://bob/x"))
        assertEquals("bob", app.getSharedPreferences(Prefs.FILE, 0).getString(Prefs.KEY_LAST_USERNAME, null))

        // Replaces the running POS server with a new one on a free port and points the system
        // property at it.
        pos.stop()
        pos = com.dalmenia.pos.PosServer.start("http://localhost:0")
        System.setProperty("betdroid.pos.url", pos.url)
        // The pairs are: an explicit workflow14 path segment, a bare token that also maps to
        // workflow14, and a token sent with the show_postlogin_page extra that maps to postlogin.
        val links = listOf("betdroid://x/workflow14/tok1" to "workflow14", "betdroid://x/tok2" to "workflow14", "betdroid://x/tok3" to "postlogin")
        for ((link, workflow) in links) {
            // The session is marked authorized on each pass. HomeActivity must then start itself
            // again, carrying the workflow type and the link's last path segment as the SSO token.
            Session.instance().isAuthorized = true
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link), app, HomeActivity::class.java)
            if (workflow == "postlogin") intent.putExtra("intent.extra.key.show_postlogin_page", workflow)
            val expired = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            val started = shadowOf(expired).nextStartedActivity
            assertEquals(HomeActivity::class.java.name, started.component!!.className)
            assertEquals(workflow, started.getStringExtra("loginWorkflowType"))
            assertEquals(link.substringAfterLast('/'), started.getStringExtra("loginSsoToken"))
        }
        // Handing the workflow on leaves the user logged out.
        assertFalse(Authorize.instance().isLoggedIn)
    }

    @Test
    fun publicIntentBuildersNameTheirPages() {
        val pages = listOf(
            AccountInfoFragment.buildDepositLimitsPageIntent(app), AccountInfoFragment.buildMyBonusHistoryPageIntent(app),
            AccountInfoFragment.buildMyBonusesPageIntent(app), AccountInfoFragment.buildMyFreeSpinsPageIntent(app),
            AccountInfoFragment.buildPaymentHistoryPageIntent(app), AccountInfoFragment.buildSelfExclusionPageIntent(app),
            AccountInfoFragment.buildTransactionHistoryPageIntent(app),
        )
        // Every builder targets CommonWebViewActivity, and the last URL segment names the page, in
        // the same order as the list.
        assertTrue(pages.all { it.component!!.className == CommonWebViewActivity::class.java.name })
        assertEquals(
            listOf("accountlimits", "bonushistory", "bonuses", "freespins", "history", "selfexclusion", "transactions"),
            pages.map { it.getStringExtra("intent.extra.transferred.url")!!.substringAfterLast('/') },
        )
        val host = host()
        // The quick deposit page carries the stake of 12.5 and asks the header to hide navigation.
        AccountInfoFragment.openQuickDepositPage(host, 12.5)
        val quick = shadowOf(host).nextStartedActivity
        assertEquals(QuickDepositWebViewActivity::class.java.name, quick.component!!.className)
        assertEquals(12.5, quick.getDoubleExtra("totalStake", 0.0), 0.0)
        assertTrue(quick.getBooleanExtra("hide_navigation_in_header_tag", false))
    }
}
