package com.ixdetix.video.photo

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import android.text.Layout
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.utils.Constant
import com.yalantis.ucrop.UCrop
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.File

class VideoEditorActivity : AppCompatActivity() {
    private var localDialog: Dialog? = null
    private var save_video: Int = 0
    private var slide_down_anim: Animation? = null
    private var slide_up_anim: Animation? = null
    private var iv_play: ImageView? = null

    private var stop_position: Int = 0
    private var videoView: VideoView? = null

    // Implemented in the app's native library
    external fun singlephotooverlayCommand(): String

    fun startImageCrop(selectedUri: Uri) {
        // The display name comes from the content provider, so it is treated as untrusted input
        // for the file path below.
        val croppedFileName = queryName(contentResolver, selectedUri)
        val destinationFile = File(cacheDir, File(croppedFileName).name)
        // Rejects a destination that resolves outside the cache directory; taking only the last
        // path segment of the display name plus this canonical-path check keeps names like "../x"
        // from escaping it.
        if (!destinationFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            return
        }
        val destinationFileUri = Uri.fromFile(destinationFile)
        val options = UCrop.Options()
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white))
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary))
        options.setFreeStyleCropEnabled(true)
        val uCrop = UCrop.of(selectedUri, destinationFileUri)
        // Equal ratio terms give a square crop frame, the same as 1:1.
        uCrop.withAspectRatio(6f, 6f)
        // These are attribute resource IDs from android.R, not pixel sizes, so the limit passed is
        // whatever integer those IDs hold.
        uCrop.withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
        uCrop.withOptions(options)
        uCrop.start(this)


    }

    private fun handleUCropResult(intent: Intent?) {
        try {
            if (intent == null) {
                setResultCancelled()
                return
            }

            // A null output leaves the activity without starting the free-crop step and without
            // setting any result.
            val uri = UCrop.getOutput(intent)
            if (uri != null) {
                // The cropped image is handed to FreeCropActivity through shared static state
                // rather than an intent extra.
                Constant.selected_image_uri = uri
                val intent1 = Intent(this, FreeCropActivity::class.java)
                startActivityForResult(intent1, Constant.REQUEST_FREECROP)

            }
        } catch (e: Exception) {
            // Failures while reading the crop result are ignored
        }

    }

    private fun setResultCancelled() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
    }


    private fun queryName(resolver: ContentResolver, uri: Uri): String {
        // Throws if the provider returns no cursor; if the first move fails or the column is
        // missing, getString fails too, and the crop never starts.
        val returnCursor = resolver.query(uri, null, null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()
        return name
    }

    fun slideUp(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(slide_up_anim)
        }
    }

    fun slideDown(view: View) {
        if (view.visibility == View.VISIBLE) {
            // The view is set GONE right after the animation starts; the animation still runs
            // because it is attached to the view.
            view.startAnimation(slide_down_anim)
            view.visibility = View.GONE
        }
    }

    public override fun onPause() {
        // Stores the playback position so onResume can seek back to it; assumes the view was set
        // up before the first pause.
        stop_position = videoView!!.currentPosition
        if (videoView!!.isPlaying) {
            videoView!!.pause()
        }
        iv_play!!.visibility = View.VISIBLE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // While save_video is 1, playback does not restart on resume, so the preview stays stopped
        // during export.
        if (save_video != 1 && videoView != null) {
            videoView!!.seekTo(stop_position)
            iv_play!!.visibility = View.INVISIBLE
            videoView!!.start()
        }
    }


    override fun onBackPressed() {
        onBackDialog()
    }

    private fun backScreen() {
        // Marks the open ad as allowed again before leaving this screen.
        EUGeneralHelper.set_show_open_ad(true)
        finish()
        AppConstants.overridePendingTransitionExit(this@VideoEditorActivity)
    }

    private fun videoViewScreen() {
        Constant.myworkclick = false
        val intent = Intent(this@VideoEditorActivity, VideoViewActivity::class.java)
        // Outputfilepath is read from the companion, so it must be set before the FFmpeg job
        // finishes.
        intent.putExtra("videourl", Outputfilepath)
        startActivity(intent)
        // Finishing removes the editor from the back stack, so back from the player does not
        // return here.
        finish()
    }

    private fun onBackDialog() {
        val dialog = AlertDialog.Builder(this@VideoEditorActivity, R.style.AlertDialog)
        dialog.setTitle(R.string.app_name)
            .setMessage("Are you sure? \nYour video is not prepared yet!")
            .setPositiveButton("Go Back") { dialog, which -> backScreen() }
            .setNegativeButton("Stay here", null).create().show()
    }


    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }

    inner class MyRxFFmpegSubscriber : RxFFmpegSubscriber() {
        private val TAG: String = "FFMPG_ASync"

        /**
         * On success the progress dialog must already exist; the force unwrap throws if it was
         * never created.
         */
        override fun onFinish() {
            Log.e(TAG, "SUCCESS with output : ")
            getLocalDialog()!!.dismiss()
            videoViewScreen()
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            Log.d(TAG, "progress : $progress")
        }

        /**
         * Cancel checks the dialog before dismissing, unlike onFinish and onError.
         */
        override fun onCancel() {
            Log.d(TAG, "process cancel : ")
            if (getLocalDialog() != null && getLocalDialog()!!.isShowing) {
                getLocalDialog()!!.dismiss()
            }
            Constant.ShowErrorToast(
               this@VideoEditorActivity, "process cancel"
            )
        }

        override fun onError(message: String) {
            Log.d(TAG, "FAILED with output : $message")
            getLocalDialog()!!.dismiss()
            val error_data = "Error: $message"
            Constant.ShowErrorToast(this@VideoEditorActivity, error_data)
        }
    }

    companion object {
        /**
         * Companion fields outlive any single activity instance and are shared across screens.
         */
        var video_editor_activity: VideoEditorActivity? = null
        var bmp_selectedPhoto: Bitmap? = null
        var stickerview: StickerView? = null
        var txtSticker_sticker: TextSticker? = null
        var textStickerEdit: TextSticker? = null
        var video_input: String? = null
        var Outputfilepath: String? = null
        var bitmapBorder: Bitmap? = null

        var bitmapSticker: Bitmap? = null
        fun UpdateTextSticker(str: String, ctx: Context) {
            // Requires textStickerEdit to be set to the sticker being edited; the same object is
            // updated in place and then passed to replace.
            txtSticker_sticker = textStickerEdit!!
            txtSticker_sticker!!.setDrawable(
                ContextCompat.getDrawable(
                    ctx, R.drawable.sticker_transparent_background
                )!!
            )
            txtSticker_sticker!!.setText(str)
            txtSticker_sticker!!.resizeText()
            stickerview!!.replace(textStickerEdit!!)
        }

        fun AddSticker(sticker_text: String, ctx: Context) {
            // Each call makes a new white, centred sticker; stickerview must already be attached.
            txtSticker_sticker = TextSticker(ctx)
            txtSticker_sticker!!.setDrawable(
                ContextCompat.getDrawable(ctx, R.drawable.sticker_transparent_background)!!
            )
            txtSticker_sticker!!.setText(sticker_text)
            txtSticker_sticker!!.setTextColor(Color.WHITE)
            txtSticker_sticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
            txtSticker_sticker!!.resizeText()
            stickerview!!.addSticker(txtSticker_sticker!!)

        }
    }
}
