/*
 * Describes what each kind of flow screen shows. Every kind is parcelled as a Java Serializable of
 * itself, so the single CREATOR restores any kind.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * What a flow screen shows; it reaches the screen in its arguments under "KEY_SCREEN_CONFIG". Every
 * kind parcels itself whole, so the one CREATOR here serves them all.
 */
sealed class ScreenConfig : Parcelable, Serializable {

    data class Capture(
        val mainStringResId: Int,
        val secondaryStringResId: Int?,
        val buttonStringResId: Int,
        val metaData: String,
        val flowProgress: FlowProgress?,
        val infoBubbleSupport: Boolean = true,
        val actionButtonDisplayDelayMs: Long = 0,
        val autoCaptureMode: Boolean = false,
    ) : ScreenConfig()

    data class Progress(val mainStringResId: Int, val timerMs: Int) : ScreenConfig()

    data class Result(val mediaUri: String, val confirmButtonResId: Int, val dismissButtonResId: Int) : ScreenConfig()

    data class Info(
        val iconResId: Int,
        val infoStringResId: Int,
        val confirmButtonResId: Int,
        val discardButtonResId: Int,
    ) : ScreenConfig()

    /**
     * Serializable, so it travels inside a Capture config when the config is serialized.
     */
    data class FlowProgress(val stepNumber: Int, val totalSteps: Int) : Serializable

    override fun describeContents() = 0

    /**
     * Writes the whole object as one Serializable; createFromParcel reads it back and casts it,
     * which is why each subclass and its fields must stay serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScreenConfig> {
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as ScreenConfig

            override fun newArray(size: Int) = arrayOfNulls<ScreenConfig>(size)
        }
    }
}
