// Stand-in for the Kibana event library (outside analytics): each event goes to the analytics
// service stand-in under its Kibana name.
package com.dalmenia.kibana.model

import com.dalmenia.analytics.AnalyticsService

object KibanaEnumType {
    enum class ScreenViews { newRTAEntryScreen, newRTAFeedbackScreen }
    enum class ClickActionType { OutSideCancel, BackButtonCancel }
}

class KibanaEventTracker private constructor() {
    fun logNewRTAInAppRating() = AnalyticsService.send("kibana.newRTAInAppRating")
    fun logNewRTADialogLikeEvent() = AnalyticsService.send("kibana.newRTADialogLike")
    fun logNewRTADialogDisLikeEvent() = AnalyticsService.send("kibana.newRTADialogDisLike")
    fun logNewRTAFeedBackSubmittedEvent(rating: String) =
        AnalyticsService.send("kibana.newRTAFeedBackSubmitted", mapOf("rating" to rating))
    fun logNewRTACloseEvent(clickAction: String, screen: String) =
        AnalyticsService.send("kibana.newRTAClose", mapOf("clickAction" to clickAction, "screen" to screen))

    companion object {
        private val instance = KibanaEventTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
