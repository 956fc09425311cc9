// Stand-in for the slider game library (a Unity game, not rebuilt here): a plain screen that
// names the game and the player it was logged in for, and a manager that keeps that login.
package com.dalmenia.slidergamelib

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

open class SliderGameActivity : Activity(), DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /** The game pauses while one of the library's dialogs shows over it. */
    var isPaused = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Slider game: " + (SliderGameManager.authorize?.screenName ?: "not logged in")
        })
    }

    override fun onShow(dialog: DialogInterface?) {
        isPaused = true
    }

    override fun onDismiss(dialog: DialogInterface?) {
        isPaused = false
    }
}

class SliderAuthorize private constructor(builder: Builder) {
    val accountName = builder.accountName
    val screenName = builder.screenName
    val currencyCode = builder.currencyCode
    val countryCode = builder.countryCode
    val ipCountryCode = builder.ipCountryCode
    val authToken = builder.authToken
    val nameIdentifier = builder.nameIdentifier
    val brand = builder.brand
    val gameTypes = builder.gameTypes
    val defaultGameType = builder.defaultGameType
    val language = builder.language
    val ipAddress = builder.ipAddress
    val baseUrl = builder.baseUrl

    class Builder {
        internal var accountName: String? = null
        internal var screenName: String? = null
        internal var currencyCode: String? = null
        internal var countryCode: String? = null
        internal var ipCountryCode: String? = null
        internal var authToken: String? = null
        internal var nameIdentifier: String? = null
        internal var brand: String? = null
        internal var gameTypes: IntArray = IntArray(0)
        internal var defaultGameType = 0
        internal var language: String? = null
        internal var ipAddress: String? = null
        internal var baseUrl: String? = null

        fun accountName(value: String?) = apply { accountName = value }
        fun screenName(value: String?) = apply { screenName = value }
        fun currencyCode(value: String?) = apply { currencyCode = value }
        fun countryCode(value: String?) = apply { countryCode = value }
        fun ipCountryCode(value: String?) = apply { ipCountryCode = value }
        fun authToken(value: String?) = apply { authToken = value }
        fun nameIdentifier(value: String?) = apply { nameIdentifier = value }
        fun brand(value: String?) = apply { brand = value }
        fun gameTypes(value: IntArray) = apply { gameTypes = value }
        fun defaultGameType(value: Int) = apply { defaultGameType = value }
        fun language(value: String?) = apply { language = value }
        fun ipAddress(value: String?) = apply { ipAddress = value }
        fun baseUrl(value: String?) = apply { baseUrl = value }
        fun build() = SliderAuthorize(this)
    }
}

object SliderGameManager {
    /** The player the game is logged in for, if any. */
    @JvmStatic
    var authorize: SliderAuthorize? = null
        private set

    /** Refuses a login without an account or an auth token. */
    @JvmStatic
    fun login(authorize: SliderAuthorize) {
        check(!authorize.accountName.isNullOrEmpty() && !authorize.authToken.isNullOrEmpty()) { "Incomplete slider game login" }
        this.authorize = authorize
    }
}
