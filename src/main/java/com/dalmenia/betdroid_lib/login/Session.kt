/*
 * Holds the current POS session's tokens and an authorized flag. The flag is set apart from the
 * tokens, so it can differ from whether a session exists.
 */
package com.dalmenia.betdroid_lib.login

/** The tokens of one POS session. */
data class PosSession(val sessionToken: String, val userToken: String?, val ssoTokenString: String?)

/** The current POS session; authorized once a login has been completed. */
class Session private constructor() {
    /**
     * Each field is volatile on its own. A reader between the two writes of updateTokens can see a
     * new session token with an old user token.
     */
    @Volatile private var sessionToken: String? = null
    @Volatile private var userToken: String? = null
    @Volatile private var ssoToken: String? = null

    @Volatile
    var isAuthorized = false

    fun updateTokens(sessionToken: String?, userToken: String?) {
        this.sessionToken = sessionToken
        this.userToken = userToken
    }

    fun setSsoTokenString(ssoToken: String?) {
        this.ssoToken = ssoToken
    }

    /**
     * A session exists only while there is a session token. User and SSO tokens may be null inside
     * it.
     */
    fun getPosSession(): PosSession? = sessionToken?.let { PosSession(it, userToken, ssoToken) }

    /**
     * Null clears all three tokens. isAuthorized is left as it was.
     */
    fun setPosSession(posSession: PosSession?) {
        updateTokens(posSession?.sessionToken, posSession?.userToken)
        ssoToken = posSession?.ssoTokenString
    }

    companion object {
        private val instance = Session()

        @JvmStatic
        fun instance() = instance
    }
}
