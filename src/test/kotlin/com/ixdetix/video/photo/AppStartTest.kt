/*
 * Checks app start: the ad ids read at startup, the splash's delayed hand-off to the start screen,
 * and which installers make the user a store user. installedBy sets the installer through the
 * package manager shadow and runs the Application's onCreate again so the store flag is worked out
 * anew. storeUser reads that flag from FastSave, defaulting to false.
 */
package com.ixdetix.video.photo

import android.os.Looper
import com.appizona.yehiahd.fastsave.FastSave
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Installs the app from the given installer and starts its process again, as Android would. */
fun installedBy(installer: String?) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, installer)
    app.onCreate()
}

fun storeUser() = FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartReadsAdIdsThenSplashOpensStartScreen() {
        assertEquals("ca-app-pub-0000000000000000~0000000000", EUGeneralHelper.ad_mob_app_id)
        assertEquals("ca-app-pub-0000000000000000/0000000002", EUGeneralHelper.ad_mob_banner_rectangle_ad_id)
        assertEquals("ca-app-pub-0000000000000000/0000000005", EUGeneralHelper.ad_mob_open_ads_ad_id)
        assertFalse(storeUser())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Nothing starts within 7.9 s, and within the next 0.2 s the start screen opens and the
        // splash finishes, so the hand-off falls between 7.9 and 8.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(StartActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // Twenty more seconds start nothing else, so the splash opens exactly one screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false))
    }

    @Test
    fun onlyAKnownStoreInstallerMakesAStoreUser() {
        // The upper-case entry expects installer names to match regardless of case; a null or
        // unknown installer must not make a store user.
        for ((installer, store) in listOf("com.android.vending" to true, "COM.SEC.ANDROID.APP.SAMSUNGAPPS" to true,
                null to false, "com.example.sideloader" to false)) {
            installedBy(installer)
            assertEquals(installer, store, storeUser())
        }
    }
}
