/*
 * Forwards the document selection event to analytics; the presenter keeps no state of its own.
 */
package com.ixsafen.android.sdk.capture.ui.documentselection

import com.ixsafen.android.sdk.capture.analytics.AnalyticsInteractor

internal class DocumentSelectionPresenter(private val analyticsInteractor: AnalyticsInteractor) {
    fun trackDocumentSelection() = analyticsInteractor.trackDocumentSelection()
}
