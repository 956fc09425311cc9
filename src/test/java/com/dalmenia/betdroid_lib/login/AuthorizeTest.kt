/*
 * Logs in with different accounts against the POS server and checks what each path leaves behind:
 * listener calls, login state, saved preferences, the periodic update task, dialogs and started
 * pages. The account decides the path: a plain login, a terms dialog, a workflow page, an
 * information dialog or the deposit page. The login listener is added only around the blocks given
 * to listening, so messages holds only their callbacks.
 */
package com.dalmenia.betdroid_lib.login

import android.content.Context
import android.content.pm.PackageInfo
import androidx.appcompat.app.AlertDialog
import com.dalmenia.betdroid_lib.AppState
import com.dalmenia.betdroid_lib.BetdroidTest
import com.dalmenia.betdroid_lib.LoginListener
import com.dalmenia.betdroid_lib.Prefs
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper
import com.dalmenia.betdroid_lib.pos.NotLoggedInException
import com.dalmenia.betdroid_lib.pos.PosManager
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity
import com.dalmenia.betdroid_lib.ui.activity.WorkflowWebViewActivity
import com.dalmenia.betdroid_lib.ui.fragment.AuthorizeTACDialog
import com.dalmenia.slidergamelib.SliderGameManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the Android framework, so activities, dialogs and preferences work in a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class AuthorizeTest : BetdroidTest() {
    /**
     * Records login for a success and fail for a failure, in order.
     */
    private val messages = mutableListOf<String>()
    private val loginListener = object : LoginListener {
        override fun receiveLoginMessage() { messages += "login" }
        override fun receiveLoginFailMessage() { messages += "fail" }
    }

    /**
     * Opens a private preferences file of the test application by name.
     */
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The finally removes the listener even when the block throws, so the singleton keeps no
     * listener into the next test.
     */
    private fun <T> listening(block: () -> T): T {
        Authorize.instance().addLoginListener(loginListener)
        try {
            return block()
        } finally {
            Authorize.instance().removeLoginListener(loginListener)
        }
    }

    /**
     * A good login must run pre then finished, leave the session logged in with no login still
     * executing, save the user name and a non-empty token, and start the post-login task.
     */
    @Test
    fun goodLoginAuthorizesTheSessionAndActsAfterwards() {
        val recorder = Recorder()
        listening { login("alice", "secret1", listener = recorder) }
        assertEquals(listOf("pre", "finished"), recorder.calls)
        assertEquals(listOf("login"), messages)
        assertTrue(Authorize.instance().isLoggedIn)
        assertFalse(Authorize.instance().isLoginExecuting)
        // The user data carries a full name, while app.userName keeps the name typed at login.
        assertEquals("Alice Adams", app.userData!!.userName)
        assertEquals("alice", app.userName)
        assertEquals("alice", SliderGameManager.authorize!!.accountName)
        // The game types given to the slider game arrive in the order the server sent them.
        assertEquals(listOf(1, 2, 3), SliderGameManager.authorize!!.gameTypes.toList())
        assertEquals("alice", prefs(Prefs.FILE).getString(Prefs.KEY_LAST_USERNAME, null))
        assertTrue(prefs(AutoLoginHelper.PREFS).getString(AutoLoginHelper.KEY_SSO_TOKEN, null)!!.isNotEmpty())
        assertTrue(PeriodicalUpdateTaskHelper.getInstance().isPostLoginPosDataUpdateTaskActive())
        assertTrue(AppState.wasLoggedIn.get())
        assertFalse(app.userData!!.sliderGameBlockedInClosureDetails)
        // A successful login still shows the identity reminder, here with 5 days left.
        assertEquals("Please verify your identity within 5 days.", dialogMessage())
    }

    /**
     * Checks that failure codes come through as the server sends them and that only a 403 on a
     * login without the deeplink flag resets the saved login.
     */
    @Test
    fun wrongPasswordReportsThePosErrorAndA403ResetsAutoLoginUnlessFromADeepLink() {
        val recorder = Recorder()
        app.userName = "alice"
        prefs(AutoLoginHelper.PREFS).edit().putString(AutoLoginHelper.KEY_SSO_TOKEN, "saved").commit()
        // An unknown token fails with 401/601 and leaves the user name and the saved token
        // untouched.
        Authorize.instance().startAutoLogin(host(), "unknown", recorder)
        idle()
        assertEquals("failed 401/601", recorder.calls.last())
        assertEquals("alice", app.userName)
        assertEquals("saved", prefs(AutoLoginHelper.PREFS).getString(AutoLoginHelper.KEY_SSO_TOKEN, null))

        recorder.calls.clear()
        // A wrong password runs pre and finished before failing with 403/600, then clears both the
        // user name and the saved token.
        val activity = listening { login("alice", "wrong", listener = recorder) }
        assertEquals(listOf("pre", "finished", "failed 403/600"), recorder.calls)
        assertEquals(listOf("fail"), messages)
        assertFalse(Authorize.instance().isLoggedIn)
        assertNull(app.userName)
        assertNull(prefs(AutoLoginHelper.PREFS).getString(AutoLoginHelper.KEY_SSO_TOKEN, null))
        assertFalse(activity.intent.hasExtra("status_id"))

        app.userName = "alice"
        // With deeplink_manual_login set on the activity's intent, the same 403 keeps the user
        // name.
        val deepLinked = host().apply { intent.putExtra("deeplink_manual_login", true) }
        login("alice", "wrong", deepLinked)
        assertEquals("alice", app.userName)
    }

    @Test
    fun autoLoginWithTheSavedTokenLogsInAgainAndLogoutEndsIt() {
        // A real login first saves the token that the auto login reuses.
        login("alice", "secret1")
        val token = prefs(AutoLoginHelper.PREFS).getString(AutoLoginHelper.KEY_SSO_TOKEN, null)!!
        // Only the authorized flag is cleared; the saved token stays for the auto login.
        Session.instance().isAuthorized = false
        val recorder = Recorder()
        Authorize.instance().startAutoLogin(host(), token, recorder)
        idle()
        assertEquals(listOf("pre", "finished"), recorder.calls)
        assertTrue(Authorize.instance().isLoggedIn)

        var ran = false
        val home = host()
        // Read before logout so the test can show afterwards that the server no longer accepts
        // this session.
        val session = Session.instance().getPosSession()
        // The lambda passed to logout must run once logout has finished.
        Authorize.instance().logout(home, true) { ran = true }
        idle()
        assertThrows(NotLoggedInException::class.java) { PosManager.instance().getClosureData(session) }
        assertTrue(ran)
        assertFalse(Authorize.instance().isLoggedIn)
        assertNull(Session.instance().getPosSession())
        assertNull(app.userData)
        // The home page is looked for among activities started through the application, not the
        // host.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(PeriodicalUpdateTaskHelper.getInstance().isPostLoginPosDataUpdateTaskActive())
    }

    @Test
    fun termsWorkflowOpensTheDialogAndAcceptingFinishesTheLogin() {
        // This account's login stops at the terms dialog and counts as logged in only after its
        // positive button is clicked.
        val activity = login("bob", "secret2")
        assertFalse(Authorize.instance().isLoggedIn)
        // The dialog is found by its class's canonical name, used as the fragment tag.
        val tac = activity.supportFragmentManager.findFragmentByTag(AuthorizeTACDialog::class.java.canonicalName) as AuthorizeTACDialog
        (tac.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Authorize.instance().isLoggedIn)
        assertTrue(app.userData!!.sliderGameBlockedInClosureDetails)
        assertFalse(activity.intent.hasExtra("kyc_bundle"))
    }

    @Test
    fun otherWorkflowsOpenThePortalPageOrFailWithoutThePortal() {
        // This account opens the workflow page with workflow type 14 and stays logged out.
        val activity = login("carol", "secret3")
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WorkflowWebViewActivity::class.java.name, page.component!!.className)
        assertEquals(14, page.getIntExtra("workflowType", 0))
        assertFalse(Authorize.instance().isLoggedIn)

        // With the portal off, the same login fails with 0/0 and starts no page; the base class
        // turns the portal back on after the test.
        AppConfig.instance().portal.enable = false
        val recorder = Recorder()
        val failed = login("carol", "secret3", listener = recorder)
        assertEquals("failed 0/0", recorder.calls.last())
        assertNull(shadowOf(failed).nextStartedActivity)
    }

    @Test
    fun southAfricanUsersGetOnlyTheInfoMessage() {
        // This account ends at an information dialog: not logged in, and never passed to the
        // slider game.
        login("dave", "secret4")
        assertFalse(Authorize.instance().isLoggedIn)
        assertTrue(dialog() != null)
        assertNull(SliderGameManager.authorize?.takeIf { it.accountName == "dave" })
    }

    @Test
    fun firstLoginOpensTheDepositPageAndKycWithNoDaysLeftStillRemindsCategory3() {
        // A saved post-deposit deeplink that is not yet ignored makes the first login open the
        // deposit page twice.
        prefs(Prefs.FILE).edit().putString(Prefs.KEY_POST_DEPOSIT_DEEPLINK, "promo-7")
            .putBoolean(Prefs.KEY_POST_DEPOSIT_DEEPLINK_IGNORED, false).commit()
        val activity = login("erin", "secret5")
        val deposit = "https://cashier.betdroid.example/en/deposit"
        // A set is compared because the two pages, one plain and one carrying the deeplink, may
        // start in either order.
        assertEquals(setOf(deposit, "$deposit?deeplink=promo-7"), setOf(startedPage(activity), startedPage(activity)))
        // The reminder still shows with 0 days left.
        assertEquals("Please verify your identity within 0 days.", dialogMessage())
        // Once used, the deeplink is marked ignored.
        assertTrue(Prefs.isPostDepositDeeplinkIgnored())
    }

    @Test
    fun closureWithoutACasinoEntryBlocksTheSliderGameAndPushTokensReachThePos() {
        login("carol", "secret3")
        val session = Session.instance().getPosSession()!!
        // Authorize data built from user data with no casino closure entry must leave the slider
        // game blocked after checkUserClosure.
        val data = com.dalmenia.betdroid_lib.pos.PosManager.instance().getAuthorizeData(
            LoginResponse(userName = "carol", userData = com.dalmenia.betdroid_lib.pos.Userdata(null, null, null, java.util.Date())), session
        )
        Authorize.checkUserClosure(data)
        assertTrue(data.userData.sliderGameBlockedInClosureDetails)

        app.gcmDeviceToken = "push-1"
        Authorize.instance().sendGcmTokenToServer(session)
        // Without the Google Play services package installed, no token is sent; once it is
        // installed, the server records the token under 1003.
        assertTrue(pos.pushTokens.isEmpty())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        Authorize.instance().sendGcmTokenToServer(session)
        assertEquals("push-1", pos.pushTokens[1003])
    }
}
