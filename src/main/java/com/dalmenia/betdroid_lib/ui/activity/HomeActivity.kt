/*
 * Runs the app's initialization and hosts the carousel screens as fragments in the activity's
 * content container. HomeFManager tags each fragment with its CarouselType name, and that tag is
 * how a screen is later found and removed. Back goes first to the account screen, then closes the
 * open screen, then finishes the activity.
 */
package com.dalmenia.betdroid_lib.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalmenia.betdroid_lib.InitializeManager
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.carousel.CarouselType
import com.dalmenia.betdroid_lib.login.Authorize
import com.dalmenia.betdroid_lib.ui.fragment.AbstractNavigableFragment
import com.dalmenia.betdroid_lib.ui.fragment.AccountInfoFragment

/**
 * The home screen: starts the app's initialization and shows the carousel's screens, the account
 * screen first.
 */
class HomeActivity : AppCompatActivity() {

    /** Opens and closes the carousel's screens over the home screen. */
    inner class HomeFManager {
        /**
         * The fragment now in the content container, or null when none is there.
         */
        val currentFragment get() = supportFragmentManager.findFragmentById(android.R.id.content) as AbstractNavigableFragment?

        fun openFragment(type: CarouselType) {
            // ACCOUNT_INFO is the only case, so each type maps to one fragment class.
            val fragment = when (type) {
                CarouselType.ACCOUNT_INFO -> AccountInfoFragment()
            }
            // Replace drops whatever is in the container, so at most one carousel screen is added
            // here at a time.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out)
                .replace(android.R.id.content, fragment, type.name)
                .commit()
        }

        /**
         * Does nothing when no fragment carries the type's tag.
         */
        fun closeCurrentFragment(type: CarouselType) {
            val fragment = supportFragmentManager.findFragmentByTag(type.name) ?: return
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out)
                .remove(fragment)
                .commit()
        }
    }

    /**
     * One manager per activity instance; it works on that activity's fragment manager.
     */
    private val homeFManager = HomeFManager()

    fun getHomeFManager() = homeFManager

    fun isLoggedIn() = Authorize.instance().isLoggedIn

    /**
     * Initialization runs on every creation, recreation included.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InitializeManager.getInstance().initialize()
        // After a recreation the fragment manager restores the screen, so it is opened only on a
        // fresh start.
        if (savedInstanceState == null) homeFManager.openFragment(CarouselType.ACCOUNT_INFO)
    }

    /** Back closes the screen that is open, and leaves the app from the bare home screen. */
    fun handleBackPressed() {
        val current = homeFManager.currentFragment
        // Finishes only when the container is empty.
        if (current != null) homeFManager.closeCurrentFragment(current.getType()) else finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The account screen gets the first say; only a true from it stops the default handling.
        if ((homeFManager.currentFragment as? AccountInfoFragment)?.onBackPressed() != true) handleBackPressed()
    }
}
