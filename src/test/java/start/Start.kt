/*
 * Runs one activity named by system properties inside a Robolectric test and prints what it shows,
 * followed by its result. start prepares the intent, an optional server and an optional login,
 * then passes the intent to run. On each pass, run idles and prints the screen and any dialog that
 * is showing. It then handles the first that applies: a new permission request, an activity
 * started for result (run recursively), a finished activity or an empty click list (either one
 * stops the loop), and otherwise the next click. All nested runs share one clicks queue and one
 * answered set, so the click list is consumed in order across the whole chain.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.dalmenia.betdroid_lib.BetdroidApplication
import com.dalmenia.betdroid_lib.login.Authorize
import com.dalmenia.betdroid_lib.login.AutoLoginHelper
import com.dalmenia.betdroid_lib.slidergame.ScreenNameDialog
import com.dalmenia.betdroid_lib.ui.fragment.RateTheAppBottomSheetDialogFragment
import com.dalmenia.slidergamelib.SliderGameActivity
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.LivenessFlowStartActivity
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.Serializable
import java.time.Duration

/**
 * The README's start: runs an entry activity under Robolectric the way Android hosts it.
 *   -Dactivity=<class> -Dextras="key=value;..." [-Dclicks=<view id>|back|wait,...] [-Dgrant=<permission>,...]
 *   [-Dserve=<stand-in server class>] and, for the capture activity, -Ddocument=<DocumentType> -Dtoken=<SDK token>
 * The caller's part for the betting library: -Dlogin=<user>:<password> logs in first through
 * Authorize, saving the SSO token for auto-login; -Dsso=<token> (or "saved") then auto-logs in; -DscreenName=true shows the ScreenNameDialog on a SliderGameActivity;
 * -Drate=true shows the rate-the-app sheet on the activity.
 * A value is true/false (Boolean), digits (Int), `<Serializable class>{json}` (its fields set from the
 * JSON) or else a String. Activities started for result run in turn and their results go back to
 * their caller; permission requests are answered from -Dgrant; `wait` lets 4 s pass; `<id>=<text>`
 * types into a field; `<id>#<n>` clicks the view's n-th child. Prints each screen, then the result code and extras.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One queue serves every activity, nested ones included, so a click taken by an inner activity
     * is gone for its caller.
     */
    private val clicks = ArrayDeque(list("clicks"))
    /**
     * Holds the permission requests already answered. lastRequestedPermission keeps returning the
     * last request, so without this set the same request would be answered on every pass.
     */
    private val answered = mutableSetOf<Any>()

    /**
     * A missing property gives an empty list, and blank entries are dropped, so "a,,b" yields [a,
     * b].
     */
    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').filter { it.isNotBlank() }

    @Test
    fun start() {
        // The class needs a static main(String[]), which is invoked with no arguments and must
        // return before the activity starts.
        System.getProperty("serve")?.let { Class.forName(it).getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>()) }
        // Every MediaPlayer reports VIDEO_MS, so a recording countdown lasts 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0) }
        val name = System.getProperty("activity")
        // The capture activity gets its config and document bundle from createDocumentIntent. The
        // document property must name a DocumentType constant exactly, or valueOf throws.
        val intent = if (name == LivenessFlowStartActivity::class.java.name) {
            val config = IxsafenConfig.builder(app).withSDKToken(System.getProperty("token")).build()
            LivenessFlowStartActivity.createDocumentIntent(app, config, CaptureStepDataBundle(DocumentType.valueOf(System.getProperty("document"))))
        } else {
            Intent(app, Class.forName(name))
        }
        // Entries without '=' are skipped. A limit of 2 keeps later '=' signs in the value, so
        // "k=a=b" gives key "k" and value "a=b". Only the value is trimmed.
        System.getProperty("extras").orEmpty().split(';').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            intent.putExtra(key, value(value.trim()))
        }
        // Without ':', both halves are the whole text; "u:p:q" gives user "u" and password "p:q".
        // A login runs before the sso, and both run before the activity.
        System.getProperty("login")?.let { login(it.substringBefore(':'), it.substringAfter(':')) }
        System.getProperty("sso")?.let { sso ->
            val saved = app.getSharedPreferences(AutoLoginHelper.PREFS, 0).getString(AutoLoginHelper.KEY_SSO_TOKEN, null)
            // Mode 0 is MODE_PRIVATE. With "saved" and no token stored, the !! throws.
            login(null, if (sso == "saved") saved!! else sso)
        }
        run(intent)
        // Elvis binds tighter than !=, so this reads (login ?: sso) != null and prints when either
        // property was given.
        if (System.getProperty("login") ?: System.getProperty("sso") != null) {
            println("-- at the end logged in: ${Authorize.instance().isLoggedIn} as ${BetdroidApplication.instance().userName}")
        }
    }

    private val loginListener = object : Authorize.LoginProcedureListener {
        override fun onPreExecute() = println("-- login started")
        override fun onProcessLoginFinished() = println("-- login finished")
        override fun onFailedToLogin(statusCode: Int, errorCode: Int) = println("-- login failed: status $statusCode, error $errorCode")
    }

    /** The caller's part: a login (or with no user, an auto-login) from the app's first screen. */
    private fun login(user: String?, secret: String) {
        // A bare AppCompatActivity gives the login calls an activity to work from.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        if (user == null) Authorize.instance().startAutoLogin(host, secret, loginListener)
        else Authorize.instance().startLogin(host, user, secret, null, true, false, loginListener)
        // Each wait passes 4 s, so polling gives up after at most 400 s. Once isLoginExecuting
        // turns false, the remaining rounds do nothing.
        repeat(100) { if (Authorize.instance().isLoginExecuting) click(host, "wait") }
        idle()
        println("-- logged in: ${Authorize.instance().isLoggedIn} as ${BetdroidApplication.instance().userName}")
        screen(host.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { screen(it.window!!.decorView, "dialog ") }
        host.intent.extras?.let { extras -> extras.keySet().sorted().forEach { println("   login extra $it = ${extras.get(it)}") } }
    }

    /**
     * "true" and "false" must match exactly, and an integer beyond Int range throws
     * NumberFormatException. For "pkg.Type{...}", the class name is the text before the first '{'.
     * The class needs a no-argument constructor, each key must be a field declared in that class
     * itself, and the result must be Serializable or the cast throws.
     */
    private fun value(text: String): Serializable = when {
        text == "true" || text == "false" -> text.toBoolean()
        text.matches(Regex("-?\\d+")) -> text.toInt()
        text.endsWith("}") && '{' in text -> {
            val type = Class.forName(text.substringBefore('{'))
            val json = JSONObject(text.substring(text.indexOf('{')))
            type.getDeclaredConstructor().newInstance().also { obj ->
                json.keys().forEach { key ->
                    type.getDeclaredField(key).apply { isAccessible = true }.set(obj, plain(json.get(key)))
                }
            } as Serializable
        }
        else -> text
    }

    /**
     * JSON arrays become lists, converted recursively, and JSONObject.NULL becomes null; nested
     * objects and all other values pass through as parsed.
     */
    private fun plain(json: Any): Any? = when (json) {
        is JSONArray -> (0 until json.length()).map { plain(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun run(intent: Intent): Pair<Int, Intent?> {
        // An intent that names no component is reported as cancelled, and nothing is launched.
        if (intent.component == null) return (Activity.RESULT_CANCELED to null).also { println("-- no app here for $intent") }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The dialog is shown once, right after setup, only for a SliderGameActivity and only when
        // screenName=true.
        if (activity is SliderGameActivity && System.getProperty("screenName") == "true") {
            ScreenNameDialog(activity).apply {
                setScreenNameListener(object : ScreenNameDialog.ScreenNameListener {
                    override fun onScreenNameObtained(screenName: String) = println("-- screen name obtained: $screenName")
                    override fun onDismiss() = println("-- screen name dialog dismissed")
                })
            }.show()
        }
        if (System.getProperty("rate") == "true") {
            // Throws if the activity is not a FragmentActivity or if getInstance returns null.
            RateTheAppBottomSheetDialogFragment.getInstance()!!.show((activity as FragmentActivity).supportFragmentManager, "rate")
        }
        while (true) {
            idle()
            println("== screen of ${type.simpleName}")
            screen(activity.window.decorView, "")
            ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { screen(it.window!!.decorView, "dialog ") }
            val started = shadowOf(activity).nextStartedActivityForResult
            val asked = shadowOf(activity).lastRequestedPermission
            // add returns false for a request already answered, so control moves on to the other
            // cases.
            if (asked != null && answered.add(asked)) {
                val granted = list("grant")
                // Only permissions listed in -Dgrant are granted; the rest are reported as -1
                // (denied), while 0 means granted. Robolectric does not call back on its own,
                // hence the direct onRequestPermissionsResult.
                shadowOf(app).grantPermissions(*asked.requestedPermissions.filter { it in granted }.toTypedArray())
                println("-- permissions ${asked.requestedPermissions.joinToString()} granted: ${granted.joinToString()}")
                val results = asked.requestedPermissions.map { if (it in granted) 0 else -1 }.toIntArray()
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
            } else if (started != null) {
                // The nested run drives the started activity with the same clicks queue, and its
                // code and data go to the caller's onActivityResult.
                val (code, data) = run(started.intent)
                shadowOf(activity).receiveResult(started.intent, code, data)
            } else if (activity.isFinishing || clicks.isEmpty()) {
                // This stop is reached only when no new permission request and no started activity
                // are pending.
                break
            } else {
                click(activity, clicks.removeFirst())
            }
        }
        val shadow = shadowOf(activity)
        println("== ${type.simpleName} finishing=${activity.isFinishing} resultCode=${shadow.resultCode}")
        shadow.resultIntent?.extras?.let { extras -> extras.keySet().sorted().forEach { println("   $it = ${extras.get(it)}") } }
        // Returned so that a calling run can hand the result back to its own activity.
        return shadow.resultCode to shadow.resultIntent
    }

    private fun click(activity: Activity, name: String) {
        println("-- click $name")
        // The checks run in this order, so "field=a#b" types "a#b" into the field rather than
        // clicking a child.
        if (name == "back") return activity.onBackPressed()
        if ('=' in name) return (findView(activity, name.substringBefore('=')) as TextView).setText(name.substringAfter('='))
        // The index is 1-based, so "list#1" clicks the first child; let { } turns the Boolean into
        // Unit.
        if ('#' in name) return (findView(activity, name.substringBefore('#')) as ViewGroup).getChildAt(name.substringAfter('#').toInt() - 1).performClick().let { }
        // Forty steps of 100 ms move both real time and looper time by 4 s, so background threads
        // and delayed main-thread tasks both get to run.
        if (name == "wait") return repeat(40) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        findView(activity, name).performClick()
    }

    private fun findView(activity: Activity, name: String): View {
        // A name containing ':' is taken as a full "package:type/entry" resource name; otherwise
        // it is looked up as an id in the app's package.
        val id = if (':' in name) activity.resources.getIdentifier(name, null, null)
        else activity.resources.getIdentifier(name, "id", activity.packageName)
        // A dialog that is showing is searched first, then the activity's own views.
        val root = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.window?.decorView ?: activity.window.decorView
        return root.findViewById(id) ?: activity.findViewById(id)
    }

    private fun screen(view: View, prefix: String) {
        // An invisible or gone view hides its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            // Ids at or below zero get no entry name, and lookups that throw fall back to the
            // class's simple name. Buttons are TextViews, so their labels print too.
            val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("   $prefix${name ?: view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { screen(view.getChildAt(it), prefix) }
    }

    private companion object {
        /**
         * Media length in milliseconds, given to every MediaPlayer.
         */
        const val VIDEO_MS = 3000
    }
}
