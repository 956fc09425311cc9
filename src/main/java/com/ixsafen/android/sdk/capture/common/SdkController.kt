/*
 * A process-wide singleton owns one SdkComponent, whose inject overloads assign the collaborators
 * of the SDK's screens by hand. The overload chosen by a screen's static type decides which fields
 * are filled. Presenters and managers are created fresh on each inject, while the analytics
 * tracker is shared.
 */
package com.ixsafen.android.sdk.capture.common

import com.ixsafen.android.sdk.capture.analytics.AnalyticsInteractor
import com.ixsafen.android.sdk.capture.common.permissions.RuntimePermissionsManager
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.CaptureFlowPresenter
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.LivenessFlowStartActivity
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureFragment
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureFragmentPresenter
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen.CaptureResultFragment
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessService
import com.ixsafen.android.sdk.capture.ui.documentselection.DocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.documentselection.DocumentSelectionPresenter
import com.ixsafen.android.sdk.capture.ui.nfc.NfcSelectFragment

/**
 * Holds the SDK's component, which fills the @Inject fields of its screens.
 */
class SdkController private constructor() {

    private val sdkComponent = SdkComponent()

    fun getSdkComponent() = sdkComponent

    companion object {
        /**
         * Created eagerly with the companion, so one component lives for the whole process.
         */
        private val instance = SdkController()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Makes each screen's collaborators; a screen gets new ones each time it is injected.
 */
class SdkComponent internal constructor() {
    /**
     * Shared by every screen injected through this component, so document selection and NFC events
     * go to the same tracker.
     */
    private val analyticsInteractor = AnalyticsInteractor()

    internal fun inject(activity: LivenessFlowStartActivity) {
        activity.presenter = CaptureFlowPresenter()
        activity.runtimePermissionsManager = RuntimePermissionsManager(activity)
        // activity.ixsafenConfig is read at inject time, so the service keeps the token the
        // activity held then.
        activity.livenessService = DocumentLivenessService(activity.ixsafenConfig.sdkToken)
    }

    internal fun inject(fragment: CaptureFragment) {
        fragment.presenter = CaptureFragmentPresenter()
    }

    /**
     * Assigns nothing for this screen.
     */
    internal fun inject(fragment: CaptureResultFragment) = Unit

    internal fun inject(fragment: DocumentSelectionFragment) {
        fragment.presenter = DocumentSelectionPresenter(analyticsInteractor)
    }

    internal fun inject(fragment: NfcSelectFragment) {
        fragment.analyticsInteractor = analyticsInteractor
    }

}
