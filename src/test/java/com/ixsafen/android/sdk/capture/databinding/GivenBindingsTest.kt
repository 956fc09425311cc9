/*
 * Verifies the SDK's view binding classes against their layouts, along with a Parcelable liveness
 * response, under Robolectric. The context gets the SDK theme before the inflater is made from it,
 * so theme attributes in the layouts resolve. The inflation tests compare binding fields with
 * findViewById on the same root. The bind test removes one required view to check the error text,
 * and the parcel test writes a response, rewinds and reads it back.
 */
package com.ixsafen.android.sdk.capture.databinding

import android.os.Parcel
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GivenBindingsTest {
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.Theme_Ixsafen) }
    private val inflater = LayoutInflater.from(context)

    @Test
    fun bindingsInflateAndBindTheirLayouts() {
        val parent = FrameLayout(context)
        // With attachToParent true the inflated root becomes the parent's first child, and bind()
        // on that root finds the same view objects.
        val progress = IxsafenFragmentFlowProgressBinding.inflate(inflater, parent, true)
        assertSame(parent.getChildAt(0), progress.root)
        assertSame(progress.timerProgress, IxsafenFragmentFlowProgressBinding.bind(progress.root).timerProgress)
        val nfc = IxsafenFragmentNfcSelectBinding.inflate(inflater)
        assertSame(nfc.primaryAction, nfc.root.findViewById(R.id.primaryAction))
        val pager = IxsafenNfcPagerItemLayoutBinding.inflate(inflater)
        assertSame(pager.nfcPagerItemText, pager.root.findViewById(R.id.nfcPagerItemText))
        val sheet = IxsafenUnsupportedDocumentBottomSheetBinding.inflate(inflater)
        assertSame(sheet.dismiss, sheet.root.findViewById(R.id.dismiss))
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        val root = IxsafenFragmentNfcSelectBinding.inflate(inflater).root
        val stepIcon = root.findViewById<android.view.View>(R.id.stepIcon)
        (stepIcon.parent as android.view.ViewGroup).removeView(stepIcon)
        val error = assertThrows(NullPointerException::class.java) { IxsafenFragmentNfcSelectBinding.bind(root) }
        assertEquals("Missing required view with ID: com.ixsafen.android.sdk.capture:id/stepIcon", error.message)
    }

    @Test
    fun livenessResponseSurvivesAParcel() {
        val parcel = Parcel.obtain()
        DocumentLivenessResponse("front-1", null, "video-2").writeToParcel(parcel, 0)
        // Rewinds to the start because reading continues from the write position; the null middle
        // field must also survive the round trip.
        parcel.setDataPosition(0)
        assertEquals(DocumentLivenessResponse("front-1", null, "video-2"), DocumentLivenessResponse.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
