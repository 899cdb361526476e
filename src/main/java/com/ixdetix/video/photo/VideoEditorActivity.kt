/*
 * An Android activity that plays a trimmed video, lets the user lay stickers, text, a frame and
 * cropped photos over it, and then burns that overlay into a new MP4 with FFmpeg. setview runs
 * once from onCreate and wires everything in a fixed order: views first, then sticker icons, asset
 * lists, click listeners, the frame, color, shadow and font adapters, and finally playback. Tool
 * buttons slide panels up and down and set selectedtools; Done commits the live edits into the
 * apply* fields and close puts the last committed values back. Saving snapshots the sticker view,
 * scales it to the video's pixel size, merges it with any frame bitmap into a PNG, and runs an
 * FFmpeg argument list built from a string returned by the native library. The companion fields
 * share the sticker view and the text sticker being edited with the static helpers AddSticker and
 * UpdateTextSticker.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Layout
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FontAdapter
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.FrameListener
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.classes.TextStyleListener
import com.ixdetix.video.photo.sticker.BitmapStickerIcon
import com.ixdetix.video.photo.sticker.DeleteIconEvent
import com.ixdetix.video.photo.sticker.DrawableSticker
import com.ixdetix.video.photo.sticker.FlipHorizontallyEvent
import com.ixdetix.video.photo.sticker.Sticker
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.sticker.ZoomIconEvent
import com.ixdetix.video.photo.utils.BitmapUtil
import com.ixdetix.video.photo.utils.Constant
import com.yalantis.ucrop.UCrop
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Nearly every view field is nullable and filled only by IdentifyView, so any method that
 * dereferences them with !! must run after setview has called IdentifyView.
 */
class VideoEditorActivity : AppCompatActivity() {
    var text_diwali: TextView? = null

    companion object {
        /**
         * Log tag for the FFmpeg arguments printed by ffmpegcommand; the inner subscriber declares
         * its own tag.
         */
        private val TAG = "VideoEditorActivity"
        /**
         * Companion fields are shared by every instance of this activity, so a second launch sees
         * the sticker view, bitmaps and paths left behind by the previous one.
         */
        // Assigned in IdentifyView and dereferenced with !! in setview, so the layout must contain
        // the sticker_View id.
        private var stickerview: StickerView? = null
        /**
         * Set by showProgressDialog to a new .mp4 path in APP_DIRECTORY whose name carries
         * System.currentTimeMillis(). ffmpegcommand uses it as the last FFmpeg argument, and
         * videoViewScreen passes it on as the "videourl" extra.
         */
        private var Outputfilepath: String? = null
        /**
         * The getter never reads the backing field. It returns the sticker view's current sticker
         * when that sticker is a TextSticker and null otherwise, so a check for non-null here
         * means "a text sticker is selected". Right after an assignment, a read still comes from
         * stickerview. The getter throws if stickerview is null.
         */
        var txtSticker_sticker: TextSticker? = null
            get() = if (stickerview!!.currentSticker != null && stickerview!!.currentSticker is TextSticker) {
                stickerview!!.currentSticker as TextSticker?
            } else null
        /**
         * The text sticker most recently added or clicked, stored by the listener in
         * StickerButton. The text tools style this object and pass it to stickerview.replace.
         */
        private var textStickerEdit: TextSticker? = null
        private var bmp_selectedPhoto: Bitmap? = null
        /**
         * The frame bitmap, scaled by setFrame to video_width × video_height. It is null when no
         * frame is chosen, and ffmpegcommand then uses the sticker snapshot alone.
         */
        private var bitmapBorder: Bitmap? = null
        /**
         * A snapshot of the sticker view scaled to the video size. SaveVideo sets it just before
         * showProgressDialog, which reads it through ffmpegcommand.
         */
        private var bitmapSticker: Bitmap? = null
        /**
         * Read from the intent extra in setview. The same string serves as the VideoView URI, the
         * MediaPlayer data source for size probing, and the FFmpeg input argument.
         */
        private var video_input: String? = null
        /**
         * Points to the live editor instance. setview sets it, and onDestroy clears it only when
         * it still refers to the instance being destroyed.
         */
        var video_editor_activity: VideoEditorActivity? = null

        init {
            // Loads the native library that provides singlephotooverlayCommand()
            System.loadLibrary("native-lib")
        }

        /**
         * Used by onAddTextConfirm when Constant.sticker_value is 1. It needs textStickerEdit to
         * be set already, which happens when a text sticker is added or clicked.
         */
        fun UpdateTextSticker(str: String, ctx: Context) {
            txtSticker_sticker = textStickerEdit!!
            // Because of the getter, these calls act on the view's current sticker rather than on
            // the value just assigned. If that sticker is not a TextSticker, the !! throws.
            txtSticker_sticker!!.setDrawable(
                ContextCompat.getDrawable(
                    ctx, R.drawable.sticker_transparent_background
                )!!
            )
            txtSticker_sticker!!.setText(str)
            txtSticker_sticker!!.resizeText()
            // replace takes the edited sticker object itself, so the view redraws it with the new
            // text.
            stickerview!!.replace(textStickerEdit!!)
        }

        /**
         * Builds a new white, centered text sticker on the transparent background drawable and
         * adds it to the view. The listener from StickerButton then records it through its
         * onStickerAdded handler.
         */
        fun AddSticker(sticker_text: String, ctx: Context) {
            // This local val shadows the companion property of the same name, so nothing in this
            // method changes the companion's txtSticker_sticker.
            val txtSticker_sticker = TextSticker(ctx)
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
     * The live shadow color used by the shadow controls. It starts as the resource id
     * R.color.colorPrimary and is replaced by whatever int the shadow color listener passes in.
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
     * These three hold the live shadow radius and x/y offsets, written by the shadow seek bars.
     * They start at 6, 5 and 4, and onDoneClicked copies them into the applytext_* fields.
     */
    private var text_shadow_radius_progress: Int = 6
    private var text_shadow_x_progress: Int = 5
    private var text_shadow_y_progress: Int = 4
    var mImageCaptureUri: Uri? = null
    var rltv_sticker_close: RelativeLayout? = null
    var rltv_addimage: RelativeLayout? = null
    /**
     * The text of the text sticker being edited. The text tool listeners pass it to setText. The
     * Text button treats "" as "nothing selected", and the text sticker tab sets it to
     * "textsticker".
     */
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
    /**
     * Names under the "font" asset folder, filled in openTextStyleLayout and handed to
     * FontAdapter.
     */
    var font_list: Array<String>? = null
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
     * Says which text sub-panel is active: "addtext", "styletext", "colortext", "shadowtext", or
     * "" after a panel's close button. onSelectedCloseClicked restores committed text settings
     * only for the three style values.
     */
    private var SelectedTextTools: String? = "addtext"
    /**
     * Index into the shown sticker list, committed when Done is pressed in the Sticker tool.
     */
    private var applysticker = -1
    /**
     * The last text color, font and shadow values committed by Done in the Text tool.
     * onSelectedCloseClicked reapplies them to undo live previews.
     */
    private var applycolor = -1
    private var applytext_shadow_radius_progress = 0
    private var applytext_shadow_x_progress = 0
    private var applytext_shadow_y_progress = 0
    private var applyfont: Typeface? = null
    /**
     * The open tool: "Image", "Sticker", "Frame", "Text", or "" when none is open. It picks the
     * branch in both onDoneClicked and onSelectedCloseClicked.
     */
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
     * The committed frame index, where 0 means no frame. Close resets the frame adapter's
     * highlight and the shown frame to this value.
     */
    private var applyframepos = 0

    private var seekbar_txtshadow_radius: SeekBar? = null
    private var seekbar_txtshadow_x: SeekBar? = null
    private var seekbar_txtshadow_y: SeekBar? = null

    private var APP_DIRECTORY: File?=null
    /**
     * Set to 1 by SaveVideo; onResume then stops restarting playback.
     */
    private var save_video = 0
    /**
     * These dimensions are overwritten several times: by the MediaPlayer probe, then by the
     * sticker view's layout params in setview, and again by fresh probes in setFrame and SaveVideo
     * right before scaling.
     */
    private var video_height = 0
    private var video_width = 0
    /**
     * Playback position in milliseconds, saved on pause and used as the seek target when playback
     * resumes.
     */
    private var stop_position = 0

    var rl_txttype: RelativeLayout? = null
    var rltv_txtcolor_close: RelativeLayout? = null
    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null
    var videoView: VideoView? = null
    /**
     * The committed shadow color. It starts as the resource id R.color.transparent and takes
     * text_shadow_color_progress on Done.
     */
    private var applytext_shadow_color_progress = R.color.transparent

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        // Android requires requestWindowFeature before setContentView; called later, it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_editor)
        // Installs a VM policy built with no detections, replacing whatever VM policy was active.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        slide_down_anim = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        slide_up_anim = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        pushanim = AnimationUtils.loadAnimation(this,R.anim.button_push)
        // Throws if getExternalFilesDir returns null, for example when shared storage is
        // unavailable. The folder is created when missing.
        APP_DIRECTORY = File(""+getExternalFilesDir(Constant.APP_FOLDER_NAME)!!.absolutePath)
        if (!APP_DIRECTORY!!.exists())
        {
            APP_DIRECTORY!!.mkdirs()
        }
        setview()
    }

    /**
     * The call order matters. IdentifyView must come first. StickerButton needs stickerview.
     * StaticData creates stickerListAdapter, and setFrameLayout creates frameListAdapter, both of
     * which later handlers dereference with !!. openTextShadowLayout runs after
     * openTextColorLayout, so colorAdapter ends up holding the shadow color adapter.
     */
    private fun setview()
    {
        video_editor_activity = this
        // If the extra is missing, video_input is null; the size probes skip, but Uri.parse and
        // ffmpegcommand still receive it.
        video_input = getIntent().getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)
        IdentifyView()
        StickerButton()
        StaticData()
        clickListerevents()
        setFrameLayout()
        openTextColorLayout()
        openTextShadowLayout()
        openTextStyleLayout()
        videoView!!.setVideoURI(Uri.parse(video_input))
        videoView!!.start()
        iv_play!!.visibility = View.GONE
        // Shows the play icon when the video reaches its end, so a tap can restart it from
        // stop_position.
        videoView!!.setOnCompletionListener { mp -> iv_play!!.visibility = View.VISIBLE }
        // The listener calls resume and returns false, so VideoView still goes on with its own
        // error handling.
        videoView!!.setOnErrorListener { mp, what, extra ->
            videoView!!.resume()
            false
        }
        try
        {
            // Probes the real video size; a failure to open the file only prints the stack trace.
            if (video_input != null)
            {
                val vt = MediaPlayer()
                vt.setDataSource(video_input)
                vt.prepare()
                video_width = vt.videoWidth
                video_height = vt.videoHeight
            }
        } catch (e: IOException)
        {
            e.printStackTrace()
        }
        // The probed values are replaced by the sticker view's layout width and height, and the
        // surface frame is given the same values. For example, a sticker view laid out at 1080 ×
        // 1080 makes layout_surface_view 1080 × 1080 too. The sticker view's params are written
        // back unchanged.
        var lp = stickerview!!.layoutParams
        video_height = lp.height
        video_width = lp.width
        stickerview!!.layoutParams = lp
        lp = layout_surface_view!!.layoutParams
        lp.height = video_height
        lp.width = video_width
        layout_surface_view!!.layoutParams = lp
        val simpleGesture = SimpleGesture()
        val mGestureDetector = GestureDetector(this.applicationContext, simpleGesture)
        // All touches on the video go to the gesture detector. Returning true consumes them, and
        // only a confirmed single tap toggles playback.
        videoView!!.setOnTouchListener { v, event ->
            mGestureDetector.onTouchEvent(event)
            true
        }
        // Starts with no frame, which also clears bitmapBorder, so an export without choosing a
        // frame uses the sticker snapshot alone.
        setFrame(null)
    }

    /**
     * Any id missing from activity_video_editor leaves its field null, and the first !! on that
     * field throws.
     */
    private fun IdentifyView()
    {
        main_app_layout = findViewById<View>(R.id.main_app_layout) as RelativeLayout?
        layout_surface_view = findViewById<View>(R.id.layout_surface_view) as FrameLayout?
        videoView = findViewById<View>(R.id.videoView) as VideoView?
        stickerview = findViewById<View>(R.id.sticker_View) as StickerView?
        iv_frame = findViewById<View>(R.id.iv_frame) as ImageView?
        iv_play = findViewById<View>(R.id.iv_play) as ImageView?
        iv_back = findViewById<View>(R.id.iv_back) as ImageView?
        rel_done = findViewById<View>(R.id.done_layout) as RelativeLayout?
        btn_img = findViewById<View>(R.id.btn_img) as LinearLayout?
        btn_stickers = findViewById<View>(R.id.btn_stickers) as LinearLayout?
        btn_text = findViewById<View>(R.id.btn_text) as LinearLayout?
        btn_frames = findViewById<View>(R.id.btn_frames) as LinearLayout?
        main_tools = findViewById<View>(R.id.main_tools) as LinearLayout?
        selected_tool_layout = findViewById<View>(R.id.selected_tool_layout) as RelativeLayout?
        ic_selected_icon = findViewById<View>(R.id.ic_selected_icon) as ImageView?
        txt_selected_tools = findViewById<View>(R.id.txt_selected_tools) as TextView?
        btn_camera = findViewById<View>(R.id.btn_camera) as LinearLayout?
        btn_gallery = findViewById<View>(R.id.btn_gallery) as LinearLayout?
        rltv_addimage = findViewById<View>(R.id.rltv_addimage) as RelativeLayout?
        rv_sticker_list = findViewById<View>(R.id.rv_sticker_list) as RecyclerView?
        rv_color_list = findViewById<View>(R.id.rv_color_list) as RecyclerView?
        rv_font_list = findViewById<View>(R.id.rv_font_list) as RecyclerView?
        rltv_sticker_list = findViewById<View>(R.id.rltv_sticker_list) as RelativeLayout?
        rltv_sticker_close = findViewById<View>(R.id.rltv_sticker_close) as RelativeLayout?
        rltv_stickertype = findViewById<View>(R.id.rltv_stickertype) as RelativeLayout?
        text_love = findViewById<View>(R.id.txt_love) as TextView?
        text_emogi = findViewById<View>(R.id.txt_emogi) as TextView?
        text_birthday = findViewById<View>(R.id.txt_birthday) as TextView?
        text_textSticker = findViewById<View>(R.id.txt_text) as TextView?
        text_baby = findViewById<View>(R.id.txt_baby) as TextView?
        text_independent = findViewById<View>(R.id.txt_independent) as TextView?
        text_ganesha = findViewById<View>(R.id.txt_ganesha) as TextView?
        text_holi = findViewById<View>(R.id.txt_holi) as TextView?
        text_rakhi = findViewById<View>(R.id.txt_rakhi) as TextView?
        text_janmastami = findViewById<View>(R.id.txt_janmastami) as TextView?
        text_navratri = findViewById<View>(R.id.txt_navratri) as TextView?
        text_diwali = findViewById<View>(R.id.txt_diwali) as TextView?
        text_tool_layout = findViewById<View>(R.id.text_tool_layout) as RelativeLayout?
        rl_txtshadow = findViewById<View>(R.id.rl_txtshadow) as RelativeLayout?
        rl_txtcolor = findViewById<View>(R.id.rl_txtcolor) as RelativeLayout?
        rl_txttype = findViewById<View>(R.id.rl_txttype) as RelativeLayout?
        txt_add_text = findViewById<View>(R.id.txt_add_text) as TextView?
        txt_color_text = findViewById<View>(R.id.txt_color_text) as TextView?
        txt_font_text = findViewById<View>(R.id.txt_font_text) as TextView?
        txt_shadow_text = findViewById<View>(R.id.txt_shadow_text) as TextView?
        rltv_framelist_text = findViewById<View>(R.id.rltv_framelist_text) as RelativeLayout?

        seekbar_txtshadow_radius = findViewById<View>(R.id.seekbar_txtshadow_radius) as SeekBar?
        seekbar_txtshadow_x = findViewById<View>(R.id.seekbar_txtshadow_x) as SeekBar?
        seekbar_txtshadow_y = findViewById<View>(R.id.seekbar_txtshadow_y) as SeekBar?
        rv_color_list_shadow = findViewById<View>(R.id.rv_color_list_shadow) as RecyclerView?

        rltv_txttype_close = findViewById<View>(R.id.rltv_txttype_close) as RelativeLayout?
        rltv_txtcolor_close = findViewById<View>(R.id.rltv_txtcolor_close) as RelativeLayout?
        rltv_txtshadow_close = findViewById<View>(R.id.rltv_txtshadow_close) as RelativeLayout?
        ic_selected_close = findViewById<View>(R.id.ic_selected_close) as ImageView?
        ic_selected_done = findViewById<View>(R.id.ic_selected_done) as ImageView?
    }

    /**
     * Creates a new StickerListAdapter for the given list each time. onDoneClicked reads
     * sticker_list from the current adapter, so Done always adds from the category on screen.
     */
    private fun BindRecycleView(sticker_list: ArrayList<String>)
    {
        rv_sticker_list!!.hasFixedSize()
        rv_sticker_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerListAdapter = StickerListAdapter(this, sticker_list)
        rv_sticker_list!!.adapter = stickerListAdapter
    }

    /**
     * onSingleTapConfirmed fires only once the detector has ruled out a double tap, so a double
     * tap does not toggle playback twice.
     */
    inner class SimpleGesture: GestureDetector.SimpleOnGestureListener()
    {
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean
        {
            onClickVideoPlayPause()
            return true
        }
    }

    /**
     * Starts the export as well as the dialog. It needs bitmapSticker from SaveVideo, sets
     * Outputfilepath, builds the FFmpeg arguments, shows a non-cancelable dialog and runs the
     * command. MyRxFFmpegSubscriber dismisses the dialog when the run finishes, fails or is
     * cancelled.
     */
    fun showProgressDialog() {
        localDialog = Dialog(this@VideoEditorActivity, R.style.DialogAnimation)

        localDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        localDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        localDialog!!.setContentView(R.layout.app_dialog_progress)
        // With cancel and outside touch disabled, the dialog only closes when the subscriber
        // dismisses it.
        localDialog!!.setCancelable(false)
        localDialog!!.setCanceledOnTouchOutside(false)
        var loadingAnimation = localDialog!!.findViewById(R.id.animation_view) as LottieAnimationView
        var loadingText = localDialog!!.findViewById(R.id.txt_progress) as TextView

        // The Lottie animation is loaded by asset name.
        loadingAnimation.setAnimation("hexgon_loader.json")
        loadingText.text = "Creating Video...."

        Outputfilepath =
            APP_DIRECTORY!!.getAbsolutePath() + "/VideoPePhoto_" + System.currentTimeMillis() + ".mp4"

        // The command template comes from the native library. Splitting on commas means no single
        // argument inside it may contain a comma, and ffmpegcommand reads pieces 0 through 8.
        var filtercommand: String = singlephotooverlayCommand()

        var filterlist : List<String> = filtercommand.split(",")
        var command = ffmpegcommand(filterlist)

        localDialog!!.show()
        // Keeping the subscriber in a field ties its callbacks to this activity instance.
        myRxFFmpegSubscriber =  MyRxFFmpegSubscriber()
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(command)
            .subscribe(myRxFFmpegSubscriber)
    }

    /**
     * Writes the overlay PNG and returns the full argument array in this order: "ffmpeg", piece 0,
     * the input video, piece 0 again, the overlay path, pieces 1 to 8, and the output path. With
     * nine pieces that gives 14 arguments. Double quotes are stripped from every piece, and fewer
     * than nine pieces throws IndexOutOfBoundsException.
     */
    fun ffmpegcommand(commandarray: List<String>): Array<String> {

        var lst: MutableList<String> = ArrayList()

        // Without a frame the sticker snapshot is used as is; otherwise it is combined with the
        // frame through BitmapUtil.overlay. Both bitmaps were sized from video_width and
        // video_height.
        val mBitmap = when (bitmapBorder == null) {
            true -> bitmapSticker
            else -> {
                BitmapUtil.overlay(bitmapSticker!!, bitmapBorder!!)
            }
        }
        // Every export reuses the same image.png, deleting the old one first, so only one overlay
        // file exists at a time.
        val overlayPath = getExternalFilesDir(Constant.APP_FOLDER_NAME)!!.absolutePath +
                "/image.png"
        val overlay = File(overlayPath)
        if (overlay.exists()) {
            File(overlayPath).delete()
        }
        Constant.saveBitmapNoCompression(
            mBitmap,
            overlayPath
        )

        //-----------------------------------
        lst.add("ffmpeg")
        // Piece 0 is placed before both inputs, so the same option applies to the video and to the
        // overlay image.
        lst.add(commandarray.get(0).replace("\"",""))
        lst.add(video_input!!)
        lst.add(commandarray.get(0).replace("\"",""))
        lst.add(overlayPath)

        lst.add(commandarray.get(1).replace("\"",""))
        lst.add(commandarray.get(2).replace("\"",""))
        lst.add(commandarray.get(3).replace("\"",""))
        lst.add(commandarray.get(4).replace("\"",""))
        lst.add(commandarray.get(5).replace("\"",""))
        lst.add(commandarray.get(6).replace("\"",""))
        lst.add(commandarray.get(7).replace("\"",""))
        lst.add(commandarray.get(8).replace("\"",""))
        lst.add(Outputfilepath!!)
        //-----------------------------------
        var copylst =  Array<String>(lst.size,{ "" })
        var i = 0
        while (i < copylst.size){
            copylst[i] = lst.get(i)
            Log.e(TAG, copylst.get(i))
            i = i + 1
        }

        return copylst
    }

    /**
     * Gives the sticker view its corner controls for delete, resize and flip, and a listener that
     * tracks text stickers and opens the text tools when one is tapped.
     */
    private fun StickerButton() {
        val deleteIcon = BitmapStickerIcon(
            "close",
            ContextCompat.getDrawable(this, R.drawable.icon_delete),
            0
        )

        deleteIcon.iconEvent = DeleteIconEvent()

        val zoomIcon = BitmapStickerIcon(
            "resize",
            ContextCompat.getDrawable(this, R.drawable.icon_resize),
            1
        )

        zoomIcon.iconEvent = ZoomIconEvent()

        val flipIcon = BitmapStickerIcon(
            "Flip",
            ContextCompat.getDrawable(this, R.drawable.icon_flip),
            3
        )

        flipIcon.iconEvent = FlipHorizontallyEvent()

        val editIcon = BitmapStickerIcon(
            "Edit",
            ContextCompat.getDrawable(this, R.drawable.icon_resize),
            2
        )

        flipIcon.iconEvent = FlipHorizontallyEvent()
        // Only these three icons are installed on the view.
        stickerview!!.setIcons(listOf(deleteIcon, zoomIcon, flipIcon))

        stickerview!!.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            // Text stickers become textStickerEdit, and text_sticker takes their text. Image
            // stickers change neither.
            override fun onStickerAdded(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker as TextSticker
                    text_sticker = textStickerEdit!!.getText().toString()
                }
            }

            // Tapping a text sticker sets Constant.sticker_value to 1, so the add-text dialog
            // would update it instead of adding a new sticker. It then opens the Text tool with
            // the font panel (rl_txttype) up and the color and shadow panels down.
            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    Constant.sticker_value = 1
                    textStickerEdit = sticker as TextSticker
                    text_sticker = textStickerEdit!!.getText().toString()
                    selectedtools = "Text"
                    ic_selected_icon!!.setImageResource(R.drawable.text)
                    txt_selected_tools!!.setText(selectedtools)

                    slideUp(text_tool_layout!!)
                    slideUp(selected_tool_layout!!)

                    slideDown(main_tools!!)

                    slideDown(rltv_addimage!!)
                    slideDown(rltv_framelist_text!!)

                    slideDown(rltv_stickertype!!)

                    slideDown(rl_txtcolor!!)
                    slideUp(rl_txttype!!)
                    slideDown(rl_txtshadow!!)
                    // Shows the dialog_delete layout; both of its buttons only dismiss it.
                    EditTextDialog(text_sticker)

                    // When the tapped sticker has text, the panel state is set to "styletext" to
                    // match the font panel slid up above, so close reapplies the committed style.
                    if (text_sticker != "") {
                        SelectedTextTools = "styletext"
                        txt_add_text!!.setBackground(null)
                        txt_color_text!!.setBackground(null)


                        val myDrawable = ContextCompat.getDrawable(this@VideoEditorActivity,R.drawable.blue_rect_card)
                        txt_font_text!!.setBackground(myDrawable!!)

                        txt_shadow_text!!.setBackground(null)

                    }
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {

            }

            override fun onStickerDragFinished(sticker: Sticker) {

            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            override fun onStickerDoubleTapped(sticker: Sticker) {

            }

            override fun onStickerTouchedDown(sticker: Sticker) {

            }

        })
    }

    /**
     * Fills frame_list from the "Frame" assets and installs an adapter whose callback only
     * previews. The frame is committed by Done (applyframepos) and reverted by close.
     */
    private fun setFrameLayout() {
        rv_framelist_list = findViewById(R.id.rv_framelist_list);
        rv_framelist_list!!.hasFixedSize()
        rv_framelist_list!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        try {
            var array: Array<out String>? = assets.list("Frame");
            if (frame_list != null) {
                frame_list!!.clear()
                var i = 0;
                // The loop assumes assets.list returned an array; it runs only while frame_list is
                // non-null.
                while (i < array!!.size) {
                    frame_list!!.add("Frame/" + array[i])
                    i++;
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        frameListAdapter = FrameListAdapter(this, frame_list!!, object : FrameListener {
            override fun onFrameChanged(frame: Int) {
                // Position 0 always clears the frame, so the first entry of the Frame folder is
                // never decoded here.
                if (frame == 0) {
                    setFrame(null)
                } else {
                    try {
                        // getBitmapFromAssets returns null on IOException, and setFrame then
                        // clears the frame instead of failing.
                        setFrame(getBitmapFromAssets(frame_list!![frame]));
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            }
        })
        rv_framelist_list!!.setAdapter(frameListAdapter)
    }

    /**
     * A null argument clears both the preview and bitmapBorder. Otherwise the video is probed
     * again, the original bitmap is shown in iv_frame, and a copy sized to video_width ×
     * video_height is kept for export. For example, a 720 × 1280 video gives a 720 × 1280 border,
     * the same size SaveVideo gives the sticker snapshot.
     */
    private fun setFrame(mBitmap:Bitmap?){
        if(mBitmap == null){
            iv_frame!!.setImageBitmap(null)
            bitmapBorder = null
            return
        }
        // If probing fails, the previous width and height are kept; right after setview these are
        // the sticker view's layout size.
        try {
            var mMediaPlayer =  MediaPlayer()
            if (video_input != null){
                mMediaPlayer.setDataSource(video_input)
                mMediaPlayer.prepare()

                video_width =  mMediaPlayer.getVideoWidth()
                video_height =  mMediaPlayer.getVideoHeight()

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //Get border bitmap
        iv_frame!!.setImageBitmap(mBitmap)
        bitmapBorder = Constant.scaleBitmap(mBitmap, video_width, video_height)
    }

    private val REQUEST_WRITE_PERMISSION = 1
    private val REQUEST_Gallery_PERMISSION = 2
    private val PICK_VIDEO = 3
    private val PICK_PHOTO = 4
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var VideoUri: String
    private lateinit var photuri: String
    private lateinit var text_edit_text: EditText
    private lateinit var text_edit_text2: EditText
    private lateinit var color_picker: LinearLayout

    /**
     * The four tool buttons follow one pattern. Each sets selectedtools and the header icon and
     * label, slides its own panel and selected_tool_layout up, and slides main_tools and the other
     * panels down.
     */
    private fun clickListerevents() {
        iv_back!!.setOnClickListener {
            iv_back!!.startAnimation(pushanim)
            onBackPressed()
        }

        // Returns the screen to the main tools and starts the export through SaveVideo.
        rel_done!!.setOnClickListener {
            rel_done!!.startAnimation(pushanim)
            slideDown(selected_tool_layout!!)
            slideDown(text_tool_layout!!)
            slideDown(rltv_framelist_text!!)
            slideDown(rltv_stickertype!!)
            slideUp(main_tools!!)
            SaveVideo()
        }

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

        // Unlike the other tools, the Text button leaves the sticker category bar alone when
        // text_sticker is not empty.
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
                SelectedTextTools = "addtext"
                txt_add_text!!.background =
                    ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
                txt_color_text!!.background = null
                txt_font_text!!.background = null
                txt_shadow_text!!.background = null
            }
        }

        ic_selected_close!!.setOnClickListener {
            onSelectedCloseClicked(it)
        }

        ic_selected_done!!.setOnClickListener {
            onDoneClicked(it)
        }

        btn_camera!!.setOnClickListener {
            onCaptureClicked(it)
        }

        btn_gallery!!.setOnClickListener {
            onGalleryClicked(it)
        }

        // These four labels switch between the text sub-panels and record the choice in
        // SelectedTextTools.
        txt_add_text!!.setOnClickListener {
            onAddTextClicked(it)
        }

        txt_color_text!!.setOnClickListener {
            onTextColorClicked(it)
        }

        txt_font_text!!.setOnClickListener {
            onTextStyleClicked(it)
        }

        txt_shadow_text!!.setOnClickListener {
            onTextShadowClicked(it)
        }

        // Each sticker category tab clears text_sticker, which the text tools pass to setText and
        // the Text button checks for emptiness. Love goes through onStickerListClicked; the other
        // tabs use codes 9 to 19.
        text_love!!.setOnClickListener {
            text_love!!.startAnimation(pushanim)
            text_sticker = ""
            onStickerListClicked(it)
        }

        text_emogi!!.setOnClickListener {
            text_emogi!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(9)
        }

        text_birthday!!.setOnClickListener {
            text_birthday!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(10)
        }

        // The "textsticker" marker keeps text_sticker non-empty, so a later Text button press
        // skips its reset to "add text".
        text_textSticker!!.setOnClickListener {
            text_textSticker!!.startAnimation(pushanim)
            text_sticker = "textsticker"
            clickListerEvents(11)
        }

        text_baby!!.setOnClickListener {
            text_baby!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(12)
        }

        text_independent!!.setOnClickListener {
            text_independent!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(13)
        }

        text_ganesha!!.setOnClickListener {
            text_ganesha!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(14)
        }

        text_holi!!.setOnClickListener {
            text_holi!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(15)
        }

        text_rakhi!!.setOnClickListener {
            text_rakhi!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(16)
        }

        text_janmastami!!.setOnClickListener {
            text_janmastami!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(17)
        }

        text_navratri!!.setOnClickListener {
            text_navratri!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(18)
        }

        text_diwali!!.setOnClickListener {
            text_diwali!!.startAnimation(pushanim)
            text_sticker = ""
            clickListerEvents(19)
        }

        // Closing the sticker list also slides away the category bar; code 20 then clears the
        // selection and highlights.
        rltv_sticker_close!!.setOnClickListener {
            slideDown(rltv_stickertype!!)
            clickListerEvents(20)
        }

        rltv_txtcolor_close!!.setOnClickListener {
            clickListerEvents(21)
        }

        rltv_txttype_close!!.setOnClickListener {
            clickListerEvents(22)
        }

        rltv_txtshadow_close!!.setOnClickListener {
            clickListerEvents(23)
        }
    }

    // Closes the open tool panel, shows the main tools again and restores the last applied settings
    private fun onSelectedCloseClicked(view: View) {
        ic_selected_close!!.startAnimation(pushanim)
        slideDown(selected_tool_layout!!)
        slideDown(rltv_addimage!!)
        slideDown(text_tool_layout!!)
        slideDown(rltv_framelist_text!!)
        slideDown(rltv_stickertype!!)
        slideUp(main_tools!!)
        // Puts the frame adapter's highlight back on the committed frame and clears the sticker
        // highlight.
        FrameListAdapter.frameselectedPosition = applyframepos
        frameListAdapter!!.notifyDataSetChanged()
        StickerListAdapter.stickerselectedPosition = -1
        stickerListAdapter!!.notifyDataSetChanged()
        // Text is restored only for the three style states, and only while the view's current
        // sticker is a text sticker. "addtext" and the "" set by the panel close buttons restore
        // nothing.
        when (selectedtools) {
            "Sticker" -> {}
            "Text" -> when (SelectedTextTools) {
                "addtext" -> {}
                "styletext" -> {
                    // Reapplies the committed color, font and shadow to textStickerEdit, undoing
                    // live previews. For example, picking red in the color panel changes the
                    // sticker at once, and close brings back applycolor from the last Done.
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
                    setFrame(getBitmapFromAssets(frame_list!!.get(applyframepos)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "Image" -> {}
        }
        // Leaving the tool clears selectedtools and the font and color highlights. colorAdapter
        // holds the shadow color adapter, and selectedColorSeries is set through the class.
        selectedtools = ""
        FontAdapter.fontselectedPosition = -1
        fontAdapter!!.notifyDataSetChanged()
        ColorAdapter.selectedColorSeries = -1
        colorAdapter!!.notifyDataSetChanged()
    }

    // Applies the pending change of the currently selected tool
    private fun onDoneClicked(view: View) {
        ic_selected_done!!.startAnimation(pushanim)
        when(selectedtools){
            "Sticker" -> {
                // -1 means no sticker was picked; the panel stays open and a toast is shown.
                if (StickerListAdapter.stickerselectedPosition == -1) {
                    Constant.ShowErrorToast(this, "Please select any sticker first")
                } else {
                    applysticker = StickerListAdapter.stickerselectedPosition
                    // The new sticker's name is built from the current time.
                    var date = Date()
                    val df = SimpleDateFormat("yyMMddhhmmssMs")
                    val dateFormatted = df.format(date)
                    // The list comes from the adapter on screen, so the index matches the category
                    // the user is browsing.
                    val sticker_list = stickerListAdapter!!.sticker_list
                    if (sticker_list != null) {
                        try {
                            val pos = sticker_list[applysticker]
                            // The drawable is decoded straight from the asset path; a failure
                            // prints the trace and adds nothing. This branch keeps the panel open
                            // so several stickers can be added.
                            val d = Drawable.createFromStream(assets.open(pos), null)
                            stickerview!!.addSticker(DrawableSticker("sticker_$dateFormatted",d))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "Text" -> {
                // Commits the live values: color and font come from the current text sticker, and
                // the shadow comes from the live fields. They are then applied to textStickerEdit
                // so the committed and shown state match.
                if (txtSticker_sticker!=null) {
                    applycolor = txtSticker_sticker!!.getTextColor()
                    applyfont = txtSticker_sticker!!.getTypeface()
                    applytext_shadow_radius_progress = text_shadow_radius_progress
                    applytext_shadow_x_progress = text_shadow_x_progress
                    applytext_shadow_y_progress = text_shadow_y_progress
                    applytext_shadow_color_progress = text_shadow_color_progress

                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextColor(applycolor)
                    txtSticker_sticker!!.setTypeface(applyfont)
                    txtSticker_sticker!!.setTextShadowLayer(applytext_shadow_radius_progress, applytext_shadow_x_progress, applytext_shadow_y_progress, applytext_shadow_color_progress)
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
                // Takes the frame adapter's selection as the committed frame.
                applyframepos = FrameListAdapter.frameselectedPosition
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

        // Runs for every tool, including a Sticker press that did not close the panel.
        FontAdapter.fontselectedPosition = -1
        fontAdapter!!.notifyDataSetChanged()
        ColorAdapter.selectedColorSeries = -1
        colorAdapter!!.notifyDataSetChanged()
     }

    /**
     * Saves the photo to Capture_<ddMMyyyy_HHmmss>.jpg in the hidden .CameraImages folder and
     * keeps the URI in mImageCaptureUri. onActivityResult needs that field because a capture with
     * EXTRA_OUTPUT writes to the file instead of returning a data URI. On API 24 and later the URI
     * comes from FileProvider under the authority "<package>.provider". Any exception, such as
     * having no camera app, is swallowed.
     */
    private fun onCaptureClicked(view: View) {
        try {
            btn_camera!!.startAnimation(pushanim)
            val mCurrentDate = SimpleDateFormat("ddMMyyyy_HHmmss")
            val formattedDate = mCurrentDate.format(Date())
            val imagename = "Capture_$formattedDate.jpg"

            val direct = File(getExternalFilesDir(Constant.APP_FOLDER_NAME), ".CameraImages")
            if (!direct.exists()) {
                direct.mkdirs()
            }
            val newfile = File(direct, imagename)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mImageCaptureUri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", newfile)
            } else {
                mImageCaptureUri = Uri.fromFile(newfile)
            }
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            startActivityForResult(i, Constant.REQUEST_BG_CAMERA_IMAGE)
        } catch (e: Exception) {
        }
    }

    /**
     * The picked image's URI comes back in the result intent's data; a failure to launch is
     * swallowed.
     */
    private fun onGalleryClicked(view: View) {
        try {
            btn_gallery!!.startAnimation(pushanim)
            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickPhoto.setType("image/*")
            startActivityForResult(pickPhoto, Constant.REQUEST_BG_GALLERY_IMAGE)
        } catch (e: Exception) {
        }
    }

    /**
     * The Love tab, with the same steps as codes 9 to 19 in clickListerEvents.
     */
    private fun onStickerListClicked(view: View) {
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
        // Setting sticker_value to 0 makes the dialog's confirm add a new sticker instead of
        // updating the tapped one.
        Constant.sticker_value = 0
    }

    private fun onTextColorClicked(view: View) {
        // Color and font need a selected text sticker, checked through the getter; without one
        // only a toast appears.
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

    /**
     * The shadow panel opens even with no text sticker, but its controls then only update the live
     * fields.
     */
    private fun onTextShadowClicked(view: View) {
        ResetTextTypeLabel()
        SelectedTextTools = "shadowtext"
        val drawable = ContextCompat.getDrawable(this, R.drawable.blue_rect_card)!!
        txt_shadow_text!!.setBackground(drawable)
        slideUp(rl_txtshadow!!)
        slideDown(rl_txtcolor!!)
        slideDown(rl_txttype!!)
    }

    // Sticker category tabs (9-19), sticker list close (20) and text tool panel close buttons (21-23).
    private fun clickListerEvents(eventId: Int) {
        when (eventId) {
            // Codes 9 to 19 share one pattern: clear the sticker selection, highlight the tab,
            // show the category bar and list, and bind a fresh adapter for that category.
            9 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_emogi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(emogi_sticker_list!!)

            }

            10 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_birthday!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(bday_sticker_list!!)

            }

            11 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_textSticker!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(text_sticker_list!!)

            }

            12 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_baby!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(baby_sticker_list!!)


            }

            13 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_independent!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(independence_sticker_list!!)

            }

            14 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_ganesha!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(ganesha_sticker_list!!)
            }

            15 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_holi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(holi_sticker_list!!)
            }

            16 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_rakhi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(rakhi_sticker_list!!)

            }

            17 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_janmastami!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(janmastami_sticker_list!!)

            }

            18 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_navratri!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(navratri_sticker_list!!)

            }

            19 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_diwali!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(diwali_sticker_list!!)

            }

            20 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                slideDown(rltv_sticker_list!!)

            }

            // Codes 21 to 23 set SelectedTextTools to "", which matches none of the text branches
            // in onSelectedCloseClicked.
            21 -> {
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txtcolor!!)
            }

            22 -> {
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txttype!!)
            }

            23 -> {
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txtshadow!!)
            }
        }
    }

    /**
     * The Ref.ObjectRef holder lets the button lambdas and onAddTextConfirm share one dialog
     * reference. Whether text is added or updated depends on Constant.sticker_value at the moment
     * of confirm.
     */
    fun AddTextDialog() {
        val ref = Ref.ObjectRef<Dialog?>()
        ref.element = Dialog(this, R.style.DialogAnimation)
        ref.element!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ref.element!!.setContentView(R.layout.dialog_add_text)
        val txtDialog: View = ref.element!!.findViewById(R.id.rel_btn_yes)
        val rel_btn_no: View = ref.element!!.findViewById(R.id.rel_btn_no)
        val text = ref.element!!.findViewById<EditText>(R.id.edittext_quate)!!
        text.setText("")
        // The field starts empty, with the cursor at position 0.
        text.setSelection(text.text.length)
        txtDialog.setOnClickListener {
            onAddTextConfirm(text, this, ref, it)
            ref.element!!.dismiss()
        }

        rel_btn_no.setOnClickListener { onAddTextCancel(ref, it) }

        ref.element!!.show()
    }

    /**
     * Removes the highlight from all four text tool labels before one is marked again.
     */
    private fun ResetTextTypeLabel() {
        txt_add_text!!.background = null
        txt_color_text!!.background = null
        txt_font_text!!.background = null
        txt_shadow_text!!.background = null
    }

    /**
     * Clears the tab highlights before the chosen category tab is highlighted.
     */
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
     * Shows the dialog_delete layout; both buttons only dismiss it, and updatetext is not read.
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
     * Pausing stores the position, and playing seeks back to it. For example, a pause at 4200 ms
     * resumes from 4200 ms.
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

    /**
     * Stops playback, closes VideoListActivity and AlbumActivity if their static references are
     * set, snapshots the sticker view, probes the video size, scales the snapshot into
     * bitmapSticker, and starts the export.
     */
    private fun SaveVideo() {
        save_video = 1
        if (videoView!!.isPlaying) {
            videoView!!.pause()
            iv_play!!.visibility = View.VISIBLE
        }
        val videolistactivity = VideoListActivity.videoListactivity
        if (videolistactivity != null) {
            videolistactivity!!.finish()
        }
        val albumactivity = AlbumActivity.albumactivity
        if (albumactivity != null) {
            albumactivity!!.finish()
        }

        iv_play!!.visibility = View.GONE
        // Capture the sticker overlay while it is locked
        stickerview!!.setLocked(true)
        // The snapshot has the sticker view's on-screen size. It is then scaled to the video's
        // size, for example from a 1080 × 1080 view to a 720 × 1280 video.
        val videosticker = getBitmapFromView(stickerview!!)
        stickerview!!.setLocked(false)
        // If probing fails, scaling uses whatever width and height were stored earlier.
        try {
            val mp = MediaPlayer()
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
        val tempsticker = Constant.scaleBitmap(videosticker!!, video_width, video_height)
        bitmapSticker = tempsticker
        showProgressDialog()
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap with a transparent background, so pixels the view
     * does not paint stay transparent in the overlay. It costs 4 bytes per pixel, about 4.67 MB
     * for 1080 × 1080. A view that has not been laid out (size 0) makes createBitmap throw.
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
     * sticker_value 0 adds a new text sticker and 1 updates textStickerEdit. Empty text or any
     * other value shows "Please add text first!". text_sticker is set before the sticker is
     * touched, so the text tools reuse the typed text.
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

    /**
     * Closes the dialog without adding or changing any sticker.
     */
    private fun onAddTextCancel(addtextdialog: Ref.ObjectRef<Dialog?>, view: View?) {
        addtextdialog.element!!.dismiss()
    }

    private fun StaticData() {
        bmp_selectedPhoto =
            BitmapFactory.decodeResource(resources, R.drawable.sticker_transparent_background)
        try {
            val sticker_emogis = assets.list("Emoji")
            var temp_sticker_list = emogi_sticker_list
            if (temp_sticker_list != null) {
                temp_sticker_list!!.clear()
                val names = sticker_emogis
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
            val sticker_emogis = assets.list("Birthday")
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
            val sticker_emogis = assets.list("Text")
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
            val sticker_emogis = assets.list("Love")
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
            val sticker_emogis = assets.list("Baby")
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
            val sticker_emogis = assets.list("Independance")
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
            val sticker_emogis = assets.list("Ganesha")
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
            val sticker_emogis = assets.list("Holi")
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
            val sticker_emogis = assets.list("Diwali")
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
            val sticker_emogis = assets.list("Rakhii")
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
            val sticker_emogis = assets.list("Janmashtami")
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
            val sticker_emogis = assets.list("Navratri")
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

        ResetStickerTypeLabel()
        text_love!!.background =
            ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!


        BindRecycleView(love_sticker_list!!)
    }

    /**
     * Returns null both when the asset cannot be opened (the IOException is caught) and when
     * BitmapFactory cannot decode it, so callers check for null rather than catching.
     */
    @Throws(IOException::class)
    fun getBitmapFromAssets(filename: String): Bitmap? {
        val assetManager = assets
        return try {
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
                if (txtSticker_sticker != null) {
                    txtSticker_sticker = textStickerEdit
                    txtSticker_sticker!!.setText(text_sticker)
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

        applyfont = Typeface.createFromAsset(assets, "font/accid__.ttf")
        rv_font_list!!.hasFixedSize()
        rv_font_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // A picked font is previewed right away; applyfont changes only on Done.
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
        // The shadow color only changes the live shadow color; the text color is untouched. This
        // assignment replaces the text color adapter in colorAdapter.
        colorAdapter = ColorAdapter(this, object : ColorAdapter.TextColorListener {
            override fun onColorChanged(color: Int) {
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

    /**
     * The photo flow goes camera or gallery → startImageCrop (UCrop) → UCrop.REQUEST_CROP →
     * handleUCropResult, which opens FreeCropActivity → REQUEST_FREECROP. That last step adds
     * Constant.free_cropped_bitmap as a drawable sticker named from the current time.
     */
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
                val format = SimpleDateFormat("yyMMddhhmmssMs")
                val sticker = DrawableSticker(
                    format.format(date), BitmapDrawable(
                        resources, Constant.free_cropped_bitmap
                    )
                )
                stickerview!!.addSticker(sticker, 2)
            }
        } else if (requestCode == Constant.REQUEST_BG_CAMERA_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    startImageCrop(mImageCaptureUri!!)
                } catch (e: Exception) {
                    Constant.ShowErrorToast(this, "Image could not be loaded!")
                }
            }
        } else if (requestCode == Constant.REQUEST_BG_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    startImageCrop(data!!.data!!)
                } catch (e: Exception) {
                    Constant.ShowErrorToast(this, "Image could not be loaded!")
                }

            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                handleUCropResult(data)
            } else {
                setResultCancelled()
            }
        } else if (requestCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data!!)
            setResultCancelled()
        }
    }

    // Implemented in the app's native library
    external fun singlephotooverlayCommand(): String

    /**
     * The crop output goes into cacheDir under the source's display name. Taking File(name).name
     * drops any directory parts, and the canonical-path check returns without cropping if the
     * target would fall outside cacheDir. The crop starts at a 1:1 ratio, but freestyle cropping
     * is enabled.
     */
    fun startImageCrop(selectedUri: Uri) {
        val croppedFileName = queryName(contentResolver, selectedUri)
        val destinationFile = File(cacheDir, File(croppedFileName).name)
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
        uCrop.withAspectRatio(6f, 6f)
        // The result is kept within the screen's size in pixels.
        uCrop.withMaxResultSize(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        uCrop.withOptions(options)
        uCrop.start(this)


    }

    /**
     * A successful crop stores its output URI in Constant.selected_image_uri for FreeCropActivity.
     * A null intent marks the result cancelled.
     */
    private fun handleUCropResult(intent: Intent?) {
        try {
            if (intent == null) {
                setResultCancelled()
                return
            }

            val uri = UCrop.getOutput(intent)
            if (uri != null) {
                Constant.selected_image_uri = uri
                val intent1 = Intent(this, FreeCropActivity::class.java)
                startActivityForResult(intent1, Constant.REQUEST_FREECROP)

            }
        } catch (e: Exception) {
            // Failures while reading the crop result are ignored
        }

    }

    /**
     * Sets a cancelled result for whoever started this activity; the activity stays open.
     */
    private fun setResultCancelled() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
    }

    /**
     * Reads DISPLAY_NAME from the first row. A null cursor throws at !!.
     */
    private fun queryName(resolver: ContentResolver, uri: Uri): String {
        val returnCursor = resolver.query(uri, null, null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()
        return name
    }

    /**
     * Acts only on GONE views, so repeated calls don't restart the animation, and INVISIBLE views
     * are left alone.
     */
    fun slideUp(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(slide_up_anim)
        }
    }

    /**
     * Acts only on VISIBLE views; the view is set to GONE as soon as the animation starts.
     */
    fun slideDown(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.startAnimation(slide_down_anim)
            view.visibility = View.GONE
        }
    }

    /**
     * The position is saved before pausing so onResume or a tap can continue from it.
     */
    public override fun onPause() {
        stop_position = videoView!!.currentPosition
        if (videoView!!.isPlaying) {
            videoView!!.pause()
        }
        iv_play!!.visibility = View.VISIBLE
        super.onPause()
    }

    /**
     * On first start this also runs right after onCreate, seeking to 0 and starting again. Once
     * SaveVideo has run, playback is not restarted.
     */
    override fun onResume() {
        super.onResume()
        if (save_video != 1 && videoView != null) {
            videoView!!.seekTo(stop_position)
            iv_play!!.visibility = View.INVISIBLE
            videoView!!.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (video_editor_activity === this) video_editor_activity = null
    }

    /**
     * Back never calls super; the activity closes only through the dialog's "Go Back" button.
     */
    override fun onBackPressed() {
        onBackDialog()
    }

    private fun backScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this@VideoEditorActivity)
    }

    /**
     * Opens the result player with the exported file's path and finishes the editor.
     */
    private fun videoViewScreen() {
        Constant.myworkclick = false
        val intent = Intent(this@VideoEditorActivity, VideoViewActivity::class.java)
        intent.putExtra("videourl", Outputfilepath)
        startActivity(intent)
        finish()
    }

    private fun onBackDialog() {
        val dialog = AlertDialog.Builder(this@VideoEditorActivity, R.style.AlertDialog)
        dialog.setTitle(R.string.app_name)
            .setMessage("Are you sure? \nYour video is not prepared yet!")
            .setPositiveButton("Go Back") { dialog, which -> backScreen() }
            .setNegativeButton("Stay here", null).create().show()
    }

    /**
     * FFmpeg callbacks: finish dismisses the dialog and opens the result, error dismisses it and
     * shows the message, and cancel dismisses it only if it is showing.
     */
    inner class MyRxFFmpegSubscriber : RxFFmpegSubscriber() {
        private val TAG: String = "FFMPG_ASync"

        override fun onFinish() {
            Log.e(TAG, "SUCCESS with output : ")
            localDialog!!.dismiss()
            videoViewScreen()
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            Log.d(TAG, "progress : $progress")
        }

        override fun onCancel() {
            Log.d(TAG, "process cancel : ")
            if (localDialog != null && localDialog!!.isShowing) {
                localDialog!!.dismiss()
            }
            Constant.ShowErrorToast(
               this@VideoEditorActivity, "process cancel"
            )
        }

        override fun onError(message: String) {
            Log.d(TAG, "FAILED with output : $message")
            localDialog!!.dismiss()
            val error_data = "Error: $message"
            Constant.ShowErrorToast(this@VideoEditorActivity, error_data)
        }
    }
}
