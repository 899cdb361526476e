package com.ixdetix.video.photo

import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.utils.Constant
import java.io.File
import java.io.IOException

class VideoEditorActivity: AppCompatActivity()
{

    private var rv_font_list: RecyclerView? = null
    var applytext_shadow_x_progress  = 0
    var applytext_shadow_y_progress  = 0
    var applytext_shadow_radius_progress =0
    var stop_position = 0

    private var rv_sticker_list: RecyclerView? = null
    private var rv_color_list: RecyclerView? = null
    private var rltv_sticker_list:RelativeLayout? = null
    private var rltv_sticker_close: RelativeLayout? = null
    private var rltv_addimage: RelativeLayout? = null
    private var selected_tool_layout: RelativeLayout? = null
    private var text_tool_layout: RelativeLayout? = null

    private var text_love: TextView? = null
    private var text_emogi: TextView? = null
    private var text_birthday: TextView? = null
    private var text_textSticker: TextView? = null
    private var text_baby: TextView? = null
    private var main_tools: LinearLayout? = null

    private var text_independent: TextView? = null
    private var text_ganesha: TextView? = null
    private var text_holi: TextView? = null
    private var text_rakhi: TextView? = null
    private var text_janmastami: TextView? = null
    private var text_navratri: TextView? = null
    private var text_diwali: TextView? = null

    private var rl_txtshadow: RelativeLayout? = null
    private var rl_txtcolor: RelativeLayout? = null
    private var rl_txttype: RelativeLayout? = null

    private var rltv_stickertype: RelativeLayout? = null
    private var rltv_framelist_text:RelativeLayout? = null

    private var txt_add_text: TextView? = null
    private var txt_color_text: TextView? = null
    private var txt_font_text: TextView? = null
    private var txt_shadow_text: TextView? = null
    private var btn_stickers: LinearLayout? = null
    private var btn_text: LinearLayout? = null
    private var btn_img: LinearLayout? = null
    private var btn_gallery: LinearLayout? = null
    private var btn_camera: LinearLayout? = null

    private var btn_frames: LinearLayout? = null
    private var ic_selected_icon: ImageView? = null
    var rv_color_list_shadow: RecyclerView? = null
    private var txt_selected_tools: TextView? = null
    var seekbar_txtshadow_radius:SeekBar? = null
    var seekbar_txtshadow_x:SeekBar? = null
    var seekbar_txtshadow_y:SeekBar? = null


    private var rltv_txtcolor_close: RelativeLayout? = null
    var rltv_txtshadow_close: RelativeLayout? = null
    private var rltv_txttype_close: RelativeLayout? = null
    var ic_selected_close: ImageView? = null
    var ic_selected_done: ImageView? = null

    private var stickerListAdapter: StickerListAdapter? = null
    private var main_app_layout: RelativeLayout? = null
    private var videoView: VideoView? = null
    private var iv_frame: ImageView? = null
    private var iv_play: ImageView? = null
    private var iv_back: ImageView? = null
    private var rel_done: RelativeLayout? = null
    private var layout_surface_view: FrameLayout? = null
    private var slide_down_anim: Animation? = null
    private var slide_up_anim: Animation? = null
    var APP_DIRECTORY: File? = null
    private var pushanim: Animation? = null
    var localDialog: Dialog? = null
    var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    /**
     * Default shadow settings used before the user changes them; the apply values start at zero
     * with a transparent colour, so no shadow shows until one is applied.
     */
    var text_shadow_radius_progress = 6
    var text_shadow_x_progress = 5
    var text_shadow_y_progress = 4
    var text_shadow_color_progress = R.color.colorPrimary
    var applytext_shadow_color_progress = R.color.transparent

    var SelectedTextTools = "addtext"
    var applyframepos = 0
    /**
     * -1 marks that no sticker or colour has been chosen yet.
     */
    var applysticker = -1
    var applycolor = -1
    var applyfont: Typeface? = null
    var video_width = 0
    var video_height = 0

    var save_video = 0
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_editor)
        // Replacing the VM policy with an empty builder drops any previously set VM checks for the
        // whole process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        slide_down_anim = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        slide_up_anim = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        pushanim = AnimationUtils.loadAnimation(this,R.anim.button_push)
        // getExternalFilesDir can return null when external storage is unavailable, and the !!
        // then throws during onCreate.
        APP_DIRECTORY = File(""+getExternalFilesDir(Constant.APP_FOLDER_NAME)!!.absolutePath)
        // The folder is created only if absent; the result of mkdirs is not checked.
        if (!APP_DIRECTORY!!.exists())
        {
            APP_DIRECTORY!!.mkdirs()
        }
        // All view lookup and wiring happens after the content view is set, since findViewById
        // returns null before that.
        setview()
    }

    private fun setview()
    {
        // The companion holds this instance statically so other classes can reach the editor; it
        // must be set before the views are bound below, and it outlives the activity unless
        // cleared.
        video_editor_activity = this
        // The path comes from the launching intent and may be null; Uri.parse below still runs on
        // it, while the size probe is guarded by the null check.
        video_input = getIntent().getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)
        IdentifyView()
        StickerButton()
        StaticData()
        // Listeners are attached after IdentifyView so the view fields they use are already bound.
        clickListerevents()
        setFrameLayout()
        openTextColorLayout()
        openTextShadowLayout()
        openTextStyleLayout()
        videoView!!.setVideoURI(Uri.parse(video_input))
        videoView!!.start()
        iv_play!!.visibility = View.GONE
        // The play icon is hidden while the video runs and shown again only when playback reaches
        // the end.
        videoView!!.setOnCompletionListener { mp -> iv_play!!.visibility = View.VISIBLE }
        // On a playback error the view is asked to resume, and returning false lets VideoView
        // apply its default error handling as well.
        videoView!!.setOnErrorListener { mp, what, extra ->
            videoView!!.resume()
            false
        }
        // Only IOException is caught; a prepare failure of another kind propagates out of
        // onCreate. The player created here is never released, and its size is overwritten a few
        // lines below.
        try
        {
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
        // The MediaPlayer size read above is replaced here: both dimensions come from the sticker
        // view's layout params, so the surface always matches the sticker overlay, not the video's
        // own pixel size.
        var lp = stickerview!!.layoutParams
        video_height = lp.height
        video_width = lp.width
        stickerview!!.layoutParams = lp
        // The surface frame is given the same width and height as the sticker view so that sticker
        // coordinates line up with the video underneath; this must run after the sticker view's
        // params are read.
        lp = layout_surface_view!!.layoutParams
        lp.height = video_height
        lp.width = video_width
        layout_surface_view!!.layoutParams = lp
        val simpleGesture = SimpleGesture()
        val mGestureDetector = GestureDetector(this.applicationContext, simpleGesture)
        // Returning true consumes every touch on the video so that the gesture detector sees the
        // full sequence; a single confirmed tap toggles play and pause.
        videoView!!.setOnTouchListener { v, event ->
            mGestureDetector.onTouchEvent(event)
            true
        }
        // Called with null once the views are sized, so the frame image starts from the no-frame
        // state.
        setFrame(null)
    }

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
     * Each call builds a new adapter over the given list and replaces the previous one; the list
     * is shared, not copied.
     */
    private fun BindRecycleView(sticker_list: ArrayList<String>)
    {
        // hasFixedSize only reads the flag and does not set it, so this line has no effect on
        // layout.
        rv_sticker_list!!.hasFixedSize()
        rv_sticker_list!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerListAdapter = StickerListAdapter(this, sticker_list)
        rv_sticker_list!!.adapter = stickerListAdapter
    }

    /**
     * Confirmed single taps are used instead of raw touches, so a double tap does not toggle
     * playback twice.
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
     * These fields are static, so they survive recreation of the activity and are shared by every
     * instance.
     */
    companion object
    {
        // Assigned in IdentifyView and dereferenced with !! in setview, so the layout must contain
        // the sticker_View id.
        private var stickerview: StickerView? = null

        private var video_editor_activity: VideoEditorActivity? = null

        private var video_input: String? = null
    }
}
