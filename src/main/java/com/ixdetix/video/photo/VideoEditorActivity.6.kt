package com.ixdetix.video.photo

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FontAdapter
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.sticker.DrawableSticker
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.utils.Constant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Editor screen: a text, sticker, frame or image tool is picked, adjusted in a sliding panel, and
 * committed by the done button.
 */
class VideoEditorActivity : AppCompatActivity() {

    /**
     * Shared across instances, so the adapters and text dialog can reach the current sticker view
     * and text sticker without a reference to this activity.
     */
    companion object {
        var stickerview: StickerView? = null
        var txtSticker_sticker: TextSticker? = null
        var textStickerEdit: TextSticker? = null
    }

    private var text_sticker = ""
    private var text_shadow_radius_progress = 6
    private var text_shadow_x_progress = 5
    private var text_shadow_y_progress = 4
    /**
     * Holds a colour resource id, not a resolved colour value; it is handed unchanged to
     * setTextShadowLayer.
     */
    private var text_shadow_color_progress = R.color.colorPrimary
    private var applytext_shadow_radius_progress = 0
    private var applytext_shadow_x_progress = 0
    private var applytext_shadow_y_progress = 0
    private var applytext_shadow_color_progress = R.color.transparent

    private var applyfont: Typeface? = null
    private var applyframepos = 0
    /**
     * -1 means no sticker has been applied yet.
     */
    private var applysticker = -1
    private var applycolor = -1
    private var selectedtools = ""
    private var SelectedTextTools = "addtext"

    private var txt_color_text: TextView? = null
    private var txt_font_text: TextView? = null
    private var txt_shadow_text: TextView? = null
    private var txt_add_text: TextView? = null
    private var text_love: TextView? = null

    private var rl_txtcolor: RelativeLayout? = null
    private var rl_txttype: RelativeLayout? = null
    private var rl_txtshadow: RelativeLayout? = null
    private var rltv_addimage: RelativeLayout? = null
    private var rltv_framelist_text: RelativeLayout? = null
    private var rltv_sticker_list: RelativeLayout? = null
    private var rltv_stickertype: RelativeLayout? = null
    private var selected_tool_layout: RelativeLayout? = null
    private var text_tool_layout: RelativeLayout? = null

    private var btn_camera: LinearLayout? = null
    private var btn_gallery: LinearLayout? = null
    private var main_tools: LinearLayout? = null
    private var ic_selected_done: ImageView? = null

    private var colorAdapter: ColorAdapter? = null
    private var fontAdapter: FontAdapter? = null
    private var stickerListAdapter: StickerListAdapter? = null

    private var love_sticker_list: ArrayList<String>? = ArrayList()
    private var frame_list: ArrayList<String>? = ArrayList()

    private var pushanim: Animation? = null
    private var mImageCaptureUri: Uri? = null


    // Applies the pending change of the currently selected tool
    private fun onDoneClicked(view: View) {
        // Must run before the when block, because the "Sticker" branch returns to the caller
        // without closing the panels.
        ic_selected_done!!.startAnimation(pushanim)
        when(selectedtools){
            "Sticker" -> {
                // A position of -1 means nothing is selected, since onStickerListClicked resets it
                // to -1 on every open.
                if (StickerListAdapter.stickerselectedPosition == -1) {
                    Constant.ShowErrorToast(this, "Please select any sticker first")
                } else {
                    applysticker = StickerListAdapter.stickerselectedPosition
                    var date = Date()
                    // The time stamp makes each sticker name distinct, so adding the same image
                    // twice gives two separate stickers. "hh" is a 12-hour field, so names can
                    // repeat twelve hours apart.
                    val df = SimpleDateFormat("yyMMddhhmmssMs")
                    val dateFormatted = df.format(date)
                    val sticker_list = stickerListAdapter!!.sticker_list
                    if (sticker_list != null) {
                        try {
                            // Any failure here, such as an index out of range or a missing asset,
                            // is printed and no sticker is added.
                            val pos = sticker_list[applysticker]
                            val d = Drawable.createFromStream(assets.open(pos), null)
                            stickerview!!.addSticker(DrawableSticker("sticker_$dateFormatted",d))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "Text" -> {
                // The edits only commit when a text sticker exists; either way the panels still
                // close below.
                if (txtSticker_sticker!=null) {
                    // The colour and typeface are read from the sticker being edited before
                    // txtSticker_sticker is pointed at textStickerEdit.
                    applycolor = txtSticker_sticker!!.getTextColor()
                    applyfont = txtSticker_sticker!!.getTypeface()
                    applytext_shadow_radius_progress = text_shadow_radius_progress
                    applytext_shadow_x_progress = text_shadow_x_progress
                    applytext_shadow_y_progress = text_shadow_y_progress
                    applytext_shadow_color_progress = text_shadow_color_progress

                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    // Called after setText so the new text is fitted before the colour, typeface
                    // and shadow are applied.
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextColor(applycolor)
                    txtSticker_sticker!!.setTypeface(applyfont)
                    txtSticker_sticker!!.setTextShadowLayer(applytext_shadow_radius_progress.toFloat(), applytext_shadow_x_progress.toFloat(), applytext_shadow_y_progress.toFloat(), applytext_shadow_color_progress)
                    // Swaps the edited sticker into the view in place of the current one;
                    // invalidate then redraws it.
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
                slideDown(selected_tool_layout!!)
                slideDown(rltv_addimage!!)
                slideDown(text_tool_layout!!)
                slideDown(rltv_framelist_text!!)
                slideDown(rltv_stickertype!!)
                slideUp(main_tools!!)
                selectedtools = ""
            }
            "Frame" -> {
                applyframepos = FrameListAdapter.frameselectedPosition
                // Position 0 removes the frame, so frame_list[0] is never loaded.
                if (applyframepos==0) {
                    setFrame(null)
                } else {
                    try {
                        val pos = frame_list!![applyframepos]
                        setFrame(getBitmapFromAssets(pos))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                slideDown(selected_tool_layout!!)
                slideDown(rltv_addimage!!)
                slideDown(text_tool_layout!!)
                slideDown(rltv_framelist_text!!)
                slideDown(rltv_stickertype!!)
                slideUp(main_tools!!)
                selectedtools = ""
            }
            "Image" -> {
                slideDown(rltv_addimage!!)
                slideDown(text_tool_layout!!)
                slideDown(rltv_framelist_text!!)
                slideDown(selected_tool_layout!!)
                slideDown(rltv_stickertype!!)
                slideUp(main_tools!!)
                selectedtools = ""
            }
        }

        // These resets run after every branch, so the next time a font or colour panel opens it
        // shows no prior selection.
        FontAdapter.fontselectedPosition = -1
        fontAdapter!!.notifyDataSetChanged()
        ColorAdapter.selectedColorSeries = -1
        colorAdapter!!.notifyDataSetChanged()
     }

    /**
     * Launches the camera to write into a new file under the app's external files folder; the
     * result arrives with REQUEST_BG_CAMERA_IMAGE.
     */
    private fun onCaptureClicked(view: View) {
        try {
            btn_camera!!.startAnimation(pushanim)
            val mCurrentDate = SimpleDateFormat("ddMMyyyy_HHmmss")
            val formattedDate = mCurrentDate.format(Date())
            // The second-level time stamp keeps each capture's name distinct unless two shots fall
            // within the same second.
            val imagename = "Capture_$formattedDate.jpg"

            val direct = File(getExternalFilesDir(Constant.APP_FOLDER_NAME), ".CameraImages")
            if (!direct.exists()) {
                // The folder name begins with a dot, which keeps it hidden from file listings.
                direct.mkdirs()
            }
            val newfile = File(direct, imagename)
            if (Build.VERSION.SDK_INT >= 24) {
                // Kept in a field because the camera gives no Uri back with EXTRA_OUTPUT, so the
                // result handler has to read the file from here.
                mImageCaptureUri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", newfile)
            } else {
                mImageCaptureUri = Uri.fromFile(newfile)
            }
            val i = Intent("android.media.action.IMAGE_CAPTURE")
            i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            startActivityForResult(i, Constant.REQUEST_BG_CAMERA_IMAGE)
        } catch (e: Exception) {
        }
    }

    private fun onGalleryClicked(view: View) {
        try {
            btn_gallery!!.startAnimation(pushanim)
            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickPhoto.setType("image/*")
            startActivityForResult(pickPhoto, Constant.REQUEST_BG_GALLERY_IMAGE)
        } catch (e: Exception) {
        }
    }

    private fun onStickerListClicked(view: View) {
        // Clears the previous selection so done shows the "select a sticker" toast until a new one
        // is tapped.
        StickerListAdapter.stickerselectedPosition = -1
        stickerListAdapter!!.notifyDataSetChanged()
        ResetStickerTypeLabel()

        val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
        text_love!!.setBackground(drawable)
        slideUp(rltv_stickertype!!)
        slideUp(rltv_sticker_list!!)
        BindRecycleView(love_sticker_list!!)
    }

    private fun onAddTextClicked(view: View) {
        ResetTextTypeLabel()
        SelectedTextTools = "addtext"
        val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
        txt_add_text!!.setBackground(drawable)
        AddTextDialog()
        slideDown (rl_txtcolor!!)
        slideDown (rl_txttype!!)
        slideDown (rl_txtshadow!!)
        // Set to 0 before the text dialog is used.
        Constant.sticker_value = 0
    }

    private fun onTextColorClicked(view: View) {
        // Colour and style need an existing text sticker to act on. The shadow panel has no such
        // check.
        if (txtSticker_sticker!=null) {
            ResetTextTypeLabel()
            SelectedTextTools = "colortext"
            val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_color_text!!.setBackground(drawable)
            slideUp(rl_txtcolor!!)
            slideDown(rl_txttype!!)
            slideDown(rl_txtshadow!!)
        } else {
            Toast.makeText(applicationContext, "Add Text Sticker than apply color...", Toast.LENGTH_LONG).show()
        }
    }

    private fun onTextStyleClicked(view: View) {
        if (txtSticker_sticker!=null) {
            ResetTextTypeLabel()
            SelectedTextTools = "styletext"
            val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
            txt_font_text!!.setBackground(drawable)
            slideUp(rl_txttype!!)
            slideDown(rl_txtcolor!!)
            slideDown(rl_txtshadow!!)
        } else {
            Toast.makeText(applicationContext, "Add Text Sticker than apply color...", Toast.LENGTH_LONG).show()
        }
    }

    private fun onTextShadowClicked(view: View) {
        ResetTextTypeLabel()
        SelectedTextTools = "shadowtext"
        val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
        txt_shadow_text!!.setBackground(drawable)
        slideUp(rl_txtshadow!!)
        slideDown(rl_txtcolor!!)
        slideDown(rl_txttype!!)
    }

}
