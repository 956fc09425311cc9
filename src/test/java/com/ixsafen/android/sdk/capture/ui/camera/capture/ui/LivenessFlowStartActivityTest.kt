/*
 * Drives LivenessFlowStartActivity under Robolectric through document photos, a timed video
 * recording and the upload, and checks texts, dialogs, result codes and leftover files. start
 * builds the capture intent from an IxsafenConfig and answers the camera request. click, capture
 * and uploadWith then move the flow forward and idle the main looper after each action, so posted
 * work has run before the next assertion. Two settings must agree on the recording length:
 * playAnyVideo gives every MediaPlayer a 3000 ms length, and capture advances timer by three
 * seconds to reach the end of that countdown.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.FlowFinderImpl
import com.ixsafen.android.sdk.capture.ui.camera.document.liveness.DocumentLivenessResponse
import com.ixsafen.android.sdk.capture.ui.camera.view.CameraSourcePreview
import com.ixsafen.android.sdk.capture.validation.CaptureValidationBubble
import com.ixsafen.api.IxsafenApiServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.ixsafen.android.sdk.capture.IxsafenTest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class LivenessFlowStartActivityTest : IxsafenTest() {
    /**
     * Runs before every test, so any MediaPlayer the activity creates reports a 3000 ms duration
     * with no preparation delay, which the three-second timer advances rely on.
     */
    @Before
    fun playAnyVideo() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }


    /**
     * Returns the controller after setup and, when the activity asked for a permission, after
     * answering it. grant picks whether the camera is granted or denied. Robolectric only records
     * the request, so the grant is applied to the app and onRequestPermissionsResult is called by
     * hand.
     */
    private fun start(type: DocumentType, token: String = "sdk-token", grant: Boolean = true): ActivityController<LivenessFlowStartActivity> {
        val config = IxsafenConfig.builder(app).withSDKToken(token).build()
        val intent = LivenessFlowStartActivity.createDocumentIntent(app, config, CaptureStepDataBundle(type))
        val controller = Robolectric.buildActivity(LivenessFlowStartActivity::class.java, intent).setup()
        // With no pending request, the controller is returned after idling, and the camera
        // assertion below is skipped.
        val request = shadowOf(controller.get()).lastRequestedPermission ?: return controller.also { idle() }
        // The request must be for the camera alone; any other permission list fails the test.
        assertEquals(listOf(android.Manifest.permission.CAMERA), request.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // There is one entry per requested permission: 0 is PackageManager.PERMISSION_GRANTED and
        // -1 is PERMISSION_DENIED.
        val results = IntArray(request.requestedPermissions.size) { if (grant) 0 else -1 }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
        return controller
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Photos of each side, then the video recorded to the end of the countdown. */
    private fun capture(activity: Activity, sides: Int) {
        repeat(sides) { activity.click(R.id.btnCaptureAction) }
        activity.click(R.id.btnConfirm)
        // Three seconds on timer match the 3000 ms media length, so the countdown ends and the
        // screen with the upload button is reached.
        timer.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
    }

    /**
     * Fails with an exception when no dialog has been shown, because null cannot be cast to
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun capturedPassportIsUploadedAndTheIdsReturned() {
        val activity = start(DocumentType.PASSPORT).get()
        capture(activity, sides = 1)
        // btnFirstAction on the finished-recording screen starts the upload.
        activity.click(R.id.btnFirstAction)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val response = shadowOf(activity).resultIntent
            .getParcelableExtra<DocumentLivenessResponse>(FlowFinderImpl.KEY_DOCUMENT_LIVENESS_RESPONSE)!!
        // The server must hold exactly the two returned ids, so a passport sends no back side.
        assertEquals(setOf(response.frontSide, response.video), server.media.keys)
        assertEquals(null, response.backSide)
        assertTrue(response.frontSide!!.startsWith("front-") && response.video!!.startsWith("video-"))
        // After the upload, no file with the ixsafen_ prefix may stay in filesDir.
        assertTrue(activity.filesDir.listFiles()!!.none { it.name.startsWith("ixsafen_") })
    }

    @Test
    fun captureScreenShowsItsTextsGlareBubbleEdgeFrameAndStep() {
        val controller = start(DocumentType.DRIVING_LICENCE)
        val activity = controller.get()
        // Lets main-looper tasks posted up to 50 ms ahead run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals("Front of your document", activity.text(R.id.mainText))
        assertEquals("Fit the document inside the frame", activity.text(R.id.secondaryText))
        assertEquals("Take photo", activity.text(R.id.btnCaptureAction))
        // A driving licence is captured on two sides, so the indicator counts three steps, and
        // step 2 below is the back.
        assertEquals("Step 1 of 3", activity.text(R.id.flowStepsIndicator))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCaptureAction).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.edgeDetectionFrame).visibility)
        assertEquals("Photo of your document", activity.supportActionBar!!.title)

        val preview = activity.findViewById<CameraSourcePreview>(R.id.cameraPreview)
        val bubble = activity.findViewById<CaptureValidationBubble>(R.id.infoMessageBubble)
        // The listener takes the frame bytes, the width and the height. Every byte is -1, which is
        // 255 unsigned, so the whole 320×240 frame is at full value and the glare bubble is
        // expected.
        preview.frameListener!!(ByteArray(320 * 240) { -1 }, 320, 240)
        idle()
        assertEquals(View.VISIBLE, bubble.visibility)
        assertEquals("Glare detected", (bubble.getChildAt(0) as TextView).text.toString())
        // A frame of all 90 is expected to clear the warning; the bubble becomes INVISIBLE, not
        // GONE.
        preview.frameListener!!(ByteArray(320 * 240) { 90 }, 320, 240)
        idle()
        assertEquals(View.INVISIBLE, bubble.visibility)

        activity.click(R.id.btnCaptureAction)
        assertEquals("Back of your document", activity.text(R.id.mainText))
        assertEquals("Step 2 of 3", activity.text(R.id.flowStepsIndicator))
        // Going back from the back-side screen returns to the front side and does not leave the
        // activity.
        activity.onBackPressed()
        idle()
        assertEquals("Front of your document", activity.text(R.id.mainText))
    }

    @Test
    fun infoProgressAndResultScreensLeadFromRecordingToConfirmation() {
        val controller = start(DocumentType.VISA)
        val activity = controller.get()
        // A visa takes one photo here, which leads straight to the video info screen.
        activity.click(R.id.btnCaptureAction)
        assertEquals("Now record a short video of your document, tilting it slowly.", activity.text(R.id.infoText))
        assertEquals("Retake photos", activity.text(R.id.btnDiscard))
        // btnDiscard drops the photos and returns to front-side capture.
        activity.click(R.id.btnDiscard)
        assertEquals("Front of your document", activity.text(R.id.mainText))
        activity.click(R.id.btnCaptureAction)
        activity.click(R.id.btnConfirm)
        assertEquals("Recording: tilt the document slowly", activity.text(R.id.mainText))
        // Pausing and resuming during recording returns to the "Record video" state, so the button
        // is pressed again below.
        controller.pause().resume()
        idle()
        assertEquals("Record video", activity.text(R.id.btnConfirm))
        activity.click(R.id.btnConfirm)
        timer.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        idle()
        // Progress is counted in milliseconds: 1500 ms into the 3000 ms countdown gives 1500.
        assertEquals(1500, activity.findViewById<ProgressBar>(R.id.timerProgress).progress)
        timer.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        idle()
        assertEquals("Upload video", activity.text(R.id.btnFirstAction))
        assertTrue(activity.findViewById<View>(R.id.btnFirstAction).isEnabled)
        // btnSecondAction throws the recording away, so no ixsafen_video_ file may remain and
        // recording can start over.
        activity.click(R.id.btnSecondAction)
        assertEquals("Record video", activity.text(R.id.btnConfirm))
        assertTrue(activity.filesDir.listFiles()!!.none { it.name.startsWith("ixsafen_video_") })
    }

    @Test
    fun missingVideoShowsTheNoVideoDialogAndRecordsAgain() {
        val controller = start(DocumentType.PASSPORT)
        val activity = controller.get()
        capture(activity, sides = 1)
        // Deleting the recorded files makes the resume step below find no video.
        activity.filesDir.listFiles()!!.filter { it.name.startsWith("ixsafen_video_") }.forEach(File::delete)
        controller.pause().resume()
        idle()
        assertEquals("The video could not be found. Please record it again.", dialogText())
        // Upload stays disabled behind the dialog, and the dialog's positive button leads back to
        // recording.
        assertFalse(activity.findViewById<View>(R.id.btnFirstAction).isEnabled)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Record video", activity.text(R.id.btnConfirm))
    }

    @Test
    fun deniedCameraCancelsAndLeavingMidFlowGives444() {
        // Denying the camera makes the activity finish with RESULT_CANCELED.
        val denied = start(DocumentType.PASSPORT, grant = false).get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).resultCode)
        assertTrue(denied.isFinishing)

        val controller = start(DocumentType.PASSPORT)
        // Stopping the activity mid-flow is expected to set result code 444 and finish it.
        controller.pause().stop()
        assertEquals(444, shadowOf(controller.get()).resultCode)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun recordingPastItsLimitShowsTheTimeoutDialogWhichCloses() {
        val activity = start(DocumentType.PASSPORT).get()
        activity.click(R.id.btnCaptureAction)
        activity.click(R.id.btnConfirm)
        // Only the main looper's clock moves here, not timer, so the countdown does not complete
        // and the recording limit is what ends it within these 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("Recording timed out", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /**
     * Runs a passport through to the upload with the given SDK token and leaves the result for the
     * caller to read.
     */
    private fun uploadWith(token: String = "sdk-token"): LivenessFlowStartActivity {
        val activity = start(DocumentType.PASSPORT, token).get()
        capture(activity, sides = 1)
        activity.click(R.id.btnFirstAction)
        return activity
    }

    @Test
    fun expiredTokenGives446() {
        // With the expired token, the activity is expected to finish with 446 before any media
        // reaches the server.
        val activity = uploadWith(expiredToken)
        assertEquals(446, shadowOf(activity).resultCode)
        assertTrue(server.media.isEmpty())
    }

    @Test
    fun uploadFailuresShowTheNetworkOrGenericDialog() {
        // With the server stopped, the upload cannot connect and the network dialog is shown while
        // the activity stays open.
        server.stop()
        val offline = uploadWith()
        assertEquals("Check your internet connection and try again.", dialogText())
        assertFalse(offline.isFinishing)

        // A new server replaces the stopped one. Pointing the ixsafen.api.url property at its
        // /unknown path lets the upload reach a server and still fail, which is expected to show
        // the generic upload dialog.
        server = IxsafenApiServer.start("http://localhost:0")
        System.setProperty("ixsafen.api.url", server.url + "/unknown")
        uploadWith()
        assertEquals("Your document could not be uploaded. Please try again.", dialogText())
    }

    @Test
    fun untrustedCertificateGives445WithTheMessage() {
        // createTempFile only reserves a unique path. The file is deleted so keytool can create
        // the PKCS12 store there, since an existing empty file does not load as a keystore.
        val keystore = File.createTempFile("api", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // keytool from the running JDK makes a self-signed RSA key pair for CN=localhost, valid
        // for two days, and waitFor blocks until the store is written.
        ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keystore.path, "-storepass", "secret", "-keypass", "secret")
            .inheritIO().start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "secret".toCharArray()) } }
        // The TLS context presents that key; the null trust managers and null random source take
        // the JSSE defaults.
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret".toCharArray()) }.keyManagers, null, null)
        }
        // Port 0 lets the OS choose a free port, which is read back from https.address. No handler
        // contexts are registered, because the client is expected to reject the self-signed
        // certificate during the handshake.
        val https = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        https.httpsConfigurator = HttpsConfigurator(tls)
        https.start()
        try {
            System.setProperty("ixsafen.api.url", "https://localhost:${https.address.port}/v3")
            val activity = uploadWith()
            assertEquals(445, shadowOf(activity).resultCode)
            assertTrue(shadowOf(activity).resultIntent.getStringExtra("INVALID_CERTIFICATE_MESSAGE")!!.isNotEmpty())
        } finally {
            // Runs even when an assertion fails: it stops the server with no delay and deletes the
            // store.
            https.stop(0)
            keystore.delete()
        }
    }
}
