/*
 * Gives each Robolectric test a freshly started POS server and cleared analytics events, and
 * afterwards stops the server, ends the session and puts three config flags back. Helpers log in,
 * run the main looper, and read the showing dialog and the pages started.
 */
package com.dalmenia.betdroid_lib

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalmenia.analytics.AnalyticsService
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper
import com.dalmenia.betdroid_lib.login.Authorize
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.pos.PosServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The POS stand-in on a free port, background tasks run in place, and a clean session after each test. */
abstract class BetdroidTest {
    /**
     * The test application, cast to the library's application type.
     */
    protected val app get() = RuntimeEnvironment.getApplication() as BetdroidApplication
    protected lateinit var pos: PosServer
    /**
     * The flags are read when the test object is built, before any test changes them, and written
     * back in stopPos.
     */
    private val features = AppConfig.instance().features.let { Triple(it.enableRTA3, it.enableEpcotFeature, AppConfig.instance().portal.enable) }

    @Before
    fun startPos() {
        // The trampoline runs I/O scheduler work on the calling thread, so background work ends
        // before execute returns and only its main-looper posts wait for idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Port 0 lets the system pick a free port; pos.url holds the real one.
        pos = PosServer.start("http://localhost:0")
        System.setProperty("betdroid.pos.url", pos.url)
        // Cleared so each test sees only the events it caused.
        AnalyticsService.events.clear()
    }

    @After
    fun stopPos() {
        pos.stop()
        System.clearProperty("betdroid.pos.url")
        RxJavaPlugins.reset()
        // The session and authorization flag live in a singleton and would otherwise reach the
        // next test.
        Session.instance().setPosSession(null)
        Session.instance().isAuthorized = false
        // A login starts the periodic task, so it is stopped here whether or not a test did.
        PeriodicalUpdateTaskHelper.getInstance().stopPeriodicalPostLoginPosDataUpdateTask()
        AppConfig.instance().features.enableRTA3 = features.first
        AppConfig.instance().features.enableEpcotFeature = features.second
        AppConfig.instance().portal.enable = features.third
    }

    /**
     * Runs every task posted to the main looper, including background results.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A fully set-up, resumed activity for a login to run on.
     */
    protected fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Logs in on the given activity and lets the login finish. */
    protected fun login(
        user: String, password: String, activity: AppCompatActivity = host(),
        listener: Authorize.LoginProcedureListener = Recorder(),
    ): AppCompatActivity {
        // Idling right after means the whole login, callbacks included, is over when this returns.
        Authorize.instance().startLogin(activity, user, password, null, true, false, listener)
        idle()
        return activity
    }

    /**
     * The latest dialog only counts while it shows; a dismissed one gives null.
     */
    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    protected fun dialogMessage() = dialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Each call takes the next started activity off the queue, so two calls return two different
     * pages.
     */
    protected fun startedPage(activity: android.app.Activity): String? =
        shadowOf(activity).nextStartedActivity?.getStringExtra("intent.extra.transferred.url")

    /** What a login procedure listener heard, in order. */
    class Recorder : Authorize.LoginProcedureListener {
        // Each callback adds one entry, so the list shows both the order and the count.
        val calls = mutableListOf<String>()
        override fun onPreExecute() { calls += "pre" }
        override fun onProcessLoginFinished() { calls += "finished" }
        override fun onFailedToLogin(statusCode: Int, errorCode: Int) { calls += "failed $statusCode/$errorCode" }
    }
}
