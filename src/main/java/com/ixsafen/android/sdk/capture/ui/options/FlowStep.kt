package com.ixsafen.android.sdk.capture.ui.options

import java.io.Serializable

/**
 * One step of the SDK's flow. FINAL ends the flow and hands the captures back.
 */
open class FlowStep protected constructor(val action: String) : Serializable {

    /**
     * Class and action must both match: a subclass step never equals a plain step with the same
     * action.
     */
    override fun equals(other: Any?) = other is FlowStep && other.javaClass == javaClass && other.action == action

    override fun hashCode() = action.hashCode()

    companion object {
        @JvmField
        val FINAL = FlowStep("FINAL")
    }
}
