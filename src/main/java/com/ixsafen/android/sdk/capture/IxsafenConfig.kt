package com.ixsafen.android.sdk.capture

import android.content.Context
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import java.io.Serializable

/**
 * What one SDK session runs: the SDK token the uploads are made with and the flow's steps. It
 * travels in intents.
 */
class IxsafenConfig private constructor(
    val sdkToken: String,
    val flowSteps: List<FlowStep>,
) : Serializable {

    class Builder internal constructor() {
        private var sdkToken = ""
        private var flowSteps: List<FlowStep> = emptyList()

        fun withSDKToken(token: String) = apply { sdkToken = token }

        /**
         * Copies the array, so later changes to it do not reach the config.
         */
        fun withCustomFlow(steps: Array<FlowStep>) = apply { flowSteps = steps.toList() }

        /**
         * With no steps, IxsafenActivity finishes at once with empty captures.
         */
        fun build() = IxsafenConfig(sdkToken, flowSteps)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder()
    }
}
