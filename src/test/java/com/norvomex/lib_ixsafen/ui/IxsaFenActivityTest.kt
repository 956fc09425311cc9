/*
 * Tests IxsaFenActivity, which turns its sdkToken and document string extras into an IxsafenConfig
 * and starts IxsafenActivity for result with request code 1231. IxsafenActivity in turn starts
 * LivenessFlowStartActivity for the capture. runStarted plays out that chain: it builds whichever
 * activity the caller started, lets the test act in it (possibly through a nested runStarted), and
 * then returns its result to the caller. A successful flow ends with result code 1231 and the ids
 * in Front_id, Back_id, Doc_Type and KYC_DATA, while a cancel or failure leaves no result intent.
 * The camera is granted before every test, so capture starts without a permission request.
 */
package com.norvomex.lib_ixsafen.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.IxsafenActivity
import com.ixsafen.android.sdk.capture.ui.camera.capture.ui.LivenessFlowStartActivity
import com.ixsafen.android.sdk.capture.ui.camera.util.IntentHelper
import com.ixsafen.android.sdk.capture.ui.documentselection.DocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.nfc.NfcSelectScreen
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.ui.options.stepbuilder.DocumentCaptureStepBuilder
import com.ixsafen.android.sdk.capture.upload.Captures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.ixsafen.android.sdk.capture.IxsafenTest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IxsaFenActivityTest : IxsafenTest() {
    @Before
    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)


    private fun start(vararg extras: Pair<String, String>): IxsaFenActivity {
        val intent = Intent(app, IxsaFenActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // setup runs the create, start and resume lifecycle, and idle runs pending main-looper
        // work before the test looks at what was started.
        return Robolectric.buildActivity(IxsaFenActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Runs the activity that the caller started for result, then hands its result back as Android does. */
    private fun <T : Activity> runStarted(caller: Activity, type: Class<T>, user: (T) -> Unit = {}): T {
        // Throws when nothing was started, because started is dereferenced; the class name check
        // makes a wrong target fail clearly.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val activity = Robolectric.buildActivity(type, started.intent).setup().get()
        idle()
        // user runs before the result is read, so anything it triggers, including a nested
        // runStarted, has finished and set that result first.
        user(activity)
        // Hands the result code and result intent to the caller's onActivityResult, then idles so
        // the caller's reaction runs.
        shadowOf(caller).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        idle()
        return activity
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Takes one photo, confirms, lets three timer seconds finish the video, then uploads with
     * btnFirstAction. Two-sided callers click the capture button once before calling it.
     */
    private fun captureOneSide(capture: Activity) {
        capture.click(R.id.btnCaptureAction)
        capture.click(R.id.btnConfirm)
        timer.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
        capture.click(R.id.btnFirstAction)
    }

    @Test
    fun passportCaptureReturnsItsUploadedIdsAs1231() {
        val activity = start("sdkToken" to "token-1", "document" to "passport")
        runStarted(activity, IxsafenActivity::class.java) { sdk ->
            runStarted(sdk, LivenessFlowStartActivity::class.java, ::captureOneSide)
            // The capture has already returned its result to the SDK activity, so the chip screen
            // is showing.
            assertEquals("Scan your passport's chip", sdk.findViewById<TextView>(R.id.title).text.toString())
            // The test finishes the flow through secondaryAction, with no tag scanned.
            sdk.click(R.id.secondaryAction)
        }
        assertEquals(1231, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val captures = result.getSerializableExtra("KYC_DATA") as Captures
        // Front_id must match the id inside the serialized Captures and be one the server
        // received; a passport gives no Back_id.
        assertEquals(captures.document!!.front!!.id, result.getStringExtra("Front_id"))
        assertTrue(result.getStringExtra("Front_id")!! in server.media.keys)
        assertNull(result.getStringExtra("Back_id"))
        assertEquals("PASSPORT", result.getStringExtra("Doc_Type"))
    }

    @Test
    fun eachDocumentExtraStartsItsFlowAndNoneStaysOpen() {
        val expected = mapOf(
            "passport" to DocumentCaptureStepBuilder.forPassport(), "generic" to DocumentCaptureStepBuilder.forGenericDocument(),
            "driving_licence" to DocumentCaptureStepBuilder.forDrivingLicence(),
            "residentPermit" to DocumentCaptureStepBuilder.forResidencePermit(),
            "national_identity_card" to DocumentCaptureStepBuilder.forNationalIdentity(), "visa" to DocumentCaptureStepBuilder.forVisa(),
        )
        for ((document, builder) in expected) {
            // Only the started intent is inspected; the SDK activity is not built in this loop.
            val started = shadowOf(start("sdkToken" to "t", "document" to document)).nextStartedActivityForResult
            assertEquals(1231, started.requestCode)
            val config = IntentHelper.getIxsafenConfig(started.intent)
            assertEquals("t", config.sdkToken)
            // The flow must be exactly the document step followed by FINAL, compared through the
            // built step's equals.
            assertEquals(listOf(builder.build(), FlowStep.FINAL), config.flowSteps)
        }
        // Without a document extra, nothing is started and the activity stays open.
        val idle = start("sdkToken" to "t")
        assertFalse(idle.isFinishing)
        assertNull(shadowOf(idle).nextStartedActivityForResult)
    }

    @Test
    fun leavingOrAFailingCaptureFinishesWithoutData() {
        val exited = start("sdkToken" to "t", "document" to "visa")
        // Going back in the capture is expected to make the outer activity finish with
        // RESULT_CANCELED and no result intent.
        runStarted(exited, IxsafenActivity::class.java) { sdk ->
            runStarted(sdk, LivenessFlowStartActivity::class.java) { it.onBackPressed() }
        }
        assertTrue(exited.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exited).resultCode)
        assertNull(shadowOf(exited).resultIntent)

        val failed = start("sdkToken" to "t", "document" to "visa")
        // onTokenExpired is called directly on the capture. The SDK activity then finishes with
        // RESULT_ERROR, and the outer activity finishes without a result intent.
        val sdk = runStarted(failed, IxsafenActivity::class.java) { sdk ->
            runStarted(sdk, LivenessFlowStartActivity::class.java) { it.onTokenExpired() }
        }
        assertEquals(IxsafenActivity.RESULT_ERROR, shadowOf(sdk).resultCode)
        assertTrue(failed.isFinishing)
        assertNull(shadowOf(failed).resultIntent)
    }

    @Test
    fun genericStepLetsTheUserChooseAndSelectionFiltersItsOptions() {
        val activity = start("sdkToken" to "t", "document" to "generic")
        runStarted(activity, IxsafenActivity::class.java) { sdk ->
            assertEquals("Choose your document", sdk.supportActionBar!!.title)
            assertEquals(View.VISIBLE, sdk.findViewById<View>(R.id.residencePermit).visibility)
            // Choosing the identity card starts a capture for NATIONAL_IDENTITY_CARD; its intent
            // is only checked, not run.
            sdk.click(R.id.identityCard)
            val capture = shadowOf(sdk).nextStartedActivityForResult.intent
            assertEquals(CaptureStepDataBundle(DocumentType.NATIONAL_IDENTITY_CARD), IntentHelper.getCaptureStepDataBundle(capture))
        }

        // A plain host activity shows the selection fragment on its own, so its filtering can be
        // checked outside the flow.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The SDK theme is set before the fragment is added, so its views inflate with that theme.
        host.setTheme(R.style.Theme_Ixsafen)
        val fragment = DocumentSelectionFragment.createInstance("key", listOf(DocumentType.PASSPORT, DocumentType.RESIDENCE_PERMIT))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val shown = listOf(R.id.passport, R.id.drivingLicence, R.id.identityCard, R.id.residencePermit)
            .map { host.findViewById<View>(it).visibility == View.VISIBLE }
        // Only the two passed types, passport and residence permit, stay visible, in the order of
        // the shown list.
        assertEquals(listOf(true, false, false, true), shown)
    }

    @Test
    fun identityCardGetsTheCardNfcScreenAndScanReadsTheChip() {
        // Both the NFC hardware and the package feature are switched on before the flow starts.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true)
        val activity = start("sdkToken" to "t", "document" to "national_identity_card")
        runStarted(activity, IxsafenActivity::class.java) { sdk ->
            runStarted(sdk, LivenessFlowStartActivity::class.java) { capture ->
                capture.click(R.id.btnCaptureAction)
                // The first click takes the front photo, and captureOneSide then takes the back,
                // records and uploads.
                captureOneSide(capture)
            }
            assertEquals("Scan your card's chip", sdk.findViewById<TextView>(R.id.title).text.toString())
            assertEquals("Scan card", sdk.findViewById<TextView>(R.id.primaryAction).text.toString())
            val adapter = NfcAdapter.getDefaultAdapter(sdk)
            // The adapter is enabled before primaryAction is clicked, and the test then expects
            // reader mode to be on.
            shadowOf(adapter).setEnabled(true)
            sdk.click(R.id.primaryAction)
            assertTrue(shadowOf(adapter).isInReaderMode)
            assertFalse(sdk.isFinishing)
            // A discovered tag is expected to end reader mode and let the flow finish with 1231
            // and a Back_id that starts with "back-".
            shadowOf(adapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())
            idle()
            assertFalse(shadowOf(adapter).isInReaderMode)
        }
        assertEquals(1231, shadowOf(activity).resultCode)
        assertEquals("NATIONAL_IDENTITY_CARD", shadowOf(activity).resultIntent.getStringExtra("Doc_Type"))
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("Back_id")!!.startsWith("back-"))
    }

    @Test
    fun nfcSelectScreenSurvivesAParcel() {
        for (type in listOf(DocumentType.PASSPORT, null)) {
            // Each pass obtains its own parcel and recycles it. setDataPosition(0) rewinds, so
            // reading sees what was just written, for both PASSPORT and null.
            val parcel = Parcel.obtain()
            NfcSelectScreen(type).writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            // The check goes through NfcSelectScreen's equals, so the null type must also come
            // back equal.
            assertEquals(NfcSelectScreen(type), NfcSelectScreen.CREATOR.createFromParcel(parcel))
            parcel.recycle()
        }
    }
}
