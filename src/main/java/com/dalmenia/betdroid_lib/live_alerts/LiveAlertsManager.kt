package com.dalmenia.betdroid_lib.live_alerts

/** The live alerts (bet and event notifications) the user subscribed to. */
class LiveAlertsManager private constructor() {
    var subscriptions: List<String> = emptyList()
        /**
         * Only updateLiveAlerts replaces the list.
         */
        private set

    fun updateLiveAlerts(subscriptions: List<String>?) {
        // A null list clears the subscriptions; it does not keep the old ones.
        this.subscriptions = subscriptions.orEmpty()
    }

    companion object {
        private val instance = LiveAlertsManager()

        @JvmStatic
        fun instance() = instance
    }
}
