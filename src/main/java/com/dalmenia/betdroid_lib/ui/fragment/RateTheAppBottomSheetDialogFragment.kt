/*
 * Runs a rate-the-app bottom sheet through three screens: an entry screen with a positive and a
 * negative button, a feedback screen with a tappable star row and a text box, and a thank-you
 * screen that closes itself after a delay. onCreateView inflates the binding, gets
 * RateTheAppViewModel, reads style flags from AppConfig and then wires observers, strings, buttons
 * and stars, in an order that later steps depend on. LiveData from the view model drives
 * dismissal, the switch to feedback and the native in-app rating. Star taps keep currentRating,
 * which the submit callback reads once its delay ends. Most styling splits on isEnableRTA3 and the
 * Epcot flag stored on the binding, and back-key and outside-cancel closes both log through
 * handleDismiss.
 */
package com.dalmenia.betdroid_lib.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.get
import androidx.core.widget.ImageViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.dalmenia.betdroid_lib.BetdroidApplication
import com.dalmenia.betdroid_lib.Prefs
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.databinding.FragBottomsheetRateTheAppBinding
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.PlayMarketConfig
import com.dalmenia.betdroid_lib.tracking.GTMTracker
import com.dalmenia.betdroid_lib.ui.view.LoadingButton
import support.Logger
import com.dalmenia.betdroid_lib.util.ThemeHelper
import com.dalmenia.betdroid_lib.util.UiHelper
import com.dalmenia.betdroid_lib.viewModel.RateTheAppViewModel
import com.dalmenia.kibana.model.KibanaEnumType
import com.dalmenia.kibana.model.KibanaEventTracker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Implements LoadingButtonListener so the feedback submit button can call LoadingButtonClicked;
 * showFeedBack registers this fragment with setListener each time the feedback screen opens.
 */
class RateTheAppBottomSheetDialogFragment :
    BottomSheetDialogFragment(), LoadingButton.LoadingButtonListener {

    /**
     * Count of filled stars, 0 meaning none. Star views carry 1-based tags, so a rating of n fills
     * children 0 to n-1. loadRatingWithAnim and clearselection write it, onCreateView resets it to
     * 0, and LoadingButtonClicked reads it when submitting.
     */
    private var currentRating: Int = 0
    private lateinit var binding: FragBottomsheetRateTheAppBinding
    private lateinit var rateTheAppViewModel: RateTheAppViewModel

    /**
     * Copied from newRateMyAppStyleGuideConfig.isRoundedCornersForButtons in onCreateView when
     * that config exists, otherwise it stays false. It chooses between getRoundedCornerDrawable
     * and the plain drawable for the buttons.
     */
    private var roundedCorners = false
    /**
     * Used by both screen switches: the old part fades out over 750 ms, then the new screen fades
     * in over 750 ms after a 200 ms start delay, so one switch takes about 1.7 s.
     */
    private var animDuration = 750L
    private var animDelay = 200L
    /**
     * Default of 5000 ms. setThankyouDismissTime replaces it with the configured seconds converted
     * to milliseconds when that value is nonzero, for example 3 becomes 3000.
     */
    private var thankYouDismissTime = 5000L
    /**
     * Delay between a submit click and the actual submission in LoadingButtonClicked.
     */
    private var submitBtnAnimTime = 2000L
    /**
     * Minimum line counts for the feedback text box; setAlignment applies the first in portrait
     * and the second in other orientations.
     */
    private var potraitMinLines = 8
    private var landscapeMinLines = 4
    /**
     * Localization keys for the non-RTA3 path of setSiteCoreStringsForRateTheApp. A key with no
     * entry leaves the layout's own text in place.
     */
    val RTA_ENTRY_SCREEN_TITLE = "good_time_title"
    val RTA_ENTRY_SCREEN_PRIMARY_DESC = "good_time_primary_title"
    val RTA_ENTRY_SCREEN_SECONDARY_DESC = "good_time_secondary_title"
    val RTA_ENTRY_SCREEN_POSITIVE_BTN = "good_time_secondary_button_title"
    val RTA_ENTRY_SCREEN_NEGATIVE_BTN = "good_time_primary_button_title"
    val FEEDBACK_DIALOG_TITLE = "feedback_title"
    val FEEDBACK_DIALOG_DESC = "feedback_sub_title"
    val FEEDBACK_SUBMIT_BTN = "feedback_button_title"
    val THANKYOU_DIALOG_TITLE = "feedback_success_title"
    val THANKYOU_DIALOG_DESC = "feedback_success_sub_title"
    val FEEDBACK_PLACEHOLDER_TEXT = "feedback_comment_placeholder_title"
    /**
     * Localization keys for the RTA3 unified-style path; each one also chooses which font and
     * color fields from unifiedAppStyles are applied with it.
     */
    val feedback_first_header_title = "feedback_first_header_title"
    val feedback_first_sub_header_title = "feedback_first_sub_header_title"
    val feedback_first_primary_button_title = "feedback_first_primary_button_title"
    val feedback_first_secondary_button_title = "feedback_first_secondary_button_title"
    val feedback_second_header_title = "feedback_second_header_title"
    val feedback_second_comment_placeholder_title =
        "feedback_second_comment_placeholder_title"
    val feedback_second_submit_button_title = "feedback_second_submit_button_title"
    val feedback_third_header_title = "feedback_third_header_title"
    val feedback_third_sub_header_title = "feedback_third_sub_header_title"
    val feedback_third_submit_button_title = "feedback_third_submit_button_title"

    /**
     * Set to true only by the back-key handler in onCreateDialog; onCancel reads it and clears it,
     * and onCreateView resets it.
     */
    private var isDismissHandled: Boolean = false

    companion object {
        private var instance: RateTheAppBottomSheetDialogFragment? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): RateTheAppBottomSheetDialogFragment? {
            // A new fragment is made only while none is stored; after that every call returns the
            // same object until setInstance swaps it.
            if (instance == null) {
                setInstance(RateTheAppBottomSheetDialogFragment())
            }
            return instance
        }

        fun setInstance(
            bottomSheetDialogFragment: RateTheAppBottomSheetDialogFragment
        ) {
            instance = bottomSheetDialogFragment
        }
    }

    /**
     * Each child's tag must read as an integer, its 1-based star position, or toInt throws on tap.
     * A tap above the current rating fills up to it; a tap at or below clears the stars above it.
     * Example: rating 3, tap star 5 fills stars 4 and 5; tap star 2 empties star 3; tap star 3
     * empties nothing, but with RTA3 it replays the pop on star 3.
     */
    private fun addListeners(layout: LinearLayout) {
        for (i in 0 until layout.childCount) {
            layout[i]
                .setOnClickListener { view ->
                    val viewPos = view.tag.toString().toInt()
                    if (viewPos > currentRating)
                        loadRatingWithAnim(viewPos, layout)
                    else clearselection(viewPos, currentRating, layout)
                }
        }
    }

    /**
     * Observes with the fragment itself as lifecycle owner. onCreateView calls this after the view
     * model and binding exist, since the handlers touch both.
     */
    private fun addObservers() {

        // Any emission closes the sheet; the value is ignored.
        rateTheAppViewModel.dialogDismiss.observe(this, {
            dismiss()
        })

        // Any emission switches to the feedback screen, the same step the negative button takes.
        rateTheAppViewModel.showFeedBack.observe(this, {
            showFeedBack()
        })
        rateTheAppViewModel.showInAppRating.observe(this, {
            // Only a true value starts the native flow. INVISIBLE hides the sheet's content but
            // keeps its layout space.
            if (it == true) {
                KibanaEventTracker.getInstance().logNewRTAInAppRating()
                // Show native in-app rating
                requireView().visibility = View.INVISIBLE
                val activity = requireActivity()
                rateTheAppViewModel.inAppRating(activity)
            }
        })
        // Any emission asks the view model for the Play Store rating and logs a like event.
        rateTheAppViewModel.showRTAFromPS.observe(this, {
            rateTheAppViewModel.getRatingFromPS()
            KibanaEventTracker.getInstance().logNewRTADialogLikeEvent()
        })
    }

    /**
     * Empties stars pos1+1 to pos2 (1-based), which are children pos1 to pos2-1, from the top
     * down, then sets currentRating to pos1. Example: pos1 2, pos2 5 runs i = 5, 4, 3 and empties
     * children 4, 3 and 2, leaving rating 2. When pos1 equals pos2 nothing is emptied. With RTA3
     * on, pos1 must be at least 1, as layout[pos1 - 1] throws otherwise.
     */
    private fun clearselection(pos1: Int, pos2: Int, layout: LinearLayout) {
        Log.e("RatingPos", pos1.toString())
        Log.e("RatingCurrent", currentRating.toString())
        if (pos1 + 1 <= pos2)
            for (i in pos2 downTo pos1 + 1) {
                loadEmptyStar(layout[i - 1] as AppCompatImageView)
            }
        if (AppConfig.instance().featuresConfig.isEnableRTA3) {
            showAnimation(layout[pos1 - 1] as AppCompatImageView)
        }
        currentRating = pos1
        Log.e("Rating", currentRating.toString())
    }

    /**
     * Width in pixels from the current display metrics, read fresh on every call so a rotation
     * gives the new width.
     */
    private fun getDeviceWidth(): Float {
        val displayMetrics = resources.displayMetrics
        return displayMetrics.widthPixels.toFloat()
    }

    /**
     * Maps the font names used in the unified style config to bundled font resources; any other
     * name, including an empty one, falls back to Poppins Medium.
     */
    private fun getFontIdBasedonFont(fontName: String): Int {
        return when (fontName) {
            "poppinMedium" -> R.font.poppins_medium
            "robotoBold" -> R.font.roboto_bold
            "robotoCondensedBold" -> R.font.roboto_condensed_bold
            "robotoCondensedRegular" -> R.font.roboto_condensed_regular
            "kanitRegular" -> R.font.kanit_regular
            "robotoNormal" -> R.font.roboto_regular
            else -> R.font.poppins_medium // Fallback font in case of unknown font
        }
    }

    /**
     * Precedence: with RTA3 on and a non-empty unified firstScreenPositiveButtonBackgroundColor,
     * that color wins; otherwise rtaPositiveButtonColor from the style config; with no style
     * config, the resource color. A null unifiedAppStyles or null color reaches the elvis branch.
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private fun getPositiveButtonColor(): Int {
        val playMarketConfig = AppConfig.instance().playMarketConfig
        val isRTA3Enabled = AppConfig.instance().featuresConfig.isEnableRTA3
        return if (playMarketConfig != null && playMarketConfig.newRateMyAppStyleGuideConfig != null) {
            playMarketConfig.newRateMyAppStyleGuideConfig?.unifiedAppStyles?.firstScreenPositiveButtonBackgroundColor?.let {
                if (it.isNotEmpty() && isRTA3Enabled) {
                    Color.parseColor(it)
                } else {
                    Color.parseColor(playMarketConfig.newRateMyAppStyleGuideConfig.rtaPositiveButtonColor)
                }
            } ?: Color.parseColor(playMarketConfig.newRateMyAppStyleGuideConfig.rtaPositiveButtonColor)
        } else {
            ContextCompat.getColor(requireContext(), R.color.feedback_positive_button)
        }
    }

    /**
     * Used to tint filled stars on the non-RTA3 path: the configured ratingFillColor when the
     * style config exists, otherwise the resource color.
     */
    private fun getRatingFillColor(): Int {
        val playMarketConfig = AppConfig.instance().playMarketConfig
        return if (playMarketConfig != null && playMarketConfig.newRateMyAppStyleGuideConfig != null) {
            Color.parseColor(playMarketConfig.newRateMyAppStyleGuideConfig.ratingFillColor)
        } else {
            ContextCompat.getColor(requireContext(), R.color.feedback_rating_fill_color)
        }
    }

    private fun getRoundedCornerDrawable(drawableResId: Int): GradientDrawable {
        // The drawable resource must be a shape, because the cast to GradientDrawable throws
        // otherwise. It is mutated, so the corner radius does not reach other users of the same
        // resource.
        val drawable = ContextCompat.getDrawable(requireContext(), drawableResId)?.mutate() as GradientDrawable
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.rta_rounded_corners).toFloat()
        drawable.cornerRadius = cornerRadius
        return drawable
    }

    /**
     * Called from onStart and onConfigurationChanged. Height always wraps content. Portrait uses
     * the full device width with start alignment; any other orientation uses 80 percent, for
     * example 2400 px becomes 1920 px, with centered content.
     */
    private fun handleBottomSheetWidth() {
        val orientation = resources.configuration.orientation
        val layoutParams = WindowManager.LayoutParams().apply {
            // Copying first keeps the window's other attributes, so only width and height change
            // when the result is assigned back.
            copyFrom(dialog?.window?.attributes) // Copy current attributes
            height = ViewGroup.LayoutParams.WRAP_CONTENT // Set height to wrap content
        }

        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Set width to fill the screen in portrait mode
                layoutParams.width = getDeviceWidth().toInt()
                this.setAlignment(true) // Adjust content alignment
            }
            else -> {
                // Set width to 80% of the screen in landscape mode
                layoutParams.width = (getDeviceWidth() * 0.8).toInt()
                this.setAlignment(false)
            }
        }

        dialog?.window?.attributes = layoutParams // Apply the updated layout parameters
    }

    /**
     * Sets up the entry screen buttons and their click handlers
     */
    private fun handleRTAEntryScreen() {
        // The drawables go first; they read roundedCorners and binding.isEpcotEnabled, which
        // onCreateView sets before calling this.
        setRTAPositiveButtonDrawable()
        setRTANegativeButtonDrawable()

        // The positive choice is left to the view model, while the negative choice switches to the
        // feedback screen directly.
        binding.rtaEntryScreenPositiveBtn.setOnClickListener {
            rateTheAppViewModel.handleRTAPositiveButtonClick()
        }
        binding.rtaEntryScreenNegativeBtn.setOnClickListener {
            showFeedBack()
        }
        binding.imgHandle.setOnClickListener {
            dismiss()
        }
        // Set color from json file received from Appconfig
        if (AppConfig.instance().playMarketConfig?.newRateMyAppStyleGuideConfig?.rtaPositiveButtonTextColor != null) {
            binding.rtaEntryScreenPositiveBtn.setTextColor(
                Color.parseColor(
                    AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.rtaPositiveButtonTextColor
                )
            )
        }
    }

    /**
     * Sets binding.isEpcotEnabled, which the button, star and text setup read later. Any exception
     * from the config or ThemeHelper leaves the flag false, so the default styling applies.
     */
    private fun isEpcotEnabled() {
        try {
            if (AppConfig.instance().featuresConfig.isEnableEpcotFeature) {
                ThemeHelper.initialize()
                binding.bottomSheet.setBackgroundColor(ThemeHelper.getEpcotBackgroundColor())
                binding.isEpcotEnabled = true
            } else {
                binding.isEpcotEnabled = false
            }
        } catch (e: Exception) {
            Logger.e("exception", "message" + e.message)
            binding.isEpcotEnabled = false
        }
    }

    /**
     * With RTA3 the disabled star drawable is used untinted; otherwise the row drawable gets the
     * configured empty-star tint when one exists.
     */
    private fun loadEmptyStar(view: AppCompatImageView) {
        if (AppConfig.instance().featuresConfig.isEnableRTA3) {
            view.setImageResource(R.drawable.rta_star_disabled)
        } else {
            view.setImageResource(R.drawable.rta_star_disabled_row)
            setEmptyStartColor(view)
        }
    }

    /**
     * With RTA3 the filled drawable also plays the pop animation; otherwise the row drawable is
     * tinted with getRatingFillColor.
     */
    private fun loadRatingStar(view: AppCompatImageView) {
        if (AppConfig.instance().featuresConfig.isEnableRTA3) {
            view.setImageResource(R.drawable.rta_star_enabled)
            showAnimation(view)
        } else {
            view.setImageResource(R.drawable.rta_star_enabled_row)
            ImageViewCompat.setImageTintList(
                view, ColorStateList.valueOf(
                    getRatingFillColor()
                )
            )
        }
    }

    private fun loadRatingWithAnim(pos1: Int, layout: LinearLayout) {
        if (pos1 < currentRating && currentRating != 0) {
            clearselection(pos1, currentRating, layout)
        }
        // Fills stars from the current rating up to pos1 on a worker thread, posting each one to
        // the UI thread. With RTA3 on, a 300 ms pause between posts staggers the pop animation, so
        // rating 0 to 5 takes about 1.5 s. currentRating is updated before the loop starts, so a
        // tap in that window sees the new value, and a star above a lower later tap stays empty.
        val from = currentRating
        currentRating = pos1
        thread {
            var counter = from
            while (counter < pos1) {
                // The index is copied because counter changes before the posted block runs on the
                // UI thread.
                val index = counter
                activity?.runOnUiThread { if (index < currentRating) loadRatingStar(layout.getChildAt(index) as AppCompatImageView) }
                if (AppConfig.instance().featuresConfig.isEnableRTA3) Thread.sleep(300)
                counter++
            }
        }
        // This runs right after the thread starts, not after the stars finish, so the submit
        // button is enabled and colored as soon as any star is tapped. Epcot uses the theme color,
        // other setups the configured positive color.
        val submitButtonColor = if (binding.isEpcotEnabled == true) {
            ThemeHelper.getPositiveBtnBg()
        } else {
            getPositiveButtonColor()
        }
        binding.feedbackSubmitBtn.setLayoutEnabled(true)
        setFeedBackSubmitButtonColor(submitButtonColor)
    }

    /**
     * Replaces every "%@" with the brand name from feedbackConfig, or else the brand_name string
     * resource, or an empty string when detached. Example: "Rate %@" with brand "X" gives "Rate
     * X". Only the RTA3 second-screen title passes through here.
     */
    private fun replaceString(inputString: String): String {
        return if (AppConfig.instance().feedbackConfig != null && AppConfig.instance().feedbackConfig.brandName != null) {
            val replaceStr = AppConfig.instance().feedbackConfig.brandName
            inputString.replace("%@", replaceStr)
        } else {
            val replaceStr = context?.getString(R.string.brand_name) ?: ""
            inputString.replace("%@", replaceStr)
        }
    }

    /**
     * Portrait aligns text to the start and pins the star row left with bias 0; other orientations
     * center both with bias 0.5. With RTA3 on, every listed text view is centered whatever the
     * orientation.
     */
    private fun setAlignment(isPortrait: Boolean) {
        val layoutParams = binding.ratingBar.layoutParams as ConstraintLayout.LayoutParams
        val alignment: Int
        if (isPortrait) {
            alignment = Gravity.START
            binding.feedbackEditText.minLines = potraitMinLines
            layoutParams.horizontalBias = 0.0f
        } else {
            alignment = Gravity.CENTER
            binding.feedbackEditText.minLines = landscapeMinLines
            layoutParams.horizontalBias = 0.5f
        }
        binding.rtaEntryScreenTitle.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.rtaEntryScreenDesc.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.rtaEntryScreenDesc2.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.feedbackTitle.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.feedbackDesc.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.thankyouScreenTitle.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
        binding.thankyouScreenDesc.gravity =
            if (AppConfig.instance().featuresConfig.isEnableRTA3) Gravity.CENTER else alignment
    }

    /**
     * Requires playMarketConfig to be non-null: the explicit non-null type makes Kotlin throw when
     * it is null. Without a configured empty-star color the view's tint is left as it was.
     */
    private fun setEmptyStartColor(view: AppCompatImageView) {
        val playMarketConfig: PlayMarketConfig = AppConfig.instance().playMarketConfig
        if (playMarketConfig.newRateMyAppStyleGuideConfig != null &&
            playMarketConfig.newRateMyAppStyleGuideConfig.emptyStarColor != null
        ) {
            ImageViewCompat.setImageTintList(
                view,
                ColorStateList.valueOf(
                    Color.parseColor(
                        playMarketConfig.newRateMyAppStyleGuideConfig.emptyStarColor
                    )
                )
            )
        }
    }

    /**
     * The plain setup (no Epcot, no RTA3) uses positive_btn, rounded when configured; Epcot or
     * RTA3 use epcot_feedback_submit_btn. Each drawable is mutated before being handed to the
     * button with the color.
     */
    private fun setFeedBackSubmitButtonColor(color: Int) {
        val button = if (!(binding.isEpcotEnabled == true) && !AppConfig.instance().featuresConfig.isEnableRTA3) {
            if (roundedCorners) {
                getRoundedCornerDrawable(drawableResId = R.drawable.positive_btn)
            } else {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.positive_btn
                )?.mutate() as GradientDrawable
            }
        } else {
            ContextCompat.getDrawable(
                requireContext(), R.drawable.epcot_feedback_submit_btn
            )?.mutate() as GradientDrawable
        }
        binding.feedbackSubmitBtn.setButtonColor(color, button)
    }

    /**
     * Changes the background only when roundedCorners is true; otherwise the layout's background
     * stays. The plain setup gets the rounded bordered shape, Epcot or RTA3 get the theme fill and
     * a 2-pixel stroke in the theme color.
     */
    private fun setRTANegativeButtonDrawable() {
        if (roundedCorners) {
            if (!AppConfig.instance().featuresConfig.isEnableRTA3 && binding.isEpcotEnabled != true) {
                binding.rtaEntryScreenNegativeBtn.background =
                    getRoundedCornerDrawable(R.drawable.transparent_bordered_btn)
            } else {
                val drawable = ContextCompat.getDrawable(
                    requireContext(), R.drawable.epcot_negitive_button_bg
                )?.mutate() as GradientDrawable?
                drawable?.setColor(ThemeHelper.getNegativeBtnBg())
                drawable?.setStroke(2, ThemeHelper.getNegativeButtonStrokeColor())
                binding.rtaEntryScreenNegativeBtn.background = drawable
            }
        }
    }

    /**
     * Epcot tints its own shape with the theme color. Otherwise positive_btn is used, rounded when
     * configured, except that rounded corners with RTA3 switch to epcot_positive_button_bg, even
     * without Epcot. The non-Epcot result is then tinted with getPositiveButtonColor.
     */
    private fun setRTAPositiveButtonDrawable() {
        if (binding.isEpcotEnabled == true) {
            val drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.epcot_positive_button_bg
            )?.mutate() as GradientDrawable?
            drawable?.setTint(ThemeHelper.getPositiveBtnBg())
            binding.rtaEntryScreenPositiveBtn.background = drawable
        } else {
            var drawable = if (roundedCorners) {
                getRoundedCornerDrawable(R.drawable.positive_btn)
            } else {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.positive_btn
                )?.mutate() as GradientDrawable
            }
            if (roundedCorners && AppConfig.instance().featuresConfig.isEnableRTA3) {
                drawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.epcot_positive_button_bg
                )?.mutate() as GradientDrawable
            }
            drawable.setTint(getPositiveButtonColor())
            binding.rtaEntryScreenPositiveBtn.background = drawable
        }
    }

    private fun setThankyouDismissTime() {
        val playMarketConfig = AppConfig.instance().playMarketConfig
        // A missing config or a value of 0 keeps the 5000 ms default.
        if (playMarketConfig != null && playMarketConfig.newRateMyAppStyleGuideConfig != null && playMarketConfig.newRateMyAppStyleGuideConfig.confirmationScreenDismissTime != 0) {
            thankYouDismissTime = TimeUnit.SECONDS.toMillis(
                AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.confirmationScreenDismissTime.toLong()
            )
        }
    }

    /**
     * The length filter is added only for a positive maximum, and it replaces any filters the text
     * box already had. Losing focus hides the keyboard.
     */
    private fun setUpFeedBackEditText() {
        if (AppConfig.instance().feedbackConfig.feedbackTextMaxLength > 0) {
            val filterArray =
                arrayOf<InputFilter>(InputFilter.LengthFilter(AppConfig.instance().feedbackConfig.feedbackTextMaxLength))
            binding.feedbackEditText.filters = filterArray
        }
        binding.feedbackEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                UiHelper.hideVirtualKeyboard(binding.feedbackEditText, 0L)
            }
        }
    }

    /**
     * Enables and colors the submit button, then empties every star. showFeedBack later disables
     * and grays the button, so on the feedback screen it stays disabled until the first star tap
     * re-enables it in loadRatingWithAnim.
     */
    private fun setupRatingImageViews(layout: LinearLayout) {
        val color = if (binding.isEpcotEnabled == true) {
            ThemeHelper.getPositiveBtnBg()
        } else {
            getPositiveButtonColor()
        }
        binding.feedbackSubmitBtn.setLayoutEnabled(true)
        setFeedBackSubmitButtonColor(color)
        for (i in 0 until layout.childCount) {
            loadEmptyStar(layout.getChildAt(i) as AppCompatImageView)
        }
    }

    private fun showAnimation(view: AppCompatImageView) {
        // Loaded fresh on every call, so each star runs its own Animation object.
        val anim = AnimationUtils.loadAnimation(context, R.anim.pop_animation)
        view.startAnimation(anim)
    }

    /**
     * Reached from the negative button and the showFeedBack observer. It clears the pending flag
     * and marks a rating as given before anything else. The steps after the fade call run at once,
     * not when the fade ends, so the submit button is already disabled when the feedback screen
     * appears.
     */
    private fun showFeedBack() {
        Prefs.setRateAppPending(activity, false)
        Prefs.setRatingGiven(activity, true)
        KibanaEventTracker.getInstance().logNewRTADialogDisLikeEvent()
        binding.rtaEntryScreen.animate().alpha(0.0f).setDuration(animDuration)
            .setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding.rtaEntryScreen.visibility = View.GONE
                    // The thumbs-up view is hidden with the entry screen, as it belongs to the
                    // entry screen under RTA3.
                    binding.rtsThumbsup.visibility = View.GONE
                    binding.feedbackScreen.visibility = View.VISIBLE
                    // Alpha is reset to 0 in the same pass as the visibility change, so the screen
                    // fades in from transparent rather than first showing at full opacity.
                    binding.feedbackScreen.alpha = 0.0f
                    binding.feedbackScreen.animate().alpha(1.0f).setDuration(animDuration)
                        .setInterpolator(LinearInterpolator())
                        .setStartDelay(animDelay)
                        .start()
                }
            }).start()
        setUpFeedBackEditText()
        binding.feedbackSubmitBtn.setLayoutEnabled(false)
        setFeedBackSubmitButtonColor(
            ContextCompat.getColor(
                requireContext(), R.color.button_disabled_color
            )
        )
        // Registering here means a submit click only reaches LoadingButtonClicked once the
        // feedback screen has been opened.
        binding.feedbackSubmitBtn.setListener(this)

        // Set color from json file received from Appconfig
        if (AppConfig.instance().playMarketConfig?.newRateMyAppStyleGuideConfig?.rtaPositiveButtonTextColor != null) {
            binding.feedbackSubmitBtn.buttonLabelTextView.setTextColor(
                Color.parseColor(
                    AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.rtaPositiveButtonTextColor
                )
            )
        }
    }

    /**
     * Fades out only the submit button, then swaps the feedback screen for the thank-you screen.
     * Once the fade-in ends, the sheet closes after thankYouDismissTime; with the defaults that is
     * 750 + 200 + 750 + 5000 ms, about 6.7 s after the call. The done button closes it sooner, but
     * it is wired only after the first fade ends.
     */
    private fun showThankYouPage() {
        binding.feedbackSubmitBtn.animate().alpha(0.0f).setDuration(animDuration)
            .setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding.feedbackScreen.visibility = View.GONE
                    binding.thankYouScreen.visibility = View.VISIBLE
                    binding.thankYouScreen.alpha = 0.0f
                    binding.thankYouScreen.animate().alpha(1.0f).setDuration(animDuration)
                        .setInterpolator(LinearInterpolator())
                        .setStartDelay(animDelay)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Close the thank-you screen automatically after the configured time
                                Handler(Looper.getMainLooper()).postDelayed({
                                    // The delayed close skips a fragment that is no longer added,
                                    // such as one already closed by the done button.
                                    if (isAdded) {
                                        dismiss()
                                    }
                                }, thankYouDismissTime)
                            }
                        })
                        .start()
                    binding.rtaFinalScrDoneBtn.setOnClickListener { dismiss() }
                }
            })
            .start()
    }

    /**
     * Waits submitBtnAnimTime (2000 ms) on the main looper before acting. The rating and the text
     * are read when the delay ends, so a star tap during the wait is the one submitted; a rating
     * of 4 is logged as "4".
     */
    override fun LoadingButtonClicked() {
        Handler(Looper.getMainLooper()).postDelayed({
            val rating = currentRating
            KibanaEventTracker.getInstance()
                .logNewRTAFeedBackSubmittedEvent(rating.toString())
            GTMTracker.getInstance(activity)
                .onRateTheAppEvent(GTMTracker.RateTheApp.RateTheAppSubmit)
            rateTheAppViewModel.submitFeedback(
                binding.feedbackEditText.text.toString(), rating
            )
            showThankYouPage()
            Prefs.setRateAppPending(activity, false)
        }, submitBtnAnimTime)
    }

    @Suppress("DEPRECATION")
    fun getItalicText(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                "<i>$text</i>",
                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            HtmlCompat.fromHtml(
                "<i>$text</i>",
                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY
            )
        }
    }

    /**
     * Logs a close for whichever screen is visible, with kibanaClickAction naming what closed it.
     * The entry screen also clears the pending flag and increments the cancel count; the feedback
     * screen only logs; a close from the thank-you screen logs nothing.
     */
    fun handleDismiss(kibanaClickAction: String) {

        if (binding.rtaEntryScreen.visibility == View.VISIBLE) {
            Prefs.setRateAppPending(activity, false)
            Prefs.incrementCancelCount(context, false)

            // Handles Kibana & GTM Event on cancel RTA EntryScreen
            KibanaEventTracker.getInstance()
                .logNewRTACloseEvent(
                    kibanaClickAction, KibanaEnumType.ScreenViews.newRTAEntryScreen.name
                )
            GTMTracker.getInstance(activity)
                .onRateTheAppEvent(GTMTracker.RateTheApp.RateTheAppClose)
        } else if (this.binding.feedbackScreen.visibility == View.VISIBLE) {
            // Handles Kibana & GTM Event on cancel RTA FeedbackScreen
            KibanaEventTracker.getInstance()
                .logNewRTACloseEvent(
                    kibanaClickAction, KibanaEnumType.ScreenViews.newRTAFeedbackScreen.name
                )
            GTMTracker.getInstance(activity)
                .onRateTheAppEvent(GTMTracker.RateTheApp.RateTheAppFbClose)
        }
    }

    /**
     * A back press calls handleDismiss itself and sets isDismissHandled before dismiss(). That
     * flag stops a cancel arriving afterwards from logging the close a second time. The flag is
     * then reset, and it is reset when the view is created again, so the next outside cancel is
     * logged again.
     */
    override fun onCancel(dialogInterface: DialogInterface) {
        super.onCancel(dialogInterface)
        if (this.isDismissHandled.not()) {
            handleDismiss(KibanaEnumType.ClickActionType.OutSideCancel.name)
        } else {
            this.isDismissHandled = false
        }
    }

    /**
     * Handle bottomSheet  width dynamically
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleBottomSheetWidth()

    }

    /**
     * Requires an attached context: without one the dialog stays null and the final !! throws.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var bottomSheetDialog: BottomSheetDialog? = null
        if (context != null) {
            bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
        }
        bottomSheetDialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            // design_bottom_sheet is the Material container that holds the content; the !! throws
            // if it is absent.
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    // A drag that collapses or half-expands the sheet is pushed back to expanded.
                    // post defers the change until the current state callback has returned.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {

                        // Prevent it from being Half Expanded or Collapsed
                        bottomSheet.post {
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        // Only the key-up of back is taken here; the key-down returns false and passes through.
        // Returning true marks the key-up as consumed.
        bottomSheetDialog?.setOnKeyListener { _, keyCode, event ->
            // Handle dismiss on back button Pressed from Device
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // handleDismiss runs before dismiss, while the screens still show their
                // visibility, so it can tell which screen was open.
                handleDismiss(KibanaEnumType.ClickActionType.BackButtonCancel.name)
                this@RateTheAppBottomSheetDialogFragment.isDismissHandled = true
                dismiss()
                true
            } else false
        }
        return bottomSheetDialog!!
    }

    /**
     * The order matters: roundedCorners and the Epcot flag must be set before the strings, buttons
     * and stars read them. currentRating and isDismissHandled are reset because getInstance can
     * hand back the same fragment for another showing.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.frag_bottomsheet_rate_the_app, container, false
        )

        // The Epcot background color is applied here for every configuration; isEpcotEnabled sets
        // it again only when Epcot is on.
        binding.bottomSheet.setBackgroundColor(ThemeHelper.getEpcotBackgroundColor())

        rateTheAppViewModel =
            ViewModelProvider(this).get(RateTheAppViewModel::class.java)
        if (AppConfig.instance().playMarketConfig != null && AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig != null) {
            roundedCorners =
                AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.isRoundedCornersForButtons
        }
        isEpcotEnabled()
        addObservers()
        setSiteCoreStringsForRateTheApp()
        setThankyouDismissTime()
        currentRating = 0
        isDismissHandled = false
        handleRTAEntryScreen()
        // The image star row is the one used; ratingBar stays hidden and only its layout bias is
        // changed in setAlignment.
        binding.ratingBarImages.visibility = View.VISIBLE
        binding.ratingBar.visibility = View.GONE
        // RTA3 shows the thumbs-up and the Lottie done view and hides the static success image and
        // both second descriptions; the other path does the reverse.
        if (AppConfig.instance().featuresConfig.isEnableRTA3) {
            binding.rtsThumbsup.visibility = View.VISIBLE
            binding.rtaFinalDoneLottie.visibility = View.VISIBLE
            binding.imgSuccess.visibility = View.GONE
            binding.rtaEntryScreenDesc2.visibility = View.GONE
            binding.feedbackDesc.visibility = View.GONE
        } else {
            binding.rtsThumbsup.visibility = View.GONE
            binding.rtaFinalDoneLottie.visibility = View.GONE
            binding.imgSuccess.visibility = View.VISIBLE
            binding.rtaEntryScreenDesc2.visibility = View.VISIBLE
            binding.feedbackDesc.visibility = View.VISIBLE
        }
        // Stars are emptied before their tap listeners are added, so no tap sees a half-built row.
        setupRatingImageViews(binding.ratingBarImages)
        addListeners(binding.ratingBarImages)
        return binding.root
    }

    /**
     * Called after super.onStart, which shows the dialog, so its window attributes can be set
     * here.
     */
    override fun onStart() {
        super.onStart()

        // Handle bottomSheet  width dynamically
        handleBottomSheetWidth()
    }

    /**
     * The view's parent must be a child of a CoordinatorLayout, or the cast throws. setMargins
     * takes pixels, so the top gap is 20 px at any screen density.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as View).apply {
            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                setMargins(0, 20, 0, 0)
            }
        }
    }

    /**
     * With RTA3 on and unifiedAppStyles present, each of nine labels gets its localized text, a
     * font from getFontIdBasedonFont and, when the configured string is non-empty, a color.
     * Otherwise Epcot theme colors are applied when that flag is set, then eleven keys fill text
     * with no font changes. A null siteCoreData or a missing key leaves the layout's text, font
     * and color untouched.
     */
    fun setSiteCoreStringsForRateTheApp() {
        val siteCoreData = BetdroidApplication.instance().siteCoreData
        val isEnableRTA3 = AppConfig.instance().featuresConfig.isEnableRTA3
        if (isEnableRTA3 && AppConfig.instance().playMarketConfig?.newRateMyAppStyleGuideConfig?.unifiedAppStyles != null) {
            // Get the unified app styles from the configuration
            val unifiedStyles =
                AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles

            siteCoreData?.let { siteCore ->
                val titleText = siteCore.getLocalizationStringsContent(feedback_first_header_title)
                titleText?.let {
                    binding.rtaEntryScreenTitle.text = it
                    // Set font for title
                    binding.rtaEntryScreenTitle.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackFirstScreenTitleFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackFirstScreenTitleColor.isNotEmpty()) {
                        binding.rtaEntryScreenTitle.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackFirstScreenTitleColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val descText =
                    siteCore.getLocalizationStringsContent(feedback_first_sub_header_title)
                descText?.let {
                    binding.rtaEntryScreenDesc.text = it
                    // Set font for description
                    binding.rtaEntryScreenDesc.typeface = context?.let { context ->
                        val descFont =
                            AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackFirstScreenSubTitleFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(descFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackFirstScreenSubTitleColor.isNotEmpty()) {
                        binding.rtaEntryScreenDesc.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackFirstScreenSubTitleColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val descText =
                    siteCore.getLocalizationStringsContent(feedback_first_secondary_button_title)
                descText?.let {
                    binding.rtaEntryScreenNegativeBtn.text = it
                    // Set font for button
                    binding.rtaEntryScreenNegativeBtn.typeface = context?.let { context ->
                        val descFont =
                            AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackFirstScreenSecondaryBtnFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(descFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackFirstScreenSecondaryBtnTextColor.isNotEmpty()) {
                        binding.rtaEntryScreenNegativeBtn.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackFirstScreenSecondaryBtnTextColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val descText =
                    siteCore.getLocalizationStringsContent(feedback_first_primary_button_title)
                descText?.let {
                    binding.rtaEntryScreenPositiveBtn.text = it
                    // Set font for button
                    binding.rtaEntryScreenPositiveBtn.typeface = context?.let { context ->
                        val descFont =
                            AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackFirstScreenPrimaryBtnFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(descFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackFirstScreenPrimaryBtnTextColor.isNotEmpty()) {
                        binding.rtaEntryScreenPositiveBtn.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackFirstScreenPrimaryBtnTextColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val titleText = siteCore.getLocalizationStringsContent(feedback_second_header_title)
                titleText?.let {
                    // Only this label goes through replaceString, so "%@" in the other texts is
                    // shown as is.
                    binding.feedbackTitle.text = replaceString(it)
                    // Set font for title
                    binding.feedbackTitle.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackSecondScreenTitleFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackSecondScreenTitleColor.isNotEmpty()) {
                        binding.feedbackTitle.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackSecondScreenTitleColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val hintText = siteCore.getLocalizationStringsContent(feedback_second_comment_placeholder_title)
                hintText?.let {
                    // The hint lookup also gates the typed-text font and both colors, so a missing
                    // placeholder key leaves the comment box in its default font and colors.
                    binding.feedbackEditText.hint = it
                    // Set font for comment text
                    binding.feedbackEditText.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackSecondScreenCommentTextFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set colors if configured in the unified styles
                    if (unifiedStyles.feedbackSecondScreenCommentTextColor.isNotEmpty()) {
                        binding.feedbackEditText.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackSecondScreenCommentTextColor)
                        )
                    }
                    if (unifiedStyles.feedbackSecondScreenCommentHintTextColor.isNotEmpty()) {
                        binding.feedbackEditText.setHintTextColor(
                            Color.parseColor(unifiedStyles.feedbackSecondScreenCommentHintTextColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val titleText =
                    siteCore.getLocalizationStringsContent(feedback_second_submit_button_title)
                titleText?.let {
                    // The label goes through LoadingButton.setButtonLabel, while font and color go
                    // to its buttonLabelTextView directly.
                    binding.feedbackSubmitBtn.setButtonLabel(it)
                    // Set font for button label
                    binding.feedbackSubmitBtn.buttonLabelTextView.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackSecondScreenSubmitBtnTextFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackSecondScreenSubmitBtnTextColor.isNotEmpty()) {
                        binding.feedbackSubmitBtn.buttonLabelTextView.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackSecondScreenSubmitBtnTextColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val titleText = siteCore.getLocalizationStringsContent(feedback_third_header_title)
                titleText?.let {
                    binding.thankyouScreenTitle.text = it
                    // Set font for title
                    binding.thankyouScreenTitle.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackThirdScreenTitleFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackThirdScreenTitleColor.isNotEmpty()) {
                        binding.thankyouScreenTitle.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackThirdScreenTitleColor)
                        )
                    }
                }
            }
            siteCoreData?.let { siteCore ->
                val titleText =
                    siteCore.getLocalizationStringsContent(feedback_third_sub_header_title)
                titleText?.let {
                    binding.thankyouScreenDesc.text = it
                    // Set font for description
                    binding.thankyouScreenDesc.typeface = context?.let { context ->
                        val titleFont = AppConfig.instance().playMarketConfig.newRateMyAppStyleGuideConfig.unifiedAppStyles.feedbackThirdScreenSubTitleFont
                        ResourcesCompat.getFont(context, getFontIdBasedonFont(titleFont))
                    }
                    // Set color if configured in the unified styles
                    if (unifiedStyles.feedbackThirdScreenSubTitleColor.isNotEmpty()) {
                        binding.thankyouScreenDesc.setTextColor(
                            Color.parseColor(unifiedStyles.feedbackThirdScreenSubTitleColor)
                        )
                    }
                }
            }
        } else {
            // Set EPCOT Text Color
            if (binding.isEpcotEnabled == true) {
                binding.rtaEntryScreenTitle.setTextColor(ThemeHelper.getTitleColor())
                binding.feedbackSubmitBtn.buttonLabelTextView.setTextColor(ThemeHelper.getPositiveBtnTxtColor())
                binding.rtaEntryScreenPositiveBtn.setTextColor(ThemeHelper.getPositiveBtnTxtColor())
                binding.rtaEntryScreenNegativeBtn.setTextColor(ThemeHelper.getNegativeBtnTxtColor())
                binding.rtaEntryScreenDesc.setTextColor(ThemeHelper.getDescColor())
                binding.rtaEntryScreenDesc2.setTextColor(ThemeHelper.getTitleColor())
                binding.rtaEntryScreenTitle.setTextColor(ThemeHelper.getTitleColor())
                binding.thankyouScreenTitle.setTextColor(ThemeHelper.getTitleColor())
                binding.thankyouScreenDesc.setTextColor(ThemeHelper.getDescColor())
                binding.feedbackTitle.setTextColor(ThemeHelper.getTitleColor())
                ImageViewCompat.setImageTintList(
                    binding.imgHandle,
                    ColorStateList.valueOf(ThemeHelper.getCancelIconColor())
                )
            }

            siteCoreData?.let { siteCore ->
                val titleText =
                    siteCore.getLocalizationStringsContent(RTA_ENTRY_SCREEN_TITLE)
                titleText?.let { binding.rtaEntryScreenTitle.text = it }
            }
            siteCoreData?.let { siteCore ->
                val descText =
                    siteCore.getLocalizationStringsContent(RTA_ENTRY_SCREEN_PRIMARY_DESC)
                descText?.let { binding.rtaEntryScreenDesc.text = it }
            }
            siteCoreData?.let { siteCore ->
                val desc2Text =
                    siteCore.getLocalizationStringsContent(RTA_ENTRY_SCREEN_SECONDARY_DESC)
                desc2Text?.let { binding.rtaEntryScreenDesc2.text = it }
            }
            siteCoreData?.let { siteCore ->
                val negativeButtonText =
                    siteCore.getLocalizationStringsContent(RTA_ENTRY_SCREEN_NEGATIVE_BTN)
                negativeButtonText?.let { binding.rtaEntryScreenNegativeBtn.text = it }
            }
            siteCoreData?.let { siteCore ->
                val positiveButtonText =
                    siteCore.getLocalizationStringsContent(RTA_ENTRY_SCREEN_POSITIVE_BTN)
                positiveButtonText?.let { binding.rtaEntryScreenPositiveBtn.text = it }
            }
            siteCoreData?.let { siteCore ->
                val feedbackTitle =
                    siteCore.getLocalizationStringsContent(FEEDBACK_DIALOG_TITLE)
                feedbackTitle?.let { binding.feedbackTitle.text = it }
            }
            siteCoreData?.let { siteCore ->
                val feedbackDesc =
                    siteCore.getLocalizationStringsContent(FEEDBACK_DIALOG_DESC)
                feedbackDesc?.let { binding.feedbackDesc.text = it }
            }
            siteCoreData?.let { siteCore ->
                val feedbackSubmitButtonText =
                    siteCore.getLocalizationStringsContent(FEEDBACK_SUBMIT_BTN)
                feedbackSubmitButtonText?.let { binding.feedbackSubmitBtn.setButtonLabel(it) }
            }
            siteCoreData?.let { siteCore ->
                val thankyouTitle =
                    siteCore.getLocalizationStringsContent(THANKYOU_DIALOG_TITLE)
                thankyouTitle?.let { binding.thankyouScreenTitle.text = it }
            }
            siteCoreData?.let { siteCore ->
                val thankyouDesc =
                    siteCore.getLocalizationStringsContent(THANKYOU_DIALOG_DESC)
                // Only the thank-you description and the placeholder are set in italics on this
                // path.
                thankyouDesc?.let { binding.thankyouScreenDesc.text = getItalicText(it) }
            }
            siteCoreData?.let { siteCore ->
                val hintText = siteCore.getLocalizationStringsContent(FEEDBACK_PLACEHOLDER_TEXT)
                hintText?.let { binding.feedbackEditText.hint = getItalicText(it) }
            }
        }

    }
}
