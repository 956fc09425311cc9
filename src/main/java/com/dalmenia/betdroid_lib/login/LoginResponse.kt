package com.dalmenia.betdroid_lib.login

import com.dalmenia.betdroid_lib.pos.ResponseError
import com.dalmenia.betdroid_lib.pos.Userdata

/** The POS's answer to a login: the session's tokens and any pending workflow, or an error. */
data class LoginResponse(
    val accountId: Int = 0,
    val userName: String? = null,
    val workflowType: Int = 0,
    val sessionToken: String? = null,
    val userToken: String? = null,
    val ssoToken: String? = null,
    val userData: Userdata? = null,
    val claimValues: ClaimValues = ClaimValues(emptyMap()),
    val responseError: ResponseError? = null,
) {
    /**
     * Only the error decides; a response without one counts as a success even with empty tokens.
     */
    fun hasError() = responseError != null

    /** The account's claims; a claim is looked up by its name, the last segment of its type URI. */
    class ClaimValues(private val claims: Map<String, String>) {
        /**
         * "a/b/name" is looked up as "name"; a type without '/' is used whole; an unknown claim
         * gives null.
         */
        fun getValue(claimType: String): String? = claims[claimType.substringAfterLast('/')]
    }
}

/** What the app keeps of a completed login. */
data class AuthorizeData(
    val posSession: PosSession,
    val userData: Userdata,
    val userName: String?,
    val screenName: String?,
    val nameIdentifier: String?,
    val liveAlertSubscriptionData: List<String>,
    val freeBetList: List<String>,
)
