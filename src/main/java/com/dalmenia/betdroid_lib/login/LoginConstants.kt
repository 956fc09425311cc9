/*
 * Keys of the intent extras that the login writes and AuthorizePostLoginManager reads and removes.
 * Writer and reader must use these same strings.
 */
package com.dalmenia.betdroid_lib.login

interface LoginConstants {
    /** The extras that a login leaves on the activity's intent for the post-login manager. */
    interface AuthorizeIntentType {
        companion object {
            const val EXTRA_ERROR_MESSAGE = "error_message"
            const val EXTRA_STATUS_ID = "status_id"
            const val EXTRA_ERROR_ID = "error_id"
            const val EXTRA_INFO_MESSAGE = "info_message"
            const val EXTRA_TITLE_MESSAGE = "title_message"
            const val EXTRA_POSTLOGIN_LAUNCH_INTENT = "intent.extra.key.show_postlogin_page_launch_intent"
            const val EXTRA_KYC_BUNDLE = "kyc_bundle"
            /**
             * Read from inside the KYC bundle, not from the intent itself.
             */
            const val EXTRA_KYC_DAYS_LEFT = "kyc_data_id"
            const val EXTRA_FIRST_TIME_LOGIN = "intent.extra.key.first_time_login"
            const val EXTRA_DEPOSIT_DEEPLINK = "post_login_deposit_deeplink"
        }
    }
}
