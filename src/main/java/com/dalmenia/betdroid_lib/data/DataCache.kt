package com.dalmenia.betdroid_lib.data

import java.util.concurrent.ConcurrentHashMap

/** Data loaded for the current user, kept until the user changes. */
object DataCache {
    private val entries = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun removeAll() = entries.clear()
}

/** The site's localised texts. */
class SiteCoreData(private val strings: Map<String, Any>) {
    /**
     * Any stored value comes back as its toString text; an absent key gives null.
     */
    fun getLocalizationStringsContent(key: String): String? = strings[key]?.toString()
}
