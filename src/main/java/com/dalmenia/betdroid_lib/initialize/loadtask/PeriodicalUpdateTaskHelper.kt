package com.dalmenia.betdroid_lib.initialize.loadtask

import android.os.Handler
import android.os.Looper
import com.dalmenia.betdroid_lib.BetdroidApplication
import com.dalmenia.betdroid_lib.pos.PosData
import com.dalmenia.betdroid_lib.pos.PosManager
import support.BackgroundTask
import support.Logger

/** Gets what the periodic POS update loaded. */
interface PostLoginPosDataObtainListener {
    fun onDataLoaded(posData: PosData?)
}

/**
 * While a user is logged in, loads the account's POS data every UPDATE_INTERVAL_MS, keeps the
 * balance in the app's user data and hands the data to the listeners.
 */
class PeriodicalUpdateTaskHelper private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<PostLoginPosDataObtainListener>()
    private var active = false
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending load before another is
     * posted.
     */
    private val update = Runnable { load() }

    fun isPostLoginPosDataUpdateTaskActive() = active

    fun startPeriodicalPostLoginPosDataUpdateTask() {
        active = true
        load()
    }

    fun forceUpdatePostLoginPosDataTask() {
        // The next scheduled load then comes a full interval after this one finishes, and only
        // while the task is active.
        handler.removeCallbacks(update)
        load()
    }

    fun stopPeriodicalPostLoginPosDataUpdateTask() {
        active = false
        // A load already running still reports to the listeners but, seeing active false,
        // schedules nothing.
        handler.removeCallbacks(update)
    }

    fun addPostLoginPosDataObtainListener(listener: PostLoginPosDataObtainListener) {
        // Adding the same listener twice keeps one entry.
        if (listener !in listeners) listeners += listener
    }

    fun removePostLoginPosDataObtainListener(listener: PostLoginPosDataObtainListener) {
        listeners -= listener
    }

    /** Loads once now; while the task is active the next load, and only that one, follows after the interval. */
    fun load() {
        object : BackgroundTask<Void, Void, PosData?>() {
            override fun doInBackground(vararg params: Void?): PosData? = try {
                PosData(PosManager.instance().getBalance())
            } catch (e: RuntimeException) {
                Logger.warn(TAG, "POS update failed: $e")
                null
            }

            override fun onPostExecute(result: PosData?) {
                val app = BetdroidApplication.instance()
                // A failed load keeps the last balance; with no user data the new balance is
                // dropped.
                result?.let { data -> app.userData?.balance = data.balance }
                // Listeners hear of failures too, as null; iterating a copy lets a listener remove
                // itself while being called.
                listeners.toList().forEach { it.onDataLoaded(result) }
                if (active) {
                    // Removing any pending load first means overlapping loads still leave one
                    // scheduled, never two.
                    handler.removeCallbacks(update)
                    handler.postDelayed(update, UPDATE_INTERVAL_MS)
                }
            }
        }.execute()
    }

    companion object {
        private const val TAG = "PeriodicalUpdate"
        /**
         * One minute, counted from the end of one load to the start of the next.
         */
        const val UPDATE_INTERVAL_MS = 60_000L
        private val instance = PeriodicalUpdateTaskHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
