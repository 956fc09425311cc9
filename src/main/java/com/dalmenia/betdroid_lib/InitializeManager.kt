/*
 * Runs a single background load of the configured country's regulation articles and stores them on
 * the application. It then sets AppState.isBetPlacementEnabled and sends a broadcast limited to
 * this app. Receivers should register through registerBetPlacementEnabled before initialize is
 * called. The flag is set before the broadcast, so a receiver registered later can read the flag
 * instead of waiting.
 */
package com.dalmenia.betdroid_lib

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.dalmenia.betdroid_lib.pos.PosManager
import support.BackgroundTask
import support.Logger

/**
 * Loads what the app needs before bets can be placed (the country's regulation articles), then
 * enables bet placement and announces it to the registered receivers.
 */
class InitializeManager private constructor() {

    fun registerBetPlacementEnabled(receiver: BroadcastReceiver) {
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; the send in onPostExecute is
        // likewise limited to this package.
        ContextCompat.registerReceiver(
            BetdroidApplication.instance(), receiver, IntentFilter(ACTION_BET_PLACEMENT_ENABLED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun unregisterBetPlacementEnabled(receiver: BroadcastReceiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so a
        // second unregister only logs.
        try {
            BetdroidApplication.instance().unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Logger.debug(TAG, "Receiver was not registered")
        }
    }

    /** Runs once per app; without the POS the regulations stay unknown, and bets are enabled all the same. */
    fun initialize() {
        // The guard compares by identity and is set before the task starts, so a second call
        // during the load returns at once.
        if (initialized === BetdroidApplication.instance()) return
        initialized = BetdroidApplication.instance()
        object : BackgroundTask<Void, Void, Unit>() {
            override fun doInBackground(vararg params: Void?) {
                val app = BetdroidApplication.instance()
                try {
                    // With no country the list becomes null; a RuntimeException from the POS
                    // leaves the previous value, and onPostExecute still enables bets.
                    app.countryRegulationsData = app.countryID?.let { PosManager.instance().getRegulations(it) }
                } catch (e: RuntimeException) {
                    Logger.warn(TAG, "No regulations: $e")
                }
            }

            override fun onPostExecute(result: Unit?) {
                AppState.isBetPlacementEnabled.set(true)
                val app = BetdroidApplication.instance()
                app.sendBroadcast(Intent(ACTION_BET_PLACEMENT_ENABLED).setPackage(app.packageName))
            }
        }.execute()
    }

    private var initialized: BetdroidApplication? = null

    companion object {
        const val ACTION_BET_PLACEMENT_ENABLED = "com.dalmenia.betdroid_lib.BET_PLACEMENT_ENABLED"
        private const val TAG = "InitializeManager"
        private val instance = InitializeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
