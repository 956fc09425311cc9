/*
 * Inflates the layout named by the subclass and carries its step id and screen config in its
 * arguments, which newBundle builds.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig

/**
 * A screen of a capture flow: its layout, its step tag and its config come with it.
 */
abstract class FlowFragment : Fragment() {

    abstract fun getLayoutId(): Int

    /**
     * Null when the fragment has no arguments or none under KEY_SCREEN_CONFIG.
     */
    fun getScreenConfig(): ScreenConfig? = arguments?.getParcelable(KEY_SCREEN_CONFIG)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    companion object {
        const val KEY_FLOW_STEP_ID = "KEY_FLOW_STEP_ID"
        const val KEY_SCREEN_CONFIG = "KEY_SCREEN_CONFIG"

        fun newBundle(flowStepId: String, screenConfig: ScreenConfig): Bundle =
            bundleOf(KEY_FLOW_STEP_ID to flowStepId, KEY_SCREEN_CONFIG to screenConfig)
    }
}
