package com.dalmenia.betdroid_lib.ui

import android.app.Activity
import android.view.View
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.ui.activity.CommonWebViewActivity

/** A screen that reloads its data on request. */
interface Refreshable {
    fun refresh()
    fun stopRefresh()
}

object ActivityHelper {
    /** The screen's regulation link opens the regulation page. */
    @JvmStatic
    fun initRegulationWebViews(root: View, activity: Activity) {
        // A screen without the link view is left as it is.
        root.findViewById<View>(R.id.regulation_web_link)?.setOnClickListener { CommonWebViewActivity.openRegulationWeb(activity) }
    }
}
