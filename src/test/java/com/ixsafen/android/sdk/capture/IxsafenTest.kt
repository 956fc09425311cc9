package com.ixsafen.android.sdk.capture

import android.os.Looper
import com.ixsafen.api.IxsafenApiServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** The API stand-in on a free port, uploads run in place, and the SDK's timers under the test's control. */
abstract class IxsafenTest {
    protected val app = RuntimeEnvironment.getApplication()
    protected val timer = TestScheduler()
    protected lateinit var server: IxsafenApiServer

    @Before
    fun startApi() {
        // Computation timers go to the TestScheduler, so SDK timers fire only when a test advances
        // timer.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        // IO work runs on the trampoline, so an upload has finished when its call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Port 0 picks a free port; the SDK finds the server through the system property.
        server = IxsafenApiServer.start("http://localhost:0")
        System.setProperty("ixsafen.api.url", server.url)
    }

    @After
    fun stopApi() {
        server.stop()
        // Reset after stopping so later tests get the normal schedulers.
        RxJavaPlugins.reset()
        System.clearProperty("ixsafen.api.url")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An SDK token (a JWT) whose expiry has passed. */
    protected val expiredToken = "eyJhbGciOiJub25lIn0." +
        Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":1000}""".toByteArray()) + ".sig"
}
