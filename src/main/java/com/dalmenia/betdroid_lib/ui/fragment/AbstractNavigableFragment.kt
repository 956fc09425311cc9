/*
 * Base for carousel screens hosted by HomeActivity. It keeps the host from onAttach, and refresh()
 * checks the login that isLoggedInRequired() asks for, naming getType() in the error. Overriding
 * screens can reach this check through super.
 */
package com.dalmenia.betdroid_lib.ui.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.dalmenia.betdroid_lib.carousel.CarouselType
import com.dalmenia.betdroid_lib.pos.NotLoggedInException
import com.dalmenia.betdroid_lib.ui.Refreshable
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity

/** A screen of the home screen's carousel. */
abstract class AbstractNavigableFragment : Fragment(), Refreshable {

    protected lateinit var mHomeActivity: HomeActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any other activity, so
        // these screens can only live in HomeActivity.
        mHomeActivity = context as HomeActivity
    }

    /** A screen for logged-in users cannot refresh without a login. */
    override fun refresh() {
        // Screens that need no login pass straight through; the host's login state is read only
        // when a login is required.
        if (isLoggedInRequired() && !mHomeActivity.isLoggedIn()) throw NotLoggedInException("${getType()} needs a login")
    }

    abstract fun getType(): CarouselType

    abstract fun isLoggedInRequired(): Boolean
}
