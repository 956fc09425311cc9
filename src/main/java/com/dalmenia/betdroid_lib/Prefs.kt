package com.dalmenia.betdroid_lib

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings and state, in one SharedPreferences file. */
object Prefs {
    const val FILE = "betdroid_prefs"
    const val KEY_LAST_USERNAME = "last_username"
    const val KEY_POST_DEPOSIT_DEEPLINK = "post_deposit_deeplink"
    const val KEY_POST_DEPOSIT_DEEPLINK_IGNORED = "post_deposit_deeplink_ignored"
    const val KEY_AUTO_REFRESH = "auto_refresh"
    const val KEY_RATE_APP_PENDING = "rate_app_pending"
    const val KEY_RATING_GIVEN = "rating_given"
    const val KEY_RATE_APP_CANCEL_COUNT = "rate_app_cancel_count"

    /**
     * With no context the Application is used, so these work before any activity exists; every key
     * lives in this one private file.
     */
    private fun prefs(context: Context? = null): SharedPreferences =
        (context ?: BetdroidApplication.instance()).getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun setLastUsername(context: Context, userName: String?) = prefs(context).edit().putString(KEY_LAST_USERNAME, userName).apply()

    /** A deposit link that arrived before login, to open once the user has logged in. */
    @JvmStatic
    fun getPostDepositDeepLink(): String = prefs().getString(KEY_POST_DEPOSIT_DEEPLINK, "")!!

    @JvmStatic
    fun isPostDepositDeeplinkIgnored() = prefs().getBoolean(KEY_POST_DEPOSIT_DEEPLINK_IGNORED, false)

    @JvmStatic
    fun setPostDepositDeeplinkIgnored(ignored: Boolean) = prefs().edit().putBoolean(KEY_POST_DEPOSIT_DEEPLINK_IGNORED, ignored).apply()

    /** Whether account screens refresh themselves; on unless the user turned it off. */
    @JvmStatic
    fun getAutoRefresh(context: Context) = prefs(context).getBoolean(KEY_AUTO_REFRESH, true)

    @JvmStatic
    fun setRateAppPending(context: Context?, pending: Boolean) = prefs(context).edit().putBoolean(KEY_RATE_APP_PENDING, pending).apply()

    @JvmStatic
    fun setRatingGiven(context: Context?, given: Boolean) = prefs(context).edit().putBoolean(KEY_RATING_GIVEN, given).apply()

    /** Counts the times the rating prompt was closed; with reset the count starts again at 0. */
    @JvmStatic
    fun incrementCancelCount(context: Context?, reset: Boolean) = prefs(context).let {
        // Example: with 2 stored, a call without reset stores 3, one with reset stores 0; apply
        // saves in the background but the next read already sees the new count.
        it.edit().putInt(KEY_RATE_APP_CANCEL_COUNT, if (reset) 0 else it.getInt(KEY_RATE_APP_CANCEL_COUNT, 0) + 1).apply()
    }
}
