package com.dalmenia.betdroid_lib

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity

/** App-wide helpers: the lock-screen spinner, the home screen, the balance refresh. */
class AppHelper private constructor() {
    private var spinner: ProgressBar? = null

    /** A spinner over the activity in front that takes every touch until hidden. */
    fun showLockScreenSpinner() {
        val activity = BetdroidApplication.instance().foregroundActivity ?: return
        // Any earlier spinner is removed first, so two never stack and the field never loses track
        // of one.
        hideLockScreenSpinner()
        spinner = ProgressBar(activity).also {
            // Clickable, so touches stop at the spinner instead of reaching the views beneath it.
            it.isClickable = true
            activity.findViewById<ViewGroup>(android.R.id.content).addView(
                it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
            )
        }
    }

    fun hideLockScreenSpinner() {
        // Does nothing when no spinner is shown, or when it has already left its parent.
        spinner?.let { (it.parent as? ViewGroup)?.removeView(it) }
        spinner = null
    }

    fun getHomeActivityClass(): Class<HomeActivity> = HomeActivity::class.java

    /** Loads the balance from the POS; the POS update's listeners get it. */
    fun updateUserBalance() = PeriodicalUpdateTaskHelper.getInstance().load()

    companion object {
        private val instance = AppHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
