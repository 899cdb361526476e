package com.ixdetix.video.photo

import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FontAdapter
import com.ixdetix.video.photo.classes.TextStyleListener
import com.ixdetix.video.photo.sticker.DrawableSticker
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.utils.Constant
import com.yalantis.ucrop.UCrop
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

// This excerpt holds the text color, font and shadow controls of VideoEditorActivity,
// plus the activity result handling. The rest of the class lives in other parts.
// Members used here, declared in other parts:
//   val text_sticker: String
//   var text_shadow_radius_progress: Int
//   var text_shadow_x_progress: Int
//   var text_shadow_y_progress: Int
//   var text_shadow_color_progress: Int
//   fun startImageCrop(selectedUri: Uri)
//   private fun handleUCropResult(result: Intent?)
//   private fun setResultCancelled()
//   companion object: var textStickerEdit: TextSticker?
class VideoEditorActivity : AppCompatActivity() {
    private var applyfont: Typeface? = null

    private var colorAdapter: ColorAdapter? = null
    private var fontAdapter: FontAdapter? = null
    private var font_list: Array<String>? = null
    private var mImageCaptureUri: Uri? = null

    private var rv_color_list: RecyclerView? = null
    private var rv_color_list_shadow: RecyclerView? = null
    private var rv_font_list: RecyclerView? = null
    var seekbar_txtshadow_radius: SeekBar? = null
    var seekbar_txtshadow_x: SeekBar? = null
    var seekbar_txtshadow_y: SeekBar? = null

    @Throws(IOException::class)
    fun getBitmapFromAssets(filename: String): Bitmap? {
        val assetManager = assets
        return try {
            // A missing or unreadable asset gives null instead of an exception, so callers must
            // handle null despite the @Throws annotation.
            BitmapFactory.decodeStream(assetManager.open(filename))
        } catch (exception: IOException) {
            null
        }
    }

    //////////////////////////////////////////////////////TextColorListener//////////////////////////////////////////////////
    fun openTextColorLayout() {
        rv_color_list!!.hasFixedSize()
        rv_color_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        colorAdapter = ColorAdapter(this, object : ColorAdapter.TextColorListener {
            override fun onColorChanged(color: Int) {
                // Acts only while a TextSticker is selected. The null check and the assignment
                // below both go through the getter, so the edit lands on textStickerEdit, the
                // sticker later passed to replace.
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    // Text is reset and resized before the color is applied, so each change starts
                    // from the current text_sticker string.
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextColor(color)
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }
        })
        rv_color_list!!.adapter = colorAdapter
    }
    //////////////////////////////////////////////////////TextStyle//////////////////////////////////////////////////

    fun openTextStyleLayout() {
        val asset: AssetManager = assets
        try {
            font_list = asset.list("font")
        } catch (exception: IOException) {
            exception.printStackTrace()
        }

        // This font file must exist in assets, or createFromAsset throws and the font list is
        // never built.
        applyfont = Typeface.createFromAsset(assets, "font/accid__.ttf")
        rv_font_list!!.hasFixedSize()
        rv_font_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // font_list stays null if listing the font folder threw, and then this line throws.
        fontAdapter = FontAdapter(this, font_list!!, object : TextStyleListener {
            override fun onStyleChanged(style: Typeface) {
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTypeface(style)
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }
        })
        rv_font_list!!.adapter = fontAdapter
    }

    //////////////////////////////////////////////////////TextShadow//////////////////////////////////////////////////
    fun openTextShadowLayout() {
        seekbar_txtshadow_radius!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_radius_progress = seekbar_txtshadow_radius!!.progress
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    // The shadow is set from all four stored values, not only the one this bar
                    // moved, so the other settings stay as they were. These values are kept even
                    // when no text sticker is selected, and the next change to any control applies
                    // them all together.
                    txtSticker_sticker!!.setTextShadowLayer(
                        text_shadow_radius_progress,
                        text_shadow_x_progress,
                        text_shadow_y_progress,
                        text_shadow_color_progress
                    )
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        seekbar_txtshadow_x!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_x_progress = seekbar_txtshadow_x!!.progress
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(
                        text_shadow_radius_progress,
                        text_shadow_x_progress,
                        text_shadow_y_progress,
                        text_shadow_color_progress
                    )
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        seekbar_txtshadow_y!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_y_progress = seekbar_txtshadow_y!!.progress
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(
                        text_shadow_radius_progress,
                        text_shadow_x_progress,
                        text_shadow_y_progress,
                        text_shadow_color_progress
                    )
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        rv_color_list_shadow!!.hasFixedSize()
        rv_color_list_shadow!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // This replaces the adapter set by openTextColorLayout in the same colorAdapter field;
        // only the most recently opened list is held there.
        colorAdapter = ColorAdapter(this, object : ColorAdapter.TextColorListener {
            override fun onColorChanged(color: Int) {
                // The color is stored before the sticker check, so a pick made with no text
                // selected still holds for the next shadow change.
                text_shadow_color_progress = color
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(
                        text_shadow_radius_progress,
                        text_shadow_x_progress,
                        text_shadow_y_progress,
                        text_shadow_color_progress
                    )
                    stickerview!!.replace(textStickerEdit)
                    stickerview!!.invalidate()
                }
            }
        })
        rv_color_list_shadow!!.adapter = colorAdapter
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_FREECROP) {
            if (resultCode == RESULT_OK) {
                Constant.selected_image_uri
                val date = Date()
                // The timestamp string names the new sticker. "hh" is a 12-hour clock and "Ms"
                // adds month and seconds again, so two crops in the same second can get equal
                // names.
                val format = SimpleDateFormat("yyMMddhhmmssMs")
                val sticker = DrawableSticker(
                    format.format(date), BitmapDrawable(
                        resources, Constant.free_cropped_bitmap
                    )
                )
                // The cropped bitmap is read from Constant, not from data, so it must already be
                // stored there when this result arrives.
                stickerview!!.addSticker(sticker, 2)
            }
        } else if (requestCode == Constant.REQUEST_BG_CAMERA_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    // mImageCaptureUri must have been set before the camera was launched. If it
                    // was not, or the crop cannot start, the error toast is shown.
                    startImageCrop(mImageCaptureUri!!)
                } catch (e: Exception) {
                    EUGeneralClass.ShowErrorToast(this, "Image could not be loaded!")
                }
            }
        } else if (requestCode == Constant.REQUEST_BG_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    // A gallery result with no Intent or no data Uri throws here and falls into
                    // the toast below.
                    startImageCrop(data!!.data!!)
                } catch (e: Exception) {
                    EUGeneralClass.ShowErrorToast(this, "Image could not be loaded!")
                }

            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                handleUCropResult(data)
            } else {
                // Any result other than OK from the crop screen, including back-out, is handled as
                // cancelled.
                setResultCancelled()
            }
        } else if (requestCode == UCrop.RESULT_ERROR) {
            // data is assumed to be non-null here, and the error returned by UCrop is not used
            // further.
            UCrop.getError(data!!)
            setResultCancelled()
        }
    }

    companion object {
        var stickerview: StickerView? = null
        var txtSticker_sticker: TextSticker? = null
            get() = if (stickerview!!.currentSticker != null && stickerview!!.currentSticker is TextSticker) {
                stickerview!!.currentSticker as TextSticker?
            } else null
    }
}
