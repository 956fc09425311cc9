package com.dalmenia.betdroid_lib.login

import android.content.Context
import com.dalmenia.betdroid_lib.BetdroidApplication

/**
 * Remembers an account for auto-login: the login and the session's SSO token, kept once a login
 * with auto-login checked succeeds, and forgotten when the POS refuses the account.
 */
class AutoLoginHelper private constructor() {
    /**
     * The password is not part of what is held.
     */
    private class Credentials(val login: String, val autoLogin: Boolean, val fingerprint: Boolean)

    /**
     * Held between setUserCredentials and the next save or failure; null when no login is under
     * way.
     */
    private var pending: Credentials? = null

    private val prefs get() = BetdroidApplication.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The password is only used for the login at hand; it is never stored. */
    fun setUserCredentials(login: String, password: String, isAutoLogin: Boolean, isFingerprint: Boolean) {
        pending = Credentials(login, isAutoLogin, isFingerprint)
    }

    fun saveUserCredentials() {
        // Only the first save after setUserCredentials writes anything; later calls return at
        // once.
        val credentials = pending ?: return
        pending = null
        // The SSO token is read from the current POS session now, so save only after that session
        // is set.
        prefs.edit()
            .putString(KEY_LOGIN, credentials.login)
            .putBoolean(KEY_FINGERPRINT, credentials.fingerprint)
            .putString(KEY_SSO_TOKEN, if (credentials.autoLogin) Session.instance().getPosSession()?.ssoTokenString else null)
            .apply()
    }

    fun onLoginAuthenticationFail() {
        pending = null
        // The login stays stored; only the token and the fingerprint choice are forgotten.
        prefs.edit().remove(KEY_SSO_TOKEN).remove(KEY_FINGERPRINT).apply()
    }

    companion object {
        const val PREFS = "auto_login"
        const val KEY_LOGIN = "login"
        const val KEY_SSO_TOKEN = "sso_token"
        const val KEY_FINGERPRINT = "fingerprint"
        private val instance = AutoLoginHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
