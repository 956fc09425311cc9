// Stand-in for the SDK's native document detector (a native library not available here): plain
// brightness rules over the frame's luminance instead of the real vision models.
package com.ixsafen.android.sdk.capture.native_detector

import com.ixsafen.android.sdk.capture.edge_detector.EdgeDetectionResults
import com.ixsafen.android.sdk.capture.internal.validation.DocumentProcessingResults
import com.ixsafen.android.sdk.capture.ui.camera.DocumentDetectionFrame
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class NativeDetector {
    val frameData: PublishSubject<DocumentDetectionFrame> = PublishSubject.create()

    val results: Observable<DocumentProcessingResults> = frameData.map(::detect)

    /**
     * Glare: more than a twentieth of the pixels saturated. Edges: the middle of the frame clearly
     * lighter than its border, as a document on a darker desk.
     */
    private fun detect(frame: DocumentDetectionFrame): DocumentProcessingResults {
        val luma = frame.data
        val saturated = luma.count { (it.toInt() and 0xff) >= SATURATED }
        var middle = 0L
        var middleCount = 0
        var border = 0L
        var borderCount = 0
        for (i in luma.indices) {
            val x = i % frame.width
            val y = i / frame.width
            val value = luma[i].toInt() and 0xff
            if (x in frame.width / 4 until frame.width * 3 / 4 && y in frame.height / 3 until frame.height * 2 / 3) {
                middle += value; middleCount++
            } else if (x < frame.width / 16 || y < frame.height / 16) {
                border += value; borderCount++
            }
        }
        val contrast = middle / maxOf(middleCount, 1) - border / maxOf(borderCount, 1)
        val found = contrast > MIN_CONTRAST
        return DocumentProcessingResults(
            glareResults = DocumentProcessingResults.GlareResults(true, saturated * GLARE_SHARE > luma.size),
            barcodeResults = DocumentProcessingResults.BarcodeResults(false, false),
            edgeDetectionResults = EdgeDetectionResults(found, found, found, found),
        )
    }

    private companion object {
        const val SATURATED = 250
        const val GLARE_SHARE = 20
        const val MIN_CONTRAST = 30
    }
}
