package com.ixsafen.android.sdk.capture

/**
 * The documents the SDK captures; a two-sided document gets a front and a back capture.
 */
enum class DocumentType(val isTwoSided: Boolean) {
    /**
     * Single-sided: only a front capture.
     */
    PASSPORT(false),
    DRIVING_LICENCE(true),
    NATIONAL_IDENTITY_CARD(true),
    RESIDENCE_PERMIT(true),
    VISA(false),
}
