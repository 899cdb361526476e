/*
 * Taps the start screen's rows and checks the media-permission flow. Each tap requests
 * READ_MEDIA_VIDEO and READ_MEDIA_IMAGES, and answer() returns one result for both. A grant opens
 * the screen the row belongs to; a second denial without rationale shows an alert that links to
 * the app's settings. The back tests check the plain exit dialog and, for store installs, the exit
 * alert; both finish the activity only on confirm.
 */
package com.ixdetix.video.photo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    private val media = arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly set-up
     * StartActivity.
     */
    private val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun tap(id: Int) = start.findViewById<View>(id).performClick()

    /**
     * Asserts that the last request asked for both media permissions, feeds the same result for
     * each, and drains the looper so the follow-up action runs.
     */
    private fun answer(result: Int) {
        val request = shadowOf(start).lastRequestedPermission
        assertArrayEquals(media, request.requestedPermissions)
        start.onRequestPermissionsResult(request.requestCode, media, intArrayOf(result, result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun opened() = shadowOf(start).nextStartedActivity?.component?.className

    @Test
    fun startAndMyWorkAskForMediaThenOpenTheirScreens() {
        tap(R.id.rel_start)
        assertNull(opened())
        // Granting in the shadow application makes any later permission check see the grant.
        shadowOf(start.application).grantPermissions(*media)
        answer(PackageManager.PERMISSION_GRANTED)
        // After the grant, the pending Start tap continues to HomeActivity.
        assertEquals(HomeActivity::class.java.name, opened())

        tap(R.id.rel_my_work)
        assertEquals(MyWorkActivity::class.java.name, opened())
        tap(R.id.rel_info)
        assertEquals(InfoActivity::class.java.name, opened())
    }

    @Test
    fun aSecondDenialOffersTheAppSettings() {
        val pm = shadowOf(start.packageManager)
        tap(R.id.rel_my_work)
        media.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        answer(PackageManager.PERMISSION_DENIED)
        // When a rationale may still be shown, a denial opens no settings alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        tap(R.id.rel_my_work)
        media.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        answer(PackageManager.PERMISSION_DENIED)
        // With no rationale left, a denial opens nothing and shows an alert instead.
        assertNull(opened())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(start).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The alert's positive button opens this app's details page in Settings, addressed as
        // "package:" plus the package name.
        assertEquals("package:" + start.packageName, settings.dataString)
    }

    @Test
    fun backOffersTheExitDialogWhichClosesTheApp() {
        start.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val exit = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        assertEquals("Exit", exit.text.toString())
        // The exit dialog does nothing until "Exit" is pressed, which then closes it and finishes
        // the activity.
        assertFalse(start.isFinishing)
        exit.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(start.isFinishing)
    }

    @Test
    fun storeUsersWithAdsLeaveThroughTheExitScreen() {
        installedBy("com.android.vending")
        val start: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.onBackPressed()
        // For a store install with ads, back shows an AlertDialog, and its positive button
        // finishes the activity.
        val screen = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(screen.isShowing)
        screen.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(start.isFinishing)
    }
}
