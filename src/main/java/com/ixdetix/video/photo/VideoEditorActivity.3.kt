package com.ixdetix.video.photo

import android.app.Dialog
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.FrameListener
import com.ixdetix.video.photo.sticker.BitmapStickerIcon
import com.ixdetix.video.photo.sticker.DeleteIconEvent
import com.ixdetix.video.photo.sticker.FlipHorizontallyEvent
import com.ixdetix.video.photo.sticker.Sticker
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.sticker.ZoomIconEvent
import com.ixdetix.video.photo.utils.BitmapUtil
import com.ixdetix.video.photo.utils.Constant
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File
import java.io.IOException

class VideoEditorActivity : AppCompatActivity() {

    //-----------------------------------------region variables------------------------------------

    public var video_width = 0
    public var video_height = 0
    private var localDialog: Dialog? = null
    private var frame_list: ArrayList<String>? = ArrayList()

    // App Dir Folder
    private var APP_DIRECTORY: File? = null

    companion object {
        init {
            // Loads the native library that provides singlephotooverlayCommand()
            System.loadLibrary("native-lib")
        }

        /**
         * Companion fields are shared by every instance of this activity and outlive any single
         * one.
         */
        var video_input:String? = ""
        var Outputfilepath:String? = ""

        // Sticker Variables
        var stickerview: StickerView? = null
        var bitmapSticker: Bitmap? = null

        val TAG: String = ""

        var textStickerEdit: TextSticker? = null
        var bitmapBorder: Bitmap? = null

    }
    //-----------------------------------------region variables------------------------------------

    fun showProgressDialog() {
        localDialog = Dialog(this@VideoEditorActivity, R.style.DialogAnimation)

        localDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before setContentView is called.
        localDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        localDialog!!.setContentView(R.layout.app_dialog_progress)
        // The dialog cannot be dismissed by the user while the video is being created.
        localDialog!!.setCancelable(false)
        localDialog!!.setCanceledOnTouchOutside(false)
        var loadingAnimation = localDialog!!.findViewById(R.id.animation_view) as LottieAnimationView
        var loadingText = localDialog!!.findViewById(R.id.txt_progress) as TextView

        loadingAnimation.setAnimation("hexgon_loader.json")
        loadingText.text = "Creating Video...."

        // A new timestamped name per run, so earlier exports are not overwritten. APP_DIRECTORY
        // must be set before this runs.
        Outputfilepath =
            APP_DIRECTORY!!.getAbsolutePath() + "/VideoPePhoto_" + System.currentTimeMillis() + ".mp4"

        // The native command must yield at least nine comma-separated parts, because ffmpegcommand
        // reads indices 0 through 8.
        var filtercommand: String = singlephotooverlayCommand()

        // The native command is split on commas, so no single argument may itself contain a comma.
        var filterlist : List<String> = filtercommand.split(",")
        // Build the argument array and write the overlay image before the dialog is shown and
        // FFmpeg starts.
        var ngond = ffmpegcommand(filterlist)

        localDialog!!.show()
        // The subscriber is kept in a field so the running FFmpeg job stays referenced from this
        // activity.
        myRxFFmpegSubscriber =  MyRxFFmpegSubscriber()
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(ngond)
            .subscribe(myRxFFmpegSubscriber)
    }

    /**
     * Builds an argv-style FFmpeg command: "ffmpeg", the input flag, the video, the input flag
     * again, the overlay PNG, parts 1 to 8, and then the output path. The order matters because
     * FFmpeg numbers its inputs by position, so the video is input 0 and the overlay is input 1.
     */
    fun ffmpegcommand(commandarray: List<String>): Array<String> {

        var lst: MutableList<String> = ArrayList()

        // With no frame chosen, only the sticker bitmap is rendered. Otherwise the scaled frame is
        // combined with the sticker into one image, so FFmpeg needs only a single overlay input.
        val mBitmap = when (bitmapBorder == null) {
            true -> bitmapSticker
            else -> {
                BitmapUtil.overlay(bitmapSticker!!, bitmapBorder!!)
            }
        }
        val overlayPath = getExternalFilesDir(Constant.APP_FOLDER_NAME)!!.absolutePath +
                "/image.png"
        val overlay = File(overlayPath)
        // Removes the image left by an earlier export before the new one is written to the same
        // path.
        if (overlay.exists()) {
            File(overlayPath).delete()
        }
        BitmapUtil.saveBitmapNoCompression(
            this,
            mBitmap,
            overlayPath
        )

        //-----------------------------------
        lst.add("ffmpeg")
        // Quotes are stripped because each argument is passed as its own array element, and no
        // shell removes them.
        lst.add(commandarray.get(0).replace("\"",""))
        lst.add(video_input!!)
        // Part 0 is used a second time as the flag for the overlay input.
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
        // The output path must come last, as FFmpeg treats the final argument as the output.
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
        // Only the delete, zoom and flip icons are installed on the sticker view.
        stickerview!!.setIcons(listOf(deleteIcon, zoomIcon, flipIcon))

        stickerview!!.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
                // A newly added text sticker becomes the one being edited, and its text is cached.
                if (sticker is TextSticker) {
                    textStickerEdit = sticker as TextSticker
                    setText_sticker(textStickerEdit!!.getText().toString())
                }
            }

            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    // Marks that a text sticker, rather than an image sticker, is the current
                    // target.
                    Constant.sticker_value = 1
                    textStickerEdit = sticker as TextSticker
                    setText_sticker(textStickerEdit!!.getText().toString())
                    setSelectedtools("Text")
                    getIc_selected_icon()!!.setImageResource(R.drawable.text)
                    getTxt_selected_tools()!!.setText(getSelectedtools())

                    slideUp(getText_tool_layout()!!)
                    slideUp(getSelected_tool_layout()!!)

                    slideDown(getMain_tools()!!)

                    slideDown(getRltv_addimage()!!)
                    slideDown(getRltv_framelist_text()!!)

                    slideDown(getRltv_stickertype()!!)

                    slideDown(getRl_txtcolor()!!)
                    slideUp(getRl_txttype()!!)
                    slideDown(getRl_txtshadow()!!)
                    EditTextDialog(getText_sticker())

                    // If the sticker already has text, the font tab is opened and highlighted
                    // instead of the add-text tab.
                    if (getText_sticker() != "") {
                        setSelectedTextTools("styletext")
                        getTxt_add_text()!!.setBackground(null)
                        getTxt_color_text()!!.setBackground(null)


                        val myDrawable = ContextCompat.getDrawable(this@VideoEditorActivity,R.drawable.blue_rect_card)
                        getTxt_font_text()!!.setBackground(myDrawable!!)

                        getTxt_shadow_text()!!.setBackground(null)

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

    private var frameListAdapter: FrameListAdapter? = null
    private var rv_framelist_list: RecyclerView? = null

    private fun setFrameLayout() {
        rv_framelist_list = findViewById(R.id.rv_framelist_list);
        rv_framelist_list!!.hasFixedSize()
        rv_framelist_list!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        try {
            // Each asset name is prefixed with "Frame/" so that every entry is a full asset path.
            var array: Array<out String>? = assets.list("Frame");
            if (frame_list != null) {
                frame_list!!.clear()
                var i = 0;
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
                // Position 0 means "no frame" and clears the border.
                if (frame == 0) {
                    setFrame(null)
                } else {
                    try {
                        setFrame(getBitmapFromAssets(getFrame_list()!![frame]));
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            }
        })
        rv_framelist_list!!.setAdapter(frameListAdapter)
    }

    private var iv_frame: ImageView? = null

    /**
     * Passing null clears both the preview and the border used for export. Otherwise the frame is
     * scaled to the video's pixel size, so it covers the video exactly in the FFmpeg overlay.
     */
    private fun setFrame(mBitmap:Bitmap?){
        if(mBitmap == null){
            iv_frame!!.setImageBitmap(null)
            bitmapBorder = null
            return
        }
        try {
            // The video is prepared only to read its dimensions. If preparation fails, video_width
            // and video_height keep their earlier values, which start at 0.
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
        // The preview shows the unscaled frame, while the export uses the copy scaled to the video
        // size.
        bitmapBorder = BitmapUtil.scaleBitmap(mBitmap, video_width, video_height)
    }



    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null



    //-----------------------------------------------------------------
    //UI components
    private var txt_selected_tools: TextView? = null
    private var main_tools: LinearLayout? = null
    private var rltv_framelist_text: RelativeLayout? = null
    private var rltv_addimage: RelativeLayout? = null
    private var selected_tool_layout: RelativeLayout? = null
    private var ic_selected_icon: ImageView? = null
    private var rltv_stickertype: RelativeLayout? = null

    private var text_tool_layout: RelativeLayout? = null
    private var rl_txtcolor: RelativeLayout? = null
    private var rl_txttype: RelativeLayout? = null
    private var rl_txtshadow: RelativeLayout? = null
    private var txt_add_text: TextView? = null
    private var txt_color_text: TextView? = null
    private var txt_font_text: TextView? = null
    private var txt_shadow_text: TextView? = null


}
