package com.ixdetix.video.photo

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FontAdapter
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import java.io.File

class VideoEditorActivity : AppCompatActivity() {
    var text_diwali: TextView? = null

    companion object {
        private val TAG = "VideoEditorActivity"
        /**
         * Companion fields are shared by every instance of this activity, so a second launch sees
         * the sticker view, bitmaps and paths left behind by the previous one.
         */
        private var stickerview: StickerView? = null
        private var Outputfilepath: String? = null
        private var txtSticker_sticker: TextSticker? = null
        private var textStickerEdit: TextSticker? = null
        private var bmp_selectedPhoto: Bitmap? = null
        private var bitmapBorder: Bitmap? = null
        private var bitmapSticker: Bitmap? = null
        private var video_input: String? = null
        /**
         * A static reference to the activity outlives any single instance, so it keeps a destroyed
         * activity and its views reachable until it is overwritten.
         */
        private var video_editor_activity: VideoEditorActivity? = null

        /**
         * The static initializer loads the native library once, when the companion is first
         * touched, so native calls made from this activity can resolve; if the library is absent
         * from the APK, that first access throws UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }

    var btn_img: LinearLayout? = null
    var btn_gallery: LinearLayout? = null
    var btn_camera: LinearLayout? = null
    var btn_frames: LinearLayout? = null
    var btn_stickers: LinearLayout? = null
    var btn_text: LinearLayout? = null
    var iv_back: ImageView? = null
    var ic_selected_icon: ImageView? = null
    var rv_font_list: RecyclerView? = null
    var iv_play: ImageView? = null
    var fontAdapter: FontAdapter? = null
    var txt_selected_tools: TextView? = null
    var rel_done: RelativeLayout? = null
    var layout_surface_view: FrameLayout? = null

    var rltv_sticker_list: RelativeLayout? = null
     var rv_color_list: RecyclerView? = null
    var colorAdapter: ColorAdapter? = null
    /**
     * This holds a color resource id, not a resolved ARGB value, so it must go through a resource
     * lookup before being used as a color.
     */
    private var text_shadow_color_progress: Int = R.color.colorPrimary

    var slide_up_anim: Animation? = null
    var slide_down_anim: Animation? = null
    var rltv_stickertype: RelativeLayout? = null
    var rl_txtcolor: RelativeLayout? = null
    var selected_tool_layout: RelativeLayout? = null
    var txt_add_text: TextView? = null
    var txt_font_text: TextView? = null
    var txt_color_text: TextView? = null
    var rl_txtshadow: RelativeLayout? = null
    var txt_shadow_text: TextView? = null
    private var rv_color_list_shadow: RecyclerView? = null

    var localDialog: Dialog? = null
    var text_tool_layout: RelativeLayout? = null
    private var rltv_txtshadow_close: RelativeLayout? = null
    var main_app_layout: RelativeLayout? = null
    /**
     * These are the working shadow radius and offsets; the apply* counterparts below start at zero
     * and hold the values last committed.
     */
    private var text_shadow_radius_progress: Int = 6
    private var text_shadow_x_progress: Int = 5
    private var text_shadow_y_progress: Int = 4
    var mImageCaptureUri: Uri? = null
    var rltv_sticker_close: RelativeLayout? = null
    var rltv_addimage: RelativeLayout? = null
    var text_sticker: String = ""
    var pushanim: Animation? = null
    var text_love: TextView? = null
    var text_holi: TextView? = null
    var text_emogi: TextView? = null
    var text_independent: TextView? = null
    var text_baby: TextView? = null
    var text_birthday: TextView? = null
    var text_navratri: TextView? = null
    var text_textSticker: TextView? = null
    var text_ganesha: TextView? = null
    var text_rakhi: TextView? = null
    var text_janmastami: TextView? = null
    var ic_selected_close: ImageView? = null
    var ic_selected_done: ImageView? = null
    var rv_sticker_list: RecyclerView? = null
    var stickerListAdapter: StickerListAdapter? = null
    var font_list: Array<String>? = null
    /**
     * These lists start empty rather than null even though the type allows null.
     */
    var emogi_sticker_list: ArrayList<String>? = ArrayList()
    var bday_sticker_list: ArrayList<String>? = ArrayList()
    var text_sticker_list: ArrayList<String>? = ArrayList()
    var love_sticker_list: ArrayList<String>? = ArrayList()
    var baby_sticker_list: ArrayList<String>? = ArrayList()
    var independence_sticker_list: ArrayList<String>? = ArrayList()
    var ganesha_sticker_list: ArrayList<String>? = ArrayList()
    var holi_sticker_list: ArrayList<String>? = ArrayList()
    var diwali_sticker_list: ArrayList<String>? = ArrayList()
    var rakhi_sticker_list: ArrayList<String>? = ArrayList()
    var janmastami_sticker_list: ArrayList<String>? = ArrayList()
    var navratri_sticker_list: ArrayList<String>? = ArrayList()

    /**
     * The text tool panel starts on the add-text mode.
     */
    private var SelectedTextTools: String? = "addtext"
    /**
     * -1 here means no sticker or color has been applied yet, so a valid list index is 0 or
     * higher.
     */
    private var applysticker = -1
    private var applycolor = -1
    private var applytext_shadow_radius_progress = 0
    private var applytext_shadow_x_progress = 0
    private var applytext_shadow_y_progress = 0
    private var applyfont: Typeface? = null
    var selectedtools: String = ""
    var rltv_txtshadow: RelativeLayout? = null
    var main_tools: LinearLayout? = null

    var rltv_txttype_close: RelativeLayout? = null

    var frame_list: java.util.ArrayList<String>? = java.util.ArrayList()
    var rltv_framelist_text: RelativeLayout? = null
    var iv_frame: ImageView? = null
    var rv_framelist_list: RecyclerView? = null
    var frameListAdapter: FrameListAdapter? = null
    /**
     * The frame index starts at 0, which points at the first entry of the frame list, not at "no
     * frame".
     */
    private var applyframepos = 0

    private var seekbar_txtshadow_radius: SeekBar? = null
    private var seekbar_txtshadow_x: SeekBar? = null
    private var seekbar_txtshadow_y: SeekBar? = null

    private var APP_DIRECTORY: File?=null
    private var save_video = 0
    private var video_height = 0
    private var video_width = 0
    /**
     * This stores the video position so playback can resume from it; it starts at 0, the
     * beginning.
     */
    private var stop_position = 0

    var rl_txttype: RelativeLayout? = null
    var rltv_txtcolor_close: RelativeLayout? = null
    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null
    var videoView: VideoView? = null
    /**
     * The applied shadow color also starts as a resource id, and differs from the working value
     * above until a choice is applied.
     */
    private var applytext_shadow_color_progress = R.color.transparent
}
