package com.ixdetix.video.photo

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixdetix.video.photo.sticker.Sticker
import com.ixdetix.video.photo.sticker.StickerText
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.utils.BitmapUtil
import com.ixdetix.video.photo.utils.Constant
import java.io.IOException
import kotlin.jvm.internal.Ref

class VideoEditorActivity : AppCompatActivity() {

    private var emogi_sticker_list: ArrayList<String>? = ArrayList()
    private var bday_sticker_list: ArrayList<String>? = ArrayList()
    private var text_sticker_list: ArrayList<String>? = ArrayList()
    private var love_sticker_list: ArrayList<String>? = ArrayList()
    private var baby_sticker_list: ArrayList<String>? = ArrayList()
    private var independence_sticker_list: ArrayList<String>? = ArrayList()
    private var ganesha_sticker_list: ArrayList<String>? = ArrayList()
    private var holi_sticker_list: ArrayList<String>? = ArrayList()
    private var diwali_sticker_list: ArrayList<String>? = ArrayList()
    private var rakhi_sticker_list: ArrayList<String>? = ArrayList()
    private var janmastami_sticker_list: ArrayList<String>? = ArrayList()
    private var navratri_sticker_list: ArrayList<String>? = ArrayList()

    private var videoView: VideoView? = null
    private var iv_play: ImageView? = null
    private var stop_position: Int = 0

    private var selectedTextColor: String = "#000000"
    private var shadow_add_textapply = 0
    private var text_size: Int = 30
    private var text_sticker: String = ""
    private var text_transparent: Int = 255
    private var fontTypeFace: Typeface? = null

    private var save_video: Int = 0
    private var video_width = 0
    private var video_height = 0

    private var txt_add_text: TextView? = null
    private var txt_color_text: TextView? = null
    private var txt_font_text: TextView? = null
    private var txt_shadow_text: TextView? = null

    private var text_love: TextView? = null
    private var text_textSticker: TextView? = null
    private var text_emogi: TextView? = null
    private var text_birthday: TextView? = null
    private var text_baby: TextView? = null
    private var text_independent: TextView? = null
    private var text_ganesha: TextView? = null
    private var text_holi: TextView? = null
    private var text_diwali: TextView? = null
    private var text_rakhi: TextView? = null
    private var text_navratri: TextView? = null

    private fun ResetTextTypeLabel() {
        txt_add_text!!.background = null
        txt_color_text!!.background = null
        txt_font_text!!.background = null
        txt_shadow_text!!.background = null
    }

    private fun ResetStickerTypeLabel() {
        text_love!!.background = null
        text_emogi!!.background = null
        text_birthday!!.background = null
        text_textSticker!!.background = null
        text_baby!!.background = null
        text_independent!!.background = null
        text_ganesha!!.background = null
        text_holi!!.background = null
        text_rakhi!!.background = null
        text_navratri!!.background = null
        text_diwali!!.background = null
    }

    /**
     * Both buttons only dismiss the dialog; the text argument is not read.
     */
    fun EditTextDialog(updatetext: String) {
        val dialog = Dialog(this, R.style.DialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete)
        val yesBtn: View = dialog.findViewById(R.id.rel_btn_yes)
        val noBtn: View = dialog.findViewById(R.id.rel_btn_no)

        yesBtn.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        noBtn.setOnClickListener(View.OnClickListener { dialog.dismiss() })

        dialog.show()
    }

    /**
     * Pausing records the position first and resuming seeks back to it, so play resumes where it
     * stopped rather than from the start.
     */
    private fun onClickVideoPlayPause() {
        if (videoView!!.isPlaying) {
            iv_play!!.visibility = View.VISIBLE
            this.stop_position = videoView!!.currentPosition
            videoView!!.pause()
        } else {
            iv_play!!.visibility = View.GONE
            videoView!!.seekTo(this.stop_position)
            videoView!!.start()
        }
    }


    private fun SaveVideo() {
        // save_video is set before any other step, so the flag is already 1 even if a later step
        // throws.
        save_video = 1
        if (videoView!!.isPlaying) {
            videoView!!.pause()
            iv_play!!.visibility = View.VISIBLE
        }
        // The list and album screens are closed through their companion references before the
        // overlay is captured; either may already be gone, hence the null checks.
        val videolistactivity = VideoListActivity.Companion.videoListactivity
        if (videolistactivity != null) {
            videolistactivity!!.finish()
        }
        val albumactivity = AlbumActivity.Companion.albumactivity
        if (albumactivity != null) {
            albumactivity!!.finish()
        }

        // The play icon is hidden regardless of the earlier branch, so it does not stay visible on
        // the editor once saving begins.
        iv_play!!.visibility = View.GONE
        // Capture the sticker overlay while it is locked
        stickerview!!.setLocked(true)
        // The locked state is held only for this draw, so the captured bitmap reflects the locked
        // rendering and editing resumes right after.
        val videoview = getBitmapFromView(stickerview!!)
        val videosticker = videoview
        stickerview!!.setLocked(false)
        try {
            val mp = MediaPlayer()
            // video_input is a companion field, so it is shared by every instance of this
            // activity; it must be set before saving.
            val videoPath = video_input
            if (videoPath != null) {
                mp.setDataSource(videoPath)
                mp.prepare()
                this.video_width = mp.videoWidth
                video_height = mp.videoHeight
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Scale the overlay to the video's resolution
        val tempsticker = BitmapUtil.scaleBitmap(videosticker!!, video_width, video_height)
        bitmapSticker = tempsticker
        showProgressDialog()
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap, keeping
     * transparency around the stickers. A view not yet laid out has width or height 0, and
     * createBitmap rejects that.
     */
    fun getBitmapFromView(view: View): Bitmap? {
        val returnedBitmap = Bitmap.createBitmap(
            view.width,
            view.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)

        return returnedBitmap
    }

    /**
     * Constant.sticker_value picks the action: 0 adds a new text sticker, 1 replaces the current
     * one, anything else only shows the error. Every path dismisses the dialog, including empty
     * input.
     */
    private fun onAddTextConfirm(
        text: EditText,
        activity: VideoEditorActivity,
        addtextdialog: Ref.ObjectRef<Dialog?>,
        view: View?
    ) {
        if (Constant.sticker_value == 0) {
            if (text.length() != 0) {
                val stext = text.text.toString()
                activity!!.text_sticker = stext
                AddSticker(stext, activity!!)
                // The field is cleared only after adding, so the next add starts empty; the
                // replace path keeps the text.
                text!!.setText("")
                addtextdialog.element!!.dismiss()
            } else {
                Constant.ShowErrorToast(activity!!, "Please add text first!")
                addtextdialog.element!!.dismiss()
            }
        } else if (Constant.sticker_value == 1) {
            if (text.length() != 0) {
                val stexts = text.text.toString()
                activity!!.text_sticker = stexts
                UpdateTextSticker(stexts, activity!!)
                addtextdialog.element!!.dismiss()
            } else {
                Constant.ShowErrorToast(activity!!, "Please add text first!")
                addtextdialog.element!!.dismiss()
            }
        } else {
            Constant.ShowErrorToast(activity!!, "Please add text first!")
            addtextdialog.element!!.dismiss()
        }
    }

    private fun onAddTextCancel(addtextdialog: Ref.ObjectRef<Dialog?>, view: View?) {
        addtextdialog.element!!.dismiss()
    }


    /**
     * Each category is filled from the asset folder of the same name, with entries stored as
     * "Folder/file" paths relative to the assets root. A failing list call is logged and leaves
     * that category unchanged.
     */
    private fun StaticData() {
        bmp_selectedPhoto =
            BitmapFactory.decodeResource(resources, R.drawable.sticker_transparent_background)
        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Emoji")
            var temp_sticker_list = emogi_sticker_list
            if (temp_sticker_list != null) {
                // Clearing first keeps the list from holding duplicates when this runs more than
                // once.
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                // AssetManager.list may return an empty array for a missing folder, which simply
                // adds nothing here.
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    emogi_sticker_list!!.add("Emoji/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Birthday")
            var temp_sticker_list = bday_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    bday_sticker_list!!.add("Birthday/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Text")
            var temp_sticker_list = text_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    text_sticker_list!!.add("Text/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Love")
            var temp_sticker_list = love_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    love_sticker_list!!.add("Love/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Baby")
            var temp_sticker_list = baby_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    baby_sticker_list!!.add("Baby/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            // The folder names here and below must match the asset directories exactly, spelling
            // included.
            val sticker_emogis = con_wifi.list("Independance")
            var temp_sticker_list = independence_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    independence_sticker_list!!.add("Independance/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Ganesha")
            var temp_sticker_list = ganesha_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    ganesha_sticker_list!!.add("Ganesha/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Holi")
            var temp_sticker_list = holi_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    holi_sticker_list!!.add("Holi/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Diwali")
            var temp_sticker_list = diwali_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    diwali_sticker_list!!.add("Diwali/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Rakhii")
            var temp_sticker_list = rakhi_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    rakhi_sticker_list!!.add("Rakhii/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Janmashtami")
            var temp_sticker_list = janmastami_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    janmastami_sticker_list!!.add("Janmashtami/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            val con_wifi = assets
            val sticker_emogis = con_wifi.list("Navratri")
            var temp_sticker_list = navratri_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
                val count = sticker_emogis!!.size
                for (index in 0 until count) {
                    var sticker = names[index]
                    navratri_sticker_list!!.add("Navratri/$sticker")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The love category is the one shown first: its label is highlighted and its list is bound
        // after every list has been filled.
        ResetStickerTypeLabel()
        text_love!!.background =
            ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!


        BindRecycleView(love_sticker_list!!)
    }

    /**
     * These fields live in the companion, so they outlive a single activity instance and the
     * static sticker functions below can reach the sticker view.
     */
    companion object {
        private var bitmapSticker: Bitmap? = null
        private var bmp_selectedPhoto: Bitmap? = null
        private var stickerview: StickerView? = null
        private var video_input: String? = null

        /**
         * The context must be a VideoEditorActivity; any other context fails the cast with
         * ClassCastException. Style comes from the activity's current text settings.
         */
        fun AddSticker(text: String, context: Context) {
            val activity = context as VideoEditorActivity
            // parseColor throws IllegalArgumentException on a malformed string; unlike the update
            // path, nothing catches it here.
            val textColor: Int = Color.parseColor(activity.selectedTextColor)
            val stickerText1 = StickerText(activity)
            stickerText1.setText(text)
            stickerText1.setTextColor(textColor)
            stickerText1.setScaleType(ImageView.ScaleType.FIT_XY)
            // text_transparent is an alpha from 0 (clear) to 255 (opaque); the default 255 draws
            // fully opaque.
            stickerText1.setAlpha(activity.text_transparent)
            stickerText1.textSize = activity.text_size.toFloat()
            if (activity.fontTypeFace == null) {
                stickerText1.typeface = Typeface.DEFAULT
            } else {
                stickerText1.typeface = activity.fontTypeFace
            }
            // Shadow is applied only when the flag is exactly 1: a 6px blur offset 6px right and
            // 6px down.
            if (activity.shadow_add_textapply == 1) {
                stickerText1.setShadowLayer(
                    6.0f,
                    6.0f,
                    6.0f,
                    ContextCompat.getColor(activity, R.color.text_shadow)
                )
            }
            stickerview!!.addSticker(stickerText1)
        }

        /**
         * Builds a fresh sticker with the current settings and swaps it in for the selected one,
         * so position handling is left to replace.
         */
        fun UpdateTextSticker(text: String, context: Context) {
            val activity = context as VideoEditorActivity
            var textColor: Int
            // A colour that fails to parse falls back to white, so a bad colour string never
            // blocks the update.
            try {
                if (activity!!.selectedTextColor != null) {
                    textColor = Color.parseColor(activity!!.selectedTextColor)
                } else {
                    textColor = Color.parseColor("#FFFFFF");
                }
            } catch (e: Exception) {
                textColor = Color.parseColor("#FFFFFF");
            }
            // The current sticker is read before the new one is built, so the replacement targets
            // the sticker selected when this call began.
            val currentStickerText: Sticker? = stickerview!!.getCurrentSticker()
            val stickerText1 = StickerText(activity)
            stickerText1.setText(text)
            stickerText1.setTextColor(textColor)
            stickerText1.setScaleType(ImageView.ScaleType.FIT_XY)
            stickerText1.setAlpha(activity.text_transparent)
            stickerText1.textSize = activity.text_size.toFloat()
            if (activity.fontTypeFace == null) {
                stickerText1.typeface = Typeface.DEFAULT
            } else {
                stickerText1.setTypeface(activity.fontTypeFace)
            }
            if (activity.shadow_add_textapply == 1) {
                stickerText1.setShadowLayer(
                    6.0f,
                    6.0f,
                    6.0f,
                    ContextCompat.getColor(activity, R.color.text_shadow)
                )
            }
            stickerview!!.replace(currentStickerText, stickerText1)
            // Invalidating forces a redraw so the replaced sticker appears at once.
            stickerview!!.invalidate()
        }
    }
}
