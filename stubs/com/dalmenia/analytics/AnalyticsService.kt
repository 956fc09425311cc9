// Stand-in for the outside analytics service that the library's trackers report to: it keeps the
// events it receives, in order, and writes them to the log.
package com.dalmenia.analytics

import android.util.Log
import java.util.Collections

object AnalyticsService {
    data class Event(val name: String, val parameters: Map<String, String>)

    @JvmField
    val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun send(name: String, parameters: Map<String, String> = emptyMap()) {
        events += Event(name, parameters)
        Log.i("Analytics", "$name $parameters")
    }
}
