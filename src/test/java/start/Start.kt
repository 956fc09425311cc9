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
import java.io.Serializable

/**
 * The README's start: runs an entry activity under Robolectric the way Android hosts it.
 *   -Dactivity=<class> -Dextras="key=value;..." [-Dclicks=<view id>,...|back] [-Dgrant=<permission>,...]
 * A value is true/false (Boolean), digits (Int), `<Serializable class>{json}` (its fields set from the
 * JSON) or else a String. Activities started for result run in turn and their results go back to
 * their caller. Prints each screen, then the result code and extras.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private val clicks = ArrayDeque(list("clicks"))

    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').filter { it.isNotBlank() }

    @Test
    fun start() {
        shadowOf(app).grantPermissions(*list("grant").toTypedArray())
        val intent = Intent(app, Class.forName(System.getProperty("activity")))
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
            if (started != null) {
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
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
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
}
