package com.dalmenia.betdroid_lib

import java.util.concurrent.atomic.AtomicBoolean

/** App-wide flags. */
object AppState {
    /** Set once a user has logged in during this run. */
    @JvmField
    val wasLoggedIn = AtomicBoolean(false)

    /** Set once initialization has loaded what bet placement needs; InitializeManager announces it. */
    @JvmField
    val isBetPlacementEnabled = AtomicBoolean(false)
}

/** Holds the login animation that the home screen plays while a login runs; none by default. */
object UTAppState {
    interface LoginAnimationListener {
        fun beginAnimation()
        fun endAnimation()
    }

    /**
     * The default does nothing, so callers need no null check; assign a real listener to animate.
     */
    @JvmStatic
    var loginAnimationListener: LoginAnimationListener = object : LoginAnimationListener {
        override fun beginAnimation() = Unit
        override fun endAnimation() = Unit
    }
}

/** Told of each login's outcome. */
interface LoginListener {
    fun receiveLoginMessage()
    fun receiveLoginFailMessage()
}
