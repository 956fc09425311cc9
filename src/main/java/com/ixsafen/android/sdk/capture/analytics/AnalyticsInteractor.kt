package com.ixsafen.android.sdk.capture.analytics

import android.util.Log

/** The SDK's screen events, written to the log under the tag IxsafenAnalytics. */
internal class AnalyticsInteractor {
    fun trackDocumentSelection() = track("DOCUMENT_TYPE_SELECT")

    fun trackNFCIntroScreen() = track("NFC_INTRO")

    private fun track(event: String) {
        // Info level; the events are only logged.
        Log.i("IxsafenAnalytics", event)
    }
}
