/*
 * Shows a static info step with an icon, a message and confirm and discard buttons, all filled
 * from an Info config stored in the arguments. Each button sends the step tag to a weakly held
 * listener, which newInstance does not set; setInfoActionListener must supply it. Until that is
 * called, or after the listener is collected, clicks do nothing.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.widget.Button
import java.lang.ref.WeakReference

internal class InfoFragment : FlowFragment() {

    private var infoActionListener: WeakReference<InfoStepActionListener>? = null

    override fun getLayoutId(): Int = R.layout.ixsafen_fragment_flow_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no config under this key, the views keep their layout defaults, but the click
        // handlers below are still installed.
        arguments?.getParcelable<ScreenConfig.Info>("KEY_SCREEN_CONFIG")?.let {
            requireView().findViewById<ImageView>(R.id.checkIcon).apply { setImageResource(it.iconResId) }
            requireView().findViewById<TextView>(R.id.infoText).apply { setText(it.infoStringResId) }
            requireView().findViewById<Button>(R.id.btnConfirm)
                .apply { text = getString(it.confirmButtonResId) }
            requireView().findViewById<Button>(R.id.btnDiscard)
                .apply { text = getString(it.discardButtonResId) }
        }
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            infoActionListener?.get()?.let {
                // Throws if the arguments lack the step tag. The tag is read on each click rather
                // than cached.
                val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
                it.onInfoStepConfirmAction(safeFlowStepTag)
            }
        }
        requireView().findViewById<Button>(R.id.btnDiscard).setOnClickListener {
            infoActionListener?.get()?.let {
                val safeFlowStepTag = arguments?.getString(KEY_FLOW_STEP_ID)!!
                it.onInfoStepDiscardAction(safeFlowStepTag)
            }
        }
    }

    /**
     * Held weakly, so the caller must keep its own strong reference for clicks to be delivered.
     */
    fun setInfoActionListener(infoListener: InfoStepActionListener) {
        this.infoActionListener = WeakReference(infoListener)
    }

    companion object {

        fun newInstance(stepTag: String, config: ScreenConfig.Info) =
            InfoFragment().apply {
                arguments = newBundle(stepTag, config)
            }
    }
}
