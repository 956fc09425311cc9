package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

/**
 * How the rate-the-app sheet looks, from the app's settings; colours are "#RRGGBB" strings. A part
 * that the settings leave out is null, and the sheet then uses its own resources.
 */
public class PlayMarketConfig {
    /**
     * Null when the settings carry no style guide; the whole sheet then uses its own resources.
     */
    public NewRateMyAppStyleGuideConfig newRateMyAppStyleGuideConfig;

    public static class NewRateMyAppStyleGuideConfig {
        /**
         * For example "#1A8F3C"; a null colour keeps the sheet's resource colour.
         */
        public String rtaPositiveButtonColor;
        public String rtaPositiveButtonTextColor;
        public String ratingFillColor;
        public String emptyStarColor;
        public boolean isRoundedCornersForButtons;
        /** Seconds the thank-you screen stays; 0 keeps the sheet's default. */
        public int confirmationScreenDismissTime;
        /**
         * Null when the settings have no unified style; the fields above still apply.
         */
        public UnifiedAppStyles unifiedAppStyles;
    }

    /** Fonts (by name) and colours of the unified style; an empty colour keeps the layout's. */
    public static class UnifiedAppStyles {
        /**
         * Every field starts empty rather than null, so a style the settings leave out keeps the
         * layout's value.
         */
        public String firstScreenPositiveButtonBackgroundColor = "";
        public String feedbackFirstScreenTitleFont = "";
        public String feedbackFirstScreenTitleColor = "";
        public String feedbackFirstScreenSubTitleFont = "";
        public String feedbackFirstScreenSubTitleColor = "";
        public String feedbackFirstScreenPrimaryBtnFont = "";
        public String feedbackFirstScreenPrimaryBtnTextColor = "";
        public String feedbackFirstScreenSecondaryBtnFont = "";
        public String feedbackFirstScreenSecondaryBtnTextColor = "";
        public String feedbackSecondScreenTitleFont = "";
        public String feedbackSecondScreenTitleColor = "";
        public String feedbackSecondScreenCommentTextFont = "";
        public String feedbackSecondScreenCommentTextColor = "";
        public String feedbackSecondScreenCommentHintTextColor = "";
        public String feedbackSecondScreenSubmitBtnTextFont = "";
        public String feedbackSecondScreenSubmitBtnTextColor = "";
        public String feedbackThirdScreenTitleFont = "";
        public String feedbackThirdScreenTitleColor = "";
        public String feedbackThirdScreenSubTitleFont = "";
        public String feedbackThirdScreenSubTitleColor = "";
    }
}
