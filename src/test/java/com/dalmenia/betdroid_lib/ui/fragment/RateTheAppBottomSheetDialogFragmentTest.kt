/*
 * Checks the rate-the-app bottom sheet shown over HomeActivity. It covers entry-screen texts and
 * styling per feature flag, the like path, and the dislike, rate, submit and thank-you path with
 * its timed auto-close. It also covers close analytics and width per orientation. show() builds a
 * new home activity, installs a fresh sheet as the shared instance, shows it and idles, so each
 * call replaces home and sheet and later lookups reach only the newest dialog. Timed steps move
 * the main looper clock through pass(), while tapStar sleeps and idles in real time.
 */
package com.dalmenia.betdroid_lib.ui.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalmenia.analytics.AnalyticsService
import com.dalmenia.betdroid_lib.BetdroidTest
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity
import com.dalmenia.betdroid_lib.viewModel.RateTheAppViewModel
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateTheAppBottomSheetDialogFragmentTest : BetdroidTest() {
    private lateinit var home: HomeActivity
    private lateinit var sheet: RateTheAppBottomSheetDialogFragment

    private fun show() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        RateTheAppBottomSheetDialogFragment.setInstance(RateTheAppBottomSheetDialogFragment())
        sheet = RateTheAppBottomSheetDialogFragment.getInstance()!!
        sheet.show(home.supportFragmentManager, "rate")
        idle()
    }

    private fun view(id: Int): View = sheet.dialog!!.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Collects the screen parameter of each close event in order, so a duplicate close shows up as
     * an extra entry.
     */
    private fun closeEvents() = AnalyticsService.events.filter { it.name == "kibana.newRTAClose" }.map { it.parameters["screen"] }
    private fun showing() = sheet.dialog?.isShowing == true

    /**
     * One Boolean per star image, true when its drawable was created from the enabled star
     * resource.
     */
    private fun stars() = (view(R.id.ratingBarImages) as LinearLayout).let { row ->
        (0 until row.childCount).map { shadowOf((row.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.rta_star_enabled_row }
    }

    private fun tapStar(position: Int) {
        (view(R.id.ratingBarImages) as LinearLayout).getChildAt(position - 1).performClick()
        // Waits about half a second in real time, idling after each 20 ms sleep.
        repeat(25) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun openFeedback() {
        view(R.id.rtaEntryScreenNegativeBtn).performClick()
        // Two seconds of looper time lets the change to the feedback screen finish.
        pass(2000)
    }

    @Test
    fun entryScreenTakesTheOldKeysAndTheStyleGuideButtons() {
        show()
        assertEquals("Enjoying the app?", text(R.id.rtaEntryScreenTitle))
        assertEquals("Your opinion helps us improve.", text(R.id.rtaEntryScreenDesc2))
        assertEquals("Yes, I like it", text(R.id.rtaEntryScreenPositiveBtn))
        assertEquals(View.GONE, view(R.id.rtsThumbsup).visibility)
        val positive = view(R.id.rtaEntryScreenPositiveBtn)
        val corners = home.resources.getDimensionPixelSize(R.dimen.rta_rounded_corners).toFloat()
        // The positive button uses a GradientDrawable rounded by the rta_rounded_corners
        // dimension, with white text.
        assertEquals(corners, (positive.background as GradientDrawable).cornerRadius, 0f)
        assertEquals(Color.WHITE, (positive as TextView).currentTextColor)
        assertEquals(Color.WHITE, (view(R.id.bottomSheet).background as ColorDrawable).color)
    }

    @Test
    fun rta3AndEpcotChangeTextsFontsAndColors() {
        // With RTA3 on, the title text and color change, a thumbs-up shows and the second
        // description hides; the flag is turned off again before the Epcot case.
        AppConfig.instance().features.enableRTA3 = true
        show()
        assertEquals("Do you like the app?", text(R.id.rtaEntryScreenTitle))
        assertEquals(Color.parseColor("#212121"), (view(R.id.rtaEntryScreenTitle) as TextView).currentTextColor)
        assertNotNull((view(R.id.rtaEntryScreenTitle) as TextView).typeface)
        assertEquals(View.VISIBLE, view(R.id.rtsThumbsup).visibility)
        assertEquals(View.GONE, view(R.id.rtaEntryScreenDesc2).visibility)
        openFeedback()
        assertEquals("What should Betdroid do better?", text(R.id.feedbackTitle))

        AppConfig.instance().features.enableRTA3 = false
        AppConfig.instance().features.enableEpcotFeature = true
        // Epcot takes the sheet background and the title color from its color resources.
        show()
        val epcot = ContextCompat.getColor(home, R.color.epcot_background)
        assertEquals(epcot, (view(R.id.bottomSheet).background as ColorDrawable).color)
        assertEquals(ContextCompat.getColor(home, R.color.epcot_title), (view(R.id.rtaEntryScreenTitle) as TextView).currentTextColor)
    }

    @Test
    fun withoutAStyleGuideTheEntryAndFeedbackScreensStillShow() {
        val market = AppConfig.instance().playMarketConfig
        val style = market.newRateMyAppStyleGuideConfig
        // With no style guide config both screens still render, and RTA3 still shows the thumbs-up
        // with the default title; the finally puts the config back.
        market.newRateMyAppStyleGuideConfig = null
        try {
            show()
            openFeedback()
            assertEquals(View.VISIBLE, view(R.id.feedbackScreen).visibility)
            AppConfig.instance().features.enableRTA3 = true
            show()
            assertEquals("Enjoying the app?", text(R.id.rtaEntryScreenTitle))
            assertEquals(View.VISIBLE, view(R.id.rtsThumbsup).visibility)
        } finally {
            market.newRateMyAppStyleGuideConfig = style
        }
    }

    @Test
    fun likeUsesTheInAppReviewOrElseTheStorePage() {
        show()
        // A FakeReviewManager on the sheet's view model lets the in-app review complete, which
        // logs newRTAInAppRating and closes the sheet.
        ViewModelProvider(sheet)[RateTheAppViewModel::class.java].reviewManager = FakeReviewManager(app)
        view(R.id.rtaEntryScreenPositiveBtn).performClick()
        idle()
        assertTrue(AnalyticsService.events.any { it.name == "kibana.newRTAInAppRating" })
        assertFalse(showing())

        AnalyticsService.events.clear()
        // The new sheet gets its own view model without the fake. The test polls up to ten seconds
        // for it to close and expects newRTADialogLike as the only event.
        show()
        view(R.id.rtaEntryScreenPositiveBtn).performClick()
        repeat(100) { if (showing()) { Thread.sleep(100); idle() } }
        assertEquals(listOf("kibana.newRTADialogLike"), AnalyticsService.events.map { it.name })
        assertFalse(showing())
    }

    @Test
    fun dislikeRateAndSubmitSendsTheFeedbackAndThanksThenCloses() {
        show()
        openFeedback()
        assertEquals(View.VISIBLE, view(R.id.feedbackScreen).visibility)
        assertFalse(view(R.id.feedbackSubmitBtn).isEnabled)
        // One LengthFilter caps the feedback at 500 characters, and submit stays disabled until a
        // star is chosen.
        assertEquals(500, ((view(R.id.feedbackEditText) as EditText).filters.single() as InputFilter.LengthFilter).max)
        tapStar(4)
        assertEquals(listOf(true, true, true, true, false), stars())
        assertTrue(view(R.id.feedbackSubmitBtn).isEnabled)
        // A lower tap replaces the rating and clears the stars above it.
        tapStar(2)
        assertEquals(listOf(true, true, false, false, false), stars())
        (view(R.id.feedbackEditText) as EditText).setText("More tennis")
        view(R.id.feedbackSubmitBtn).performClick()
        // Within two seconds the text and the rating 2 reach the POS. Two seconds later the
        // thank-you screen shows, and the dismiss time of 3 closes it within three more seconds.
        pass(2000)
        assertEquals("More tennis", pos.feedback.single().getString("text"))
        assertEquals(2, pos.feedback.single().getInt("rating"))
        pass(2000)
        assertEquals("Thank you!", text(R.id.thankyouScreenTitle))
        assertTrue(showing())
        pass(3000)
        assertFalse(showing())
    }

    @Test
    fun withoutADismissTimeTheThanksStaysFiveSecondsOrUntilDone() {
        val style = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig
        // A dismiss time of 0 leaves the sheet open at 7.5 s after submit but closed by 9.1 s,
        // which fits about 4 s to the thank-you screen plus 5 s of display.
        style.confirmationScreenDismissTime = 0
        try {
            show()
            openFeedback()
            tapStar(5)
            view(R.id.feedbackSubmitBtn).performClick()
            pass(4000 + 3500)
            assertTrue(showing())
            pass(1600)
            assertFalse(showing())
        } finally {
            // Restores the dismiss time of 3 that the other tests rely on.
            style.confirmationScreenDismissTime = 3
        }
        show()
        openFeedback()
        tapStar(1)
        view(R.id.feedbackSubmitBtn).performClick()
        pass(4000)
        // Done on the thank-you screen closes the sheet without waiting for the timer.
        view(R.id.rtaFinalScrDoneBtn).performClick()
        idle()
        assertFalse(showing())
    }

    @Test
    fun backAndOutsideCancelLogTheCloseOnceForTheScreenShowingAndTheHandleJustDismisses() {
        show()
        // A back key release cancels the sheet and logs one close for the entry screen, plus the
        // gtm close event.
        sheet.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(listOf("newRTAEntryScreen"), closeEvents())
        assertTrue(AnalyticsService.events.any { it.name == "gtm.RateTheAppClose" })

        show()
        openFeedback()
        // Cancelling from the feedback screen logs that screen's name.
        sheet.dialog!!.cancel()
        idle()
        assertEquals(listOf("newRTAEntryScreen", "newRTAFeedbackScreen"), closeEvents())

        show()
        // The handle dismisses without logging a close, so the count stays at two.
        view(R.id.imgHandle).performClick()
        idle()
        assertFalse(showing())
        assertEquals(2, closeEvents().size)
    }

    @Test
    fun widthFollowsTheOrientation() {
        show()
        val width = home.resources.displayMetrics.widthPixels
        // In portrait the sheet uses the full display width. After switching to landscape and
        // notifying the sheet, the width is 80 percent of the new width, truncated to an int.
        assertEquals(width, sheet.dialog!!.window!!.attributes.width)
        RuntimeEnvironment.setQualifiers("+land")
        sheet.onConfigurationChanged(Configuration(home.resources.configuration))
        assertEquals((home.resources.displayMetrics.widthPixels * 0.8).toInt(), sheet.dialog!!.window!!.attributes.width)
    }
}
