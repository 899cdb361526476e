/*
 * Shared helpers called with a caller's context or activity: a network check, an exit confirmation
 * dialog and a share chooser. Each call works on its own and nothing is kept between calls. The
 * dialog reuses the dialog_rate layout and overwrites its header, message and both button texts,
 * so that layout serves a different question here.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.Window
import android.widget.Button
import android.widget.TextView

object EUGeneralClass {

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the null check returns false instead of throwing.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Plain exit dialog: yes finishes the start screen and its task, no only closes the dialog.
     */
    fun ExitDialog(context: Context, activity: Activity) {
        val dialog = Dialog(context, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        dialog.findViewById<TextView>(R.id.dialog_conform_txt_header).text = "Exit"
        dialog.findViewById<TextView>(R.id.dialog_conform_txt_message).text = "Are you sure you want to exit?"
        btn_yes.text = "Exit"
        btn_no.text = "Cancel"

        btn_yes.setOnClickListener {
            // Dismissed first so the dialog is not left attached to an activity that is being
            // finished.
            dialog.dismiss()
            activity.finishAndRemoveTask()
        }
        btn_no.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun ShareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is rate_url joined directly to the package name with no separator added
        // here, so rate_url must end where the package name belongs.
        intent.putExtra(Intent.EXTRA_TEXT, EUGeneralHelper.rate_url + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, "Share via"))
    }
}
