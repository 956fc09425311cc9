package com.dalmenia.betdroid_lib

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.brandconfig.BrandConfig
import com.dalmenia.betdroid_lib.data.SiteCoreData
import com.dalmenia.betdroid_lib.login.AuthorizeData
import com.dalmenia.betdroid_lib.pos.Userdata
import com.dalmenia.betdroid_lib.regulations.CountryRegulationData
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.lang.ref.WeakReference

/**
 * The betting app's Application: the logged-in user, the app's settings and what initialization
 * loaded. Universal Image Loader is set up here, once.
 */
open class BetdroidApplication : Application() {

    var userData: Userdata? = null
    var userName: String? = null
    var countryRegulationsData: List<CountryRegulationData>? = null
    /** The device's push token, once the push service has registered the device. */
    var gcmDeviceToken: String? = null
    /** The address the POS saw the device at, when it told. */
    var ipAddressFromPos: String? = null
    val settingsManager = SettingsManager()
    val freebetStorage = FreebetStorage()
    private var currentActivity = WeakReference<Activity>(null)

    val brandConfig: BrandConfig get() = AppConfig.instance().brand
    val countryID: String? get() = AppConfig.instance().country
    /**
     * A new SiteCoreData is built on each read; null when the settings have no localization
     * section.
     */
    val siteCoreData: SiteCoreData? get() = AppConfig.instance().localization?.let(::SiteCoreData)

    /** The activity in front, for the app-wide spinner. */
    val foregroundActivity: Activity? get() = currentActivity.get()

    override fun onCreate() {
        super.onCreate()
        // Set first, as the image loader setup and every later instance() call depend on it;
        // instance() before onCreate throws, the field being lateinit.
        instance = this
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Only resume updates this, so a paused activity stays in front until another
                // resumes; the reference is weak, so once an activity is collected
                // foregroundActivity returns null.
                currentActivity = WeakReference(activity)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /** Push needs Google Play services on the device. */
    fun isDeviceSupportGcm(): Boolean = try {
        // Any installed version counts; flags 0 asks for no extra details, and the lookup throws
        // when the package is absent.
        packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isRegisteredOnGCM() = gcmDeviceToken != null

    /** The logged-in user's settings. */
    class SettingsManager {
        var loggedInUser: String? = null
            private set
        /** False when the session came from auto-login rather than a typed login. */
        var isTypedLogin = false
            private set

        /**
         * isLogin true marks a typed login, false an auto-login.
         */
        fun onLoggedIn(data: AuthorizeData, isLogin: Boolean) {
            loggedInUser = data.userName
            isTypedLogin = isLogin
        }
    }

    /** The user's free bets. */
    class FreebetStorage {
        var freeBets: List<String> = emptyList()
            private set

        fun update(freeBets: List<String>?) {
            // A null list is stored as empty, so freeBets is never null.
            this.freeBets = freeBets.orEmpty()
        }

        fun clear() = update(null)
    }

    companion object {
        private const val GOOGLE_PLAY_SERVICES = "com.google.android.gms"
        private lateinit var instance: BetdroidApplication

        @JvmStatic
        fun instance() = instance
    }
}
