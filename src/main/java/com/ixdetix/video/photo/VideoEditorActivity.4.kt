package com.ixdetix.video.photo

import android.content.Intent
import android.media.MediaPlayer
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class VideoEditorActivity : AppCompatActivity(){

    private val REQUEST_WRITE_PERMISSION = 1
    private val REQUEST_Gallery_PERMISSION = 2
    private val PICK_VIDEO = 3
    private val PICK_PHOTO = 4
    private lateinit var mediaPlayer: MediaPlayer

    private var rel_done: RelativeLayout? = null
    private var btn_camera: LinearLayout? = null
    private var btn_gallery: LinearLayout? = null

    private var selected_tool_layout: RelativeLayout? = null
    private var txt_selected_tools: TextView? = null
    private var main_tools: LinearLayout? = null

    private var ic_selected_icon: ImageView? = null
    private var ic_selected_close: ImageView? = null
    private var pushanim: Animation? = null
    private var ic_selected_done: ImageView? = null
    private lateinit var VideoUri: String
    private lateinit var photuri: String
    private lateinit var text_edit_text: EditText
    private lateinit var text_edit_text2: EditText
    private lateinit var color_picker: LinearLayout
    private var selectedtools: String = ""
    private var SelectedTextTools: String = "addtext"


    private var rl_txttype: RelativeLayout? = null
    private var rltv_stickertype: RelativeLayout? = null
    private var rl_txtshadow: RelativeLayout? = null
    private var text_tool_layout: RelativeLayout? = null

    private var txt_add_text: TextView? = null
    private var txt_color_text: TextView? = null
    private var txt_font_text: TextView? = null
    private var txt_shadow_text: TextView? = null

    private var iv_back: ImageView? = null

    private var btn_text: LinearLayout? = null
    private var btn_img: LinearLayout? = null
    private var btn_stickers: LinearLayout? = null
    private var btn_frames: LinearLayout? = null


    private var text_emogi: TextView? = null
    private var text_love: TextView? = null
    private var text_birthday: TextView? = null
    private var text_textSticker: TextView? = null

    private var text_diwali: TextView? = null
    private var text_navratri: TextView? = null
    private var text_janmastami: TextView? = null
    private var text_rakhi: TextView? = null
    private var text_holi: TextView? = null
    private var text_ganesha: TextView? = null
    private var text_independent: TextView? = null
    private var text_baby: TextView? = null

    private var rltv_sticker_close: RelativeLayout? = null
    private var rltv_txtshadow_close: RelativeLayout? = null
    private var rltv_txtcolor_close: RelativeLayout? = null
    private var rltv_txttype_close: RelativeLayout? = null

    private var rltv_addimage: RelativeLayout? = null
    private var rltv_framelist_text: RelativeLayout? = null


    private lateinit var FrameList: ArrayList<FrameData>




    private var text_sticker = ""



    /**
     * Each tool button shows its own panel plus the shared selected tool bar, hides the main tools
     * and hides the other tool panels, so at most one tool panel is open at a time. Adding a tool
     * means hiding its panel in every other branch here.
     */
    private fun clickListerevents() {
        iv_back!!.setOnClickListener {
            iv_back!!.startAnimation(pushanim)
            onBackPressed()
        }

        // Done closes every tool panel and brings the main tools back before SaveVideo runs.
        // Unlike the close and check icons, it leaves rltv_addimage as it is.
        rel_done!!.setOnClickListener {
            rel_done!!.startAnimation(pushanim)
            slideDown(selected_tool_layout!!)
            slideDown(text_tool_layout!!)
            slideDown(rltv_framelist_text!!)
            slideDown(rltv_stickertype!!)
            slideUp(main_tools!!)
            SaveVideo()
        }

        // selectedtools is shown as the label in the selected tool bar, so the string set here is
        // the text the user sees.
        btn_img!!.setOnClickListener {
            btn_img!!.startAnimation(pushanim)
            selectedtools = "Image"
            ic_selected_icon!!.setImageResource(R.drawable.image)
            txt_selected_tools!!.text = selectedtools
            slideUp(rltv_addimage!!)
            slideUp(selected_tool_layout!!)
            slideDown(main_tools!!)
            slideDown(rltv_stickertype!!)
            slideDown(rltv_framelist_text!!)
            slideDown(text_tool_layout!!)
        }

        btn_stickers!!.setOnClickListener {
            btn_stickers!!.startAnimation(pushanim)
            selectedtools = "Sticker"
            ic_selected_icon!!.setImageResource(R.drawable.sticker)
            txt_selected_tools!!.text = selectedtools
            slideUp(rltv_stickertype!!)
            slideUp(selected_tool_layout!!)
            slideDown(main_tools!!)
            slideDown(rltv_addimage!!)
            slideDown(rltv_framelist_text!!)
            slideDown(text_tool_layout!!)
        }

        btn_frames!!.setOnClickListener {
            btn_frames!!.startAnimation(pushanim)
            selectedtools = "Frame"
            ic_selected_icon!!.setImageResource(R.drawable.frame)
            txt_selected_tools!!.text = selectedtools
            slideUp(rltv_framelist_text!!)
            slideUp(selected_tool_layout!!)
            slideDown(main_tools!!)
            slideDown(rltv_addimage!!)
            slideDown(rltv_stickertype!!)
            slideDown(text_tool_layout!!)
        }

        btn_text!!.setOnClickListener {
            btn_text!!.startAnimation(pushanim)
            selectedtools = "Text"
            ic_selected_icon!!.setImageResource(R.drawable.text)
            txt_selected_tools!!.text = selectedtools
            slideUp(text_tool_layout!!)
            slideUp(selected_tool_layout!!)
            slideDown(main_tools!!)
            slideDown(rltv_addimage!!)
            slideDown(rltv_framelist_text!!)
            // With no text sticker chosen, reset the text tools to "add text"
            if (text_sticker == "") {
                slideDown(rl_txttype!!)
                slideDown(rltv_stickertype!!)
                slideDown(rl_txtshadow!!)
                // This matches the state the add text tab sets on its own click: add text is
                // highlighted and the font and shadow sub-panels are hidden.
                SelectedTextTools = "addtext"
                txt_add_text!!.background =
                    ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
                txt_color_text!!.background = null
                txt_font_text!!.background = null
                txt_shadow_text!!.background = null
            }
        }

        // The close and check icons hide exactly the same panels; neither one saves anything.
        ic_selected_close!!.setOnClickListener {
            ic_selected_close!!.startAnimation(pushanim)
            slideDown(selected_tool_layout!!)
            slideDown(text_tool_layout!!)
            slideDown(rltv_framelist_text!!)
            slideDown(rltv_stickertype!!)
            slideDown(rltv_addimage!!)
            slideUp(main_tools!!)
        }

        ic_selected_done!!.setOnClickListener {
            ic_selected_done!!.startAnimation(pushanim)
            slideDown(selected_tool_layout!!)
            slideDown(text_tool_layout!!)
            slideDown(rltv_framelist_text!!)
            slideDown(rltv_stickertype!!)
            slideDown(rltv_addimage!!)
            slideUp(main_tools!!)
        }

        btn_camera!!.setOnClickListener {
            val intent =
                Intent(this@VideoEditorActivity, CameraMainActivity::class.java)
            startActivity(intent)
        }

        // The result comes back to this activity with the PICK_PHOTO request code.
        btn_gallery!!.setOnClickListener {
            btn_gallery!!.startAnimation(pushanim)
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, PICK_PHOTO)
        }

        // The four text tabs act as one selection: the tapped tab gets the blue background and the
        // other three are cleared. SelectedTextTools records which tab is active.
        txt_add_text!!.setOnClickListener {
            SelectedTextTools = "addtext"
            txt_add_text!!.background =
                ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_color_text!!.background = null
            txt_font_text!!.background = null
            txt_shadow_text!!.background = null
            slideDown(rl_txttype!!)
            slideDown(rl_txtshadow!!)
        }

        txt_color_text!!.setOnClickListener {
            SelectedTextTools = "colortext"
            txt_color_text!!.background =
                ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_add_text!!.background = null
            txt_font_text!!.background = null
            txt_shadow_text!!.background = null
            slideDown(rl_txttype!!)
            slideDown(rl_txtshadow!!)
        }

        // Font and shadow each open their own sub-panel and hide the other's, so the two are never
        // shown together. Add text and color hide both.
        txt_font_text!!.setOnClickListener {
            SelectedTextTools = "fonttext"
            txt_font_text!!.background =
                ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_add_text!!.background = null
            txt_color_text!!.background = null
            txt_shadow_text!!.background = null
            slideUp(rl_txttype!!)
            slideDown(rl_txtshadow!!)
        }

        txt_shadow_text!!.setOnClickListener {
            SelectedTextTools = "shadowtext"
            txt_shadow_text!!.background =
                ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_add_text!!.background = null
            txt_color_text!!.background = null
            txt_font_text!!.background = null
            slideUp(rl_txtshadow!!)
            slideDown(rl_txttype!!)
        }

        // Every sticker category except the text sticker clears text_sticker, which lets the Text
        // button reset the text tools on its next press.
        text_love!!.setOnClickListener {
            text_love!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_emogi!!.setOnClickListener {
            text_emogi!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_birthday!!.setOnClickListener {
            text_birthday!!.startAnimation(pushanim)
            text_sticker = ""
        }

        // This is the only place text_sticker is set to a non-empty value. While it holds this
        // value, the Text button keeps the current text tab and sub-panels instead of resetting
        // them.
        text_textSticker!!.setOnClickListener {
            text_textSticker!!.startAnimation(pushanim)
            text_sticker = "textsticker"
        }

        text_baby!!.setOnClickListener {
            text_baby!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_independent!!.setOnClickListener {
            text_independent!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_ganesha!!.setOnClickListener {
            text_ganesha!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_holi!!.setOnClickListener {
            text_holi!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_rakhi!!.setOnClickListener {
            text_rakhi!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_janmastami!!.setOnClickListener {
            text_janmastami!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_navratri!!.setOnClickListener {
            text_navratri!!.startAnimation(pushanim)
            text_sticker = ""
        }

        text_diwali!!.setOnClickListener {
            text_diwali!!.startAnimation(pushanim)
            text_sticker = ""
        }

        rltv_sticker_close!!.setOnClickListener {
            slideDown(rltv_stickertype!!)
        }

        // color_picker is only hidden here; no listener shown opens it.
        rltv_txtcolor_close!!.setOnClickListener {
            slideDown(color_picker)
        }

        rltv_txttype_close!!.setOnClickListener {
            slideDown(rl_txttype!!)
        }

        rltv_txtshadow_close!!.setOnClickListener {
            slideDown(rl_txtshadow!!)
        }
    }

    /**
     * Shows the view at once, then slides it in from 500 pixels below its place to its resting
     * spot over 200 ms.
     */
    fun slideUp(view: View) {
        // Visibility is set before the animation starts, so the view is laid out and can take
        // touches while it slides in.
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(0f, 0f, 500f, 0f)
        animate.duration = 200
        // fillAfter keeps the end transform after the animation finishes, so the view stays at its
        // resting offset.
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * The view is set to GONE before the animation starts, so it leaves layout and stops taking
     * touches at once; the 500 pixel slide out is only a visual effect.
     */
    fun slideDown(view: View) {
        view.visibility = View.GONE
        val animate = TranslateAnimation(0f, 0f, 0f, 500f)
        animate.duration = 200
        animate.fillAfter = true
        view.startAnimation(animate)
    }


    /**
     * Back first commits an open text edit, then closes an open tool panel the same way its close
     * button does, and only then leaves the activity, so one press never skips past unsaved text
     * or an open panel.
     */
    override fun onBackPressed() {

        // currentTextView is nullable, so it is checked before its visibility is read; either it
        // or the text controls frame being visible counts as an edit in progress.
        val isCurrentTextViewVisible =
            currentTextView != null && currentTextView!!.visibility == View.VISIBLE
        val isTextControlsFrameVisible = textControlsFrame.visibility == View.VISIBLE
        if (isCurrentTextViewVisible || isTextControlsFrameVisible) {
            applyButtonClicked()
        } else if (selected_tool_layout!!.visibility == View.VISIBLE) {
            // performClick reuses the close button's listener, so Back and the close icon always
            // hide the same set of panels and bring back the main tools.
            ic_selected_close!!.performClick()
        } else {
            super.onBackPressed()
        }
    }


}
