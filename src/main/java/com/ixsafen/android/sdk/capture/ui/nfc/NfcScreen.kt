package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Parcelable
import androidx.fragment.app.Fragment

/** A screen that the NFC host shows; it travels in the host's arguments. */
internal interface NfcScreen : Parcelable {
    /**
     * Called only when the host has no saved state; after recreation the fragment is restored
     * instead.
     */
    fun createFragment(): Fragment
}
