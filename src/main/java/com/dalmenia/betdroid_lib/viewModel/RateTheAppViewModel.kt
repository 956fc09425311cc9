/*
 * Drives the rate-the-app sheet through LiveData events that the UI observes. A positive click
 * records the rating and asks the review service for a flow. On success it stores the ReviewInfo
 * and emits showInAppRating; inAppRating(activity) later launches that flow. On failure it emits
 * showRTAFromPS. getRatingFromPS() tries the store pages and emits dialogDismiss or showFeedBack.
 */
package com.dalmenia.betdroid_lib.viewModel

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalmenia.betdroid_lib.Prefs
import com.dalmenia.betdroid_lib.pos.PosManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import support.BackgroundTask
import support.Logger

/**
 * The rate-the-app sheet's decisions: a "like" asks the store for its in-app review and, where the
 * store cannot show one, opens the app's store page; where no store page opens either, the user is
 * asked for feedback instead. Feedback goes to the POS.
 */
class RateTheAppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Unit-valued LiveData act as one-shot signals: each set tells the UI to act, and the
     * value carries nothing.
     */
    val dialogDismiss = MutableLiveData<Unit>()
    val showFeedBack = MutableLiveData<Unit>()
    val showInAppRating = MutableLiveData<Boolean>()
    val showRTAFromPS = MutableLiveData<Unit>()

    /** The store's review service. */
    var reviewManager: ReviewManager = ReviewManagerFactory.create(application)
    private var reviewInfo: ReviewInfo? = null

    fun handleRTAPositiveButtonClick() {
        // Both flags are saved before the store answers, so the sheet counts as rated even if the
        // review request fails.
        Prefs.setRatingGiven(getApplication(), true)
        Prefs.setRateAppPending(getApplication(), false)
        // The completion listener runs on the main thread, which is why the LiveData values can be
        // set directly below.
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewInfo = request.result
                showInAppRating.value = true
            } else {
                showRTAFromPS.value = Unit
            }
        }
    }

    fun inAppRating(activity: Activity) {
        // Without a stored ReviewInfo, for example when called before the request succeeded, this
        // falls back to the store page.
        val info = reviewInfo ?: return getRatingFromPS()
        // Closes the sheet whether the launched flow succeeded or failed.
        reviewManager.launchReviewFlow(activity, info).addOnCompleteListener { dialogDismiss.value = Unit }
    }

    fun getRatingFromPS() {
        val app = getApplication<Application>()
        // Builds two addresses for the same package: the store app's scheme first, then the web
        // page for devices without the store app.
        val pages = listOf("market://details?id=", "https://play.google.com/store/apps/details?id=").map { it + app.packageName }
        // any stops at the first page that starts, so the web page is tried only when no activity
        // handles the store scheme.
        val opened = pages.any { page ->
            try {
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
        // When neither page opened, the user is asked for written feedback instead.
        if (opened) dialogDismiss.value = Unit else showFeedBack.value = Unit
    }

    fun submitFeedback(text: String, rating: Int) {
        object : BackgroundTask<Void, Void, Unit>() {
            override fun doInBackground(vararg params: Void?) {
                try {
                    PosManager.instance().sendFeedback(text, rating)
                } catch (e: RuntimeException) {
                    Logger.warn("RateTheApp", "Feedback not sent: $e")
                }
            }
        }.execute()
    }
}
