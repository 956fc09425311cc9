/*
 * Groups the glare, barcode and edge results for one frame.
 */
package com.ixsafen.android.sdk.capture.internal.validation

import com.ixsafen.android.sdk.capture.edge_detector.EdgeDetectionResults

/**
 * The detector's verdict on one camera frame.
 */
data class DocumentProcessingResults(
    val glareResults: GlareResults,
    val barcodeResults: BarcodeResults,
    val edgeDetectionResults: EdgeDetectionResults,
) {
    /**
     * wasExecuted separates a check that did not run from one that ran and found nothing, since
     * hasGlare is false in both cases.
     */
    data class GlareResults(val wasExecuted: Boolean, val hasGlare: Boolean)
    data class BarcodeResults(val wasExecuted: Boolean, val hasBarcode: Boolean)
}
