package com.dalmenia.betdroid_lib.regulations

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalmenia.betdroid_lib.R

/** One regulation article of the user's country: its logo, its text and the page it links to. */
data class CountryRegulationData(val articleKey: String, val imageURL: String?, val text: String?, val titleLink: String?)

/** The regulation block of a screen; its views are null where the screen has none. */
class RegulationViewHolder(root: View?) {
    /**
     * Every view is null when root is null or the screen lacks it.
     */
    @JvmField val layout: View? = root?.findViewById(R.id.regulation_layout)
    @JvmField val image: ImageView? = root?.findViewById(R.id.regulation_logo)
    @JvmField val infoMessage: TextView? = root?.findViewById(R.id.regulation_info_message)
    @JvmField val progressBar: ProgressBar? = root?.findViewById(R.id.regulation_progress)
}
