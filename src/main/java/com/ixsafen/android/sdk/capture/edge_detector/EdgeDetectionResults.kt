package com.ixsafen.android.sdk.capture.edge_detector

/**
 * Which edges of the document the detector found in a frame; the default finds none.
 */
data class EdgeDetectionResults(
    val top: Boolean = false,
    val right: Boolean = false,
    val bottom: Boolean = false,
    val left: Boolean = false,
) {
    fun hasAny() = top || right || bottom || left

    /**
     * True only when all four edges were found; one missing edge makes it false.
     */
    fun hasAll() = top && right && bottom && left
}
