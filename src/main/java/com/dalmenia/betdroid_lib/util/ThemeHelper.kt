/*
 * Resolves sheet colours for Java and Kotlin callers. initialize() reads the Epcot colours once
 * into a map keyed by their resource ids. Each getter then passes a pair of ids to color(). It
 * gets the cached Epcot value when the map exists and the brand's Epcot flag is on, and otherwise
 * the regular colour, read from resources on each call.
 */
package com.dalmenia.betdroid_lib.util

import androidx.core.content.ContextCompat
import com.dalmenia.betdroid_lib.BetdroidApplication
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.brandconfig.AppConfig

/**
 * The colours of the app's sheets: the Epcot palette while the Epcot feature is on and initialize()
 * has loaded it, the regular palette otherwise.
 */
object ThemeHelper {
    /**
     * Null until initialize() runs; while it is null, every getter returns the regular colour,
     * even with the Epcot feature on.
     */
    private var epcot: Map<Int, Int>? = null

    /** Loads the Epcot palette from the resources. */
    @JvmStatic
    fun initialize() {
        // Each resource id maps to its resolved colour int, so later lookups need no resources
        // call.
        epcot = listOf(
            R.color.epcot_background, R.color.epcot_positive_button, R.color.epcot_positive_button_text,
            R.color.epcot_negative_button, R.color.epcot_negative_button_text, R.color.epcot_title, R.color.epcot_description,
        ).associateWith { ContextCompat.getColor(BetdroidApplication.instance(), it) }
    }

    /**
     * Example: with the feature on and the map loaded, color(epcot_title, sheet_text) returns the
     * cached epcot_title value. With the feature off, takeIf yields null and sheet_text is read
     * from resources. The flag is read on every call, so toggling it needs no new initialize().
     */
    private fun color(epcotColor: Int, regularColor: Int): Int =
        epcot?.takeIf { AppConfig.instance().features.isEnableEpcotFeature }?.get(epcotColor) ?: ContextCompat.getColor(BetdroidApplication.instance(), regularColor)

    @JvmStatic fun getEpcotBackgroundColor() = color(R.color.epcot_background, R.color.sheet_background)
    @JvmStatic fun getPositiveBtnBg() = color(R.color.epcot_positive_button, R.color.feedback_positive_button)
    @JvmStatic fun getPositiveBtnTxtColor() = color(R.color.epcot_positive_button_text, R.color.sheet_background)
    @JvmStatic fun getNegativeBtnBg() = color(R.color.epcot_negative_button, R.color.sheet_background)
    @JvmStatic fun getNegativeBtnTxtColor() = color(R.color.epcot_negative_button_text, R.color.sheet_text)
    /**
     * Uses the same pair as the negative button's text colour, so the stroke and the text always
     * match.
     */
    @JvmStatic fun getNegativeButtonStrokeColor() = color(R.color.epcot_negative_button_text, R.color.sheet_text)
    @JvmStatic fun getTitleColor() = color(R.color.epcot_title, R.color.sheet_text)
    @JvmStatic fun getDescColor() = color(R.color.epcot_description, R.color.sheet_text)
    @JvmStatic fun getCancelIconColor() = color(R.color.epcot_description, R.color.sheet_text)
}
