package com.ixdetix.video.photo

import android.graphics.Typeface
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FontAdapter
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker

class VideoEditorActivity : AppCompatActivity() {

    // Adapters
    private var colorAdapter: ColorAdapter? = null
    private var fontAdapter: FontAdapter? = null
    private var frameListAdapter: FrameListAdapter? = null
    private var ic_selected_close: ImageView? = null
    private var main_tools: LinearLayout? = null
    private var pushanim: Animation? = null
    private var rltv_addimage: RelativeLayout? = null
    private var rltv_framelist_text: RelativeLayout? = null
    private var rltv_stickertype: RelativeLayout? = null
    private var selected_tool_layout: RelativeLayout? = null
    private var stickerListAdapter: StickerListAdapter? = null
    private var text_tool_layout: RelativeLayout? = null

    private var frame_list: ArrayList<String> = ArrayList()
    private var selectedtools: String = ""
    private var text_sticker: String = ""
    private var applytext_shadow_radius_progress: Int = 0
    private var applytext_shadow_x_progress: Int = 0
    private var applytext_shadow_y_progress: Int = 0
    private var applytext_shadow_color_progress: Int = R.color.transparent
    private var applyfont: Typeface? = null
    private var SelectedTextTools: String = "addtext"
    private var applycolor: Int = -1

    private var applyframepos: Int = 0

    // Closes the open tool panel, shows the main tools again and restores the last applied settings
    private fun onSelectedCloseClicked(view: View) {
        ic_selected_close!!.startAnimation(pushanim)
        slideDown(selected_tool_layout!!)
        slideDown(rltv_addimage!!)
        slideDown(text_tool_layout!!)
        slideDown(rltv_framelist_text!!)
        slideDown(rltv_stickertype!!)
        slideUp(main_tools!!)
        // Puts the frame highlight back on the applied frame, dropping any frame only previewed
        // while the panel was open.
        FrameListAdapter.setFrameselectedPosition(applyframepos)
        frameListAdapter!!.notifyDataSetChanged()
        // -1 clears the sticker highlight, since no sticker stays chosen after the panel closes.
        StickerListAdapter.setStickerselectedPosition(-1)
        stickerListAdapter!!.notifyDataSetChanged()
        when (selectedtools) {
            "Sticker" -> {}
            "Text" -> when (SelectedTextTools) {
                "addtext" -> {}
                "styletext" -> {
                    // Only restores when a text sticker is active; with none, the stored text,
                    // color, font and shadow values are left unapplied.
                    if (txtSticker_sticker != null) {
                        // Re-points the active sticker at the edited instance so the restored
                        // text, color, font and shadow land on the sticker the view is asked to
                        // replace.
                        txtSticker_sticker = textStickerEdit
                        txtSticker_sticker!!.setText(text_sticker)
                        // Resize after setting the text so the sticker's bounds match the restored
                        // string before it is redrawn.
                        txtSticker_sticker!!.resizeText()
                        txtSticker_sticker!!.setTextColor(applycolor)
                        txtSticker_sticker!!.setTypeface(applyfont)
                        txtSticker_sticker!!.setTextShadowLayer(
                            applytext_shadow_radius_progress,
                            applytext_shadow_x_progress,
                            applytext_shadow_y_progress,
                            applytext_shadow_color_progress
                        )
                        // Swaps the restored sticker into the view, and invalidate forces a redraw
                        // so the change shows at once.
                        stickerview!!.replace(textStickerEdit)
                        stickerview!!.invalidate()
                    }
                }

                "shadowtext" -> {
                    if (txtSticker_sticker != null) {
                        txtSticker_sticker = textStickerEdit
                        txtSticker_sticker!!.setText(text_sticker)
                        txtSticker_sticker!!.resizeText()
                        txtSticker_sticker!!.setTextColor(applycolor)
                        txtSticker_sticker!!.setTypeface(applyfont)
                        txtSticker_sticker!!.setTextShadowLayer(
                            applytext_shadow_radius_progress,
                            applytext_shadow_x_progress,
                            applytext_shadow_y_progress,
                            applytext_shadow_color_progress
                        )
                        stickerview!!.replace(textStickerEdit)
                        stickerview!!.invalidate()
                    }
                }

                "colortext" -> {
                    if (txtSticker_sticker != null) {
                        txtSticker_sticker = textStickerEdit
                        txtSticker_sticker!!.setText(text_sticker)
                        txtSticker_sticker!!.resizeText()
                        txtSticker_sticker!!.setTextColor(applycolor)
                        txtSticker_sticker!!.setTypeface(applyfont)
                        txtSticker_sticker!!.setTextShadowLayer(
                            applytext_shadow_radius_progress,
                            applytext_shadow_x_progress,
                            applytext_shadow_y_progress,
                            applytext_shadow_color_progress
                        )
                        stickerview!!.replace(textStickerEdit)
                        stickerview!!.invalidate()
                    }
                }
            }

            "Frame" -> if (applyframepos == 0) {
                setFrame(null)
            } else {
                try {
                    // An asset that fails to load is only logged, leaving the frame as it was
                    // rather than closing with an error.
                    setFrame(getBitmapFromAssets(frame_list.get(applyframepos)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "Image" -> {}
        }
        // Cleared after the switch, which reads it to decide what to restore; a later close with
        // no tool open restores nothing.
        selectedtools = ""
        // -1 clears the font and color highlights so the next open panel starts with nothing
        // selected.
        FontAdapter.setFontselectedPosition(-1)
        fontAdapter!!.notifyDataSetChanged()
        ColorAdapter.setSelectedColorSeries(-1)
        colorAdapter!!.notifyDataSetChanged()
    }

    companion object {
        /**
         * Kept in the companion object, so these references outlive a single activity instance and
         * are shared by all of them.
         */
        private var stickerview: StickerView? = null
        private var textStickerEdit: TextSticker? = null
        private var txtSticker_sticker: TextSticker? = null
    }
}
