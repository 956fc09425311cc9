/*
 * Describes the NFC selection step as a parcelable screen that builds an NfcSelectFragment for its
 * optional document type.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.DocumentType

internal data class NfcSelectScreen(
    private val documentType: DocumentType?
) : NfcScreen {

    override fun createFragment(): Fragment {
        return NfcSelectFragment.createInstance(documentType)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading 0 or 1 flag records whether a name follows, so a null type survives the round
        // trip; the type travels as its enum name.
        if (documentType == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeString(documentType.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NfcSelectScreen> =
            object : Parcelable.Creator<NfcSelectScreen> {
                override fun createFromParcel(parcel: Parcel): NfcSelectScreen {
                    // Reads the flag first and the name only when the flag is not 0, mirroring
                    // writeToParcel; valueOf throws if the name matches no DocumentType constant.
                    val documentType = if (parcel.readInt() == 0) null
                    else DocumentType.valueOf(parcel.readString()!!)
                    return NfcSelectScreen(documentType)
                }

                override fun newArray(size: Int): Array<NfcSelectScreen?> = arrayOfNulls(size)
            }
    }
}
