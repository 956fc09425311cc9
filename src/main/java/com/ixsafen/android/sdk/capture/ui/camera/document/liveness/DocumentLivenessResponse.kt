/*
 * Holds the optional front-side, back-side and video strings of a document liveness capture and
 * makes them Parcelable, so they can be passed in Bundles or Intents; writing and reading go field
 * by field in one fixed order.
 */
package com.ixsafen.android.sdk.capture.ui.camera.document.liveness

import android.os.Parcel
import android.os.Parcelable

data class DocumentLivenessResponse(
    var frontSide: String? = null,
    var backSide: String? = null,
    var video: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(frontSide)
            writeString(backSide)
            writeString(video)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentLivenessResponse> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentLivenessResponse> {

        /**
         * Reads the three strings in the order writeToParcel wrote them, so changing either order
         * silently swaps fields.
         */
        override fun createFromParcel(parcel: Parcel): DocumentLivenessResponse =
            DocumentLivenessResponse(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<DocumentLivenessResponse?> =
            arrayOfNulls(size)

    }

}
