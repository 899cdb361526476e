/*
 * Runtime media-read permission handling for one activity. HasPermission checks the grants and
 * RequestPermissions asks for them under REQUEST_CODE. The caller's result handler can then use
 * checkRequestPermissionRationale to choose between asking again and openSettingDialog, which
 * opens this app's system settings page. The permission set is fixed at construction from the
 * device's SDK level.
 */
package com.ixdetix.video.photo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Media read permissions of the running SDK; StartActivity receives the request result.
 */
class PermissionClass(val activity: Activity) {

    /**
     * Android 13 (TIRAMISU) split storage reading into per-media permissions, so newer devices ask
     * for video and images and older ones for external storage.
     */
    private val permissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        else
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * True only if all listed permissions are granted; one missing grant makes the whole check
     * fail.
     */
    fun HasPermission(): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    fun RequestPermissions() {
        // REQUEST_CODE lets the activity's onRequestPermissionsResult tell this request apart from
        // others.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    /**
     * False once the user has refused with "don't ask again": a new request would show no prompt.
     */
    fun checkRequestPermissionRationale(): Boolean = permissions.any {
        // A rationale for any one permission is enough to mean a fresh prompt can still appear.
        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }

    fun openSettingDialog() {
        AlertDialog.Builder(activity)
            .setTitle("Permission Required")
            .setMessage("This app needs access to your videos and photos. Please allow it in the app settings.")
            .setPositiveButton("Settings") { dialog, _ ->
                dialog.dismiss()
                // The package URI opens the settings screen on this app's own details page rather
                // than on the app list.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        const val REQUEST_CODE = 100
    }
}
