package com.ixsafen.android.sdk.capture.utils.listeners

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixsafen.android.sdk.capture.R

/**
 * Gives each screen that the capture activity shows the SDK's title, with no subtitle, until the
 * flow sets its own toolbar config.
 */
internal class ActivityTitleSetterFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        (f.activity as? AppCompatActivity)?.supportActionBar?.apply {
            setTitle(R.string.ixsafen_app_title_doc_capture)
            subtitle = null
        }
    }
}
