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
 * A value is true/false (Boolean), digits (Int), `<Serializable class>{json}` (its fields set from the
 * JSON) or else a String. Activities started for result run in turn and their results go back to
 * their caller; permission requests are answered from -Dgrant; `wait` lets 4 s pass. Prints each
 * screen, then the result code and extras.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private val clicks = ArrayDeque(list("clicks"))
    private val answered = mutableSetOf<Any>()

    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').filter { it.isNotBlank() }

    @Test
    fun start() {
        System.getProperty("serve")?.let { Class.forName(it).getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>()) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0) }
        val name = System.getProperty("activity")
        val intent = if (name == LivenessFlowStartActivity::class.java.name) {
            val config = IxsafenConfig.builder(app).withSDKToken(System.getProperty("token")).build()
            LivenessFlowStartActivity.createDocumentIntent(app, config, CaptureStepDataBundle(DocumentType.valueOf(System.getProperty("document"))))
        } else {
            Intent(app, Class.forName(name))
        }
        System.getProperty("extras").orEmpty().split(';').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            intent.putExtra(key, value(value.trim()))
        }
        run(intent)
    }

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

    private fun plain(json: Any): Any? = when (json) {
        is JSONArray -> (0 until json.length()).map { plain(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun run(intent: Intent): Pair<Int, Intent?> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        while (true) {
            idle()
            println("== screen of ${type.simpleName}")
            screen(activity.window.decorView, "")
            ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { screen(it.window!!.decorView, "dialog ") }
            val started = shadowOf(activity).nextStartedActivityForResult
            val asked = shadowOf(activity).lastRequestedPermission
            if (asked != null && answered.add(asked)) {
                val granted = list("grant")
                shadowOf(app).grantPermissions(*asked.requestedPermissions.filter { it in granted }.toTypedArray())
                println("-- permissions ${asked.requestedPermissions.joinToString()} granted: ${granted.joinToString()}")
                val results = asked.requestedPermissions.map { if (it in granted) 0 else -1 }.toIntArray()
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
            } else if (started != null) {
                val (code, data) = run(started.intent)
                shadowOf(activity).receiveResult(started.intent, code, data)
            } else if (activity.isFinishing || clicks.isEmpty()) {
                break
            } else {
                click(activity, clicks.removeFirst())
            }
        }
        val shadow = shadowOf(activity)
        println("== ${type.simpleName} finishing=${activity.isFinishing} resultCode=${shadow.resultCode}")
        shadow.resultIntent?.extras?.let { extras -> extras.keySet().sorted().forEach { println("   $it = ${extras.get(it)}") } }
        return shadow.resultCode to shadow.resultIntent
    }

    private fun click(activity: Activity, name: String) {
        println("-- click $name")
        if (name == "back") return activity.onBackPressed()
        if (name == "wait") return repeat(40) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val id = if (':' in name) activity.resources.getIdentifier(name, null, null)
        else activity.resources.getIdentifier(name, "id", activity.packageName)
        val root = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.window?.decorView ?: activity.window.decorView
        (root.findViewById<View>(id) ?: activity.findViewById(id)).performClick()
    }

    private fun screen(view: View, prefix: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("   $prefix${name ?: view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { screen(view.getChildAt(it), prefix) }
    }

    private companion object {
        const val VIDEO_MS = 3000
    }
}
