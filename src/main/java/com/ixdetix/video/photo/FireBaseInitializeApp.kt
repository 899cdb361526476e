/*
 * Sets up the application process: on creation it logs an app-open analytics event, initializes
 * the FastSave preference store, splits a string returned by the native library into seven ad
 * identifiers kept on EUGeneralHelper, and saves whether the installer is one of six listed store
 * packages. FastSave.init must run before either saveBoolean call, and the native library is
 * loaded at construction so StringADMobCode is callable inside onCreate.
 */
package com.ixdetix.video.photo

import android.app.Application
import android.content.Context
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.multidex.MultiDex

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.analytics.FirebaseAnalytics

class FireBaseInitializeApp : Application() {

    external fun StringADMobCode(): String

    init {
        System.loadLibrary("native-lib")
    }

    /**
     * Assigned in onCreate; until then getInstance throws on its non-null assertion.
     */
    var fire_base_app: FireBaseInitializeApp? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    private val google_play_store_package: String = "com.android.vending"
    private val samsung_store_package: String = "com.sec.android.app.samsungapps"
    private val amazon_store_package: String = "com.amazon.venezia"
    private val xiomi_store_package: String = "com.xiaomi.market"
    private val oppo_store_package: String = "com.oppo.market"
    private val vivo_store_package: String = "com.vivo.appstore"

    override fun onCreate() {
        super.onCreate()
        fire_base_app = this

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString("screen_class", "OpenApp")
        bundle.putString("screen_name", "App Open")
        mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)

        // Create a new SingleTon for Shared Preferences
        FastSave.init(applicationContext)

        // The native string must contain at least seven parts separated by "::", because indices 0
        // through 6 are read; fewer parts throw an index exception that aborts onCreate.
        val ss = StringADMobCode().split("::").toTypedArray()

        EUGeneralHelper.ad_mob_pub_id = ss[0]
        EUGeneralHelper.ad_mob_app_id = ss[1]
        EUGeneralHelper.ad_mob_banner_ad_id = ss[2]
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = ss[3]
        EUGeneralHelper.ad_mob_interstitial_ad_id = ss[4]
        EUGeneralHelper.ad_mob_native_ad_id = ss[5]
        EUGeneralHelper.ad_mob_open_ads_ad_id = ss[6]

        //Check Google Play User Exist or Not
        try {
            // A match with a listed store saves true; any other installer name, an empty name or
            // null saves false.
            val is_play_store_user = isInstalledViaGooglePlay(applicationContext)
            FastSave.getInstance().saveBoolean(
                    EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY,
                    is_play_store_user
            )
        } catch(e : Exception){
            // Any exception during the check falls back to saving true, so the user is treated as
            // a store user.
            e.printStackTrace()
            FastSave.getInstance().saveBoolean(
                    EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY,
                    true
            )
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs after super.attachBaseContext so the base context is already
        // attached.
        MultiDex.install(this)
    }

    @Synchronized
    fun getInstance(): FireBaseInitializeApp {
        return fire_base_app!!
    }

    //Function To Check User Is From A Known App Store Or Not
    fun isInstalledViaGooglePlay(ctx: Context): Boolean {
        return isInstalledVia(ctx)
    }

    /**
     * Matching ignores case, so "COM.ANDROID.VENDING" still counts as a store install, and a null
     * installer returns false without any comparison.
     */
    fun isInstalledVia(ctx: Context): Boolean {
        val installerPackageName: String? = getInstallerPackageName(ctx)
        return installerPackageName != null &&
                (installerPackageName.equals(google_play_store_package, ignoreCase = true)
                        || installerPackageName.equals(samsung_store_package, ignoreCase = true)
                        || installerPackageName.equals(amazon_store_package, ignoreCase = true)
                        || installerPackageName.equals(xiomi_store_package, ignoreCase = true)
                        || installerPackageName.equals(oppo_store_package, ignoreCase = true)
                        || installerPackageName.equals(vivo_store_package, ignoreCase = true)
                        )
    }

    private fun getInstallerPackageName(ctx: Context): String? {
        try {
            val packageName = ctx.packageName;
            val packageManager = ctx.packageManager;
            // From API level 30 the install source comes from getInstallSourceInfo; older levels
            // use the deprecated per-package call.
            return if (Build.VERSION.SDK_INT >= 30) {
                val source: InstallSourceInfo =
                    packageManager.getInstallSourceInfo(packageName)
                source.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A lookup failure returns an empty string rather than null, which matches no store
            // name, so isInstalledVia returns false.
            return "";
        }
    }
}
