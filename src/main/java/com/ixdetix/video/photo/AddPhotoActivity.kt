/*
 * Lets the user lay cropped photos as stickers over a trimmed video and renders them into a new
 * MP4 with FFmpeg. A gallery pick goes through UCrop and then FreeCropActivity, and comes back as
 * a DrawableSticker plus a matching Images entry in the shared selectedImages list, which the
 * bottom sheet's VideoTimeSelectionAdapter is built on. While the video plays, seekrunnable polls
 * the position every 500 ms, moves the seek bar and sets each sticker's alpha by its time window.
 * Saving draws each sticker alone into a PNG, builds an argument list from the native mergeCommand
 * and overlayCommand strings, runs it through RxFFmpegInvoke and opens VideoViewActivity on
 * finish. The photo list, the duration and the current activity live in the companion object, so
 * the sheet and the picker reach them without an instance.
 */
package com.ixdetix.video.photo

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment
import com.ixdetix.video.photo.adapter.VideoTimeSelectionAdapter
import com.ixdetix.video.photo.classes.CustomVideoView
import com.ixdetix.video.photo.classes.Images
import com.ixdetix.video.photo.sticker.DrawableSticker
import com.ixdetix.video.photo.sticker.Sticker
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.utils.BitmapUtil
import com.ixdetix.video.photo.utils.Constant
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.yalantis.ucrop.UCrop

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds the player, the sticker overlay and the save pipeline. Many methods assume that
 * stickerView.stickers and selectedImages hold entries for the same photos in the same order,
 * because onActivityResult adds one of each together.
 */
class AddPhotoActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so seekrunnable's view updates run on the UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    private var save_video = 0
    /**
     * First the layout size of video_loader, copied by the global layout listener, then replaced
     * in SaveVideo by the video's pixel size, which is the size the sticker PNGs are scaled to.
     */
    var video_width = 0
    var video_height = 0
    var vid_width = 0
    var vid_height = 0
    /**
     * Receives the outcome of the FFmpeg run that showProgressDialog starts.
     */
    var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    var ProcessDialog: Dialog? = null

    /**
     * Set in showProgressDialog before the command is built; ffmpegcommand appends it as the last
     * argument and VideoViewScreen passes it on as "videourl".
     */
    var Outputfilepath: String? = null

    /**
     * Parsed as a Uri for playback and duration, but handed as a plain path to
     * MediaPlayer.setDataSource in SaveVideo and to the FFmpeg input list.
     */
    var video_input: String? = null
    lateinit var iv_back: ImageView
    lateinit var rel_done: RelativeLayout
    var addImages: Button? = null
    lateinit var icon_video_play: ImageView
    lateinit var main_layout: RelativeLayout
    lateinit var seek_video: IndicatorSeekBar
    lateinit var layout_surface_view: FrameLayout
    lateinit var video_loader: CustomVideoView
    var stickerView: StickerView? = null
    lateinit var starttime: TextView
    lateinit var endtime: TextView
    var pushanim: Animation? = null
    /**
     * Remembers whether playback was running when a seek drag began, so the release can resume it.
     */
    var seekmovpause = false
    /**
     * Taken from stickerView at save time; its index i pairs with the PNG path at index i in
     * Constant.stickerBitmapArray.
     */
    lateinit var stickerlist: List<Sticker>
    var alertInfodialog: Dialog? = null
    /**
     * Needs an extras bundle holding Constant.EXTRA_TRIM_VIDEO_PATH, since the !! throws when
     * there are no extras. Registering addPhotoActivity here is what lets the companion's
     * AddImageClick start the picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_add_photo)
        addPhotoActivity = this
        val extra = intent.extras
        video_input = extra!!.getString(Constant.EXTRA_TRIM_VIDEO_PATH).toString()
        // One sheet per activity, stored in the companion so the sheet's own arrow button can
        // dismiss or reshow it.
        bottomsheet = DemoBottomSheetFragment()
        setView()
    }


    /**
     * Binds every view before init runs, because init registers listeners on them right away.
     */
    private fun setView() {
        addImages = findViewById(R.id.addImages)
        icon_video_play = findViewById(R.id.icon_video_play)
        main_layout = findViewById(R.id.main_layout)
        video_loader = findViewById(R.id.video_loader)
        stickerView = findViewById(R.id.stickerview)
        starttime = findViewById(R.id.starttime)
        endtime = findViewById(R.id.endtime)
        seek_video = findViewById(R.id.seek_video)
        layout_surface_view = findViewById(R.id.layout_surface_view)
        rel_done = findViewById(R.id.done_layout)
        iv_back = findViewById(R.id.iv_back)
        seek_video.setIndicatorTextFormat("I am \${PROGRESS/1000}")

        pushanim = AnimationUtils.loadAnimation(this, R.anim.button_push)

        // Runs after each layout pass and copies the video view's layout width and height onto the
        // surface frame and the sticker view, so stickers are placed in the same box as the video.
        main_layout.viewTreeObserver.addOnGlobalLayoutListener {
            val viewlayoutparam = video_loader.layoutParams
            video_width = viewlayoutparam.width
            video_height = viewlayoutparam.height

            var layoutParamsSurface = layout_surface_view.layoutParams
            layoutParamsSurface.width = video_width
            layoutParamsSurface.height = video_height
            layout_surface_view.layoutParams = layoutParamsSurface

            var layoutParamsSticker = stickerView!!.layoutParams
            layoutParamsSticker.width = video_width
            layoutParamsSticker.height = video_height
            stickerView!!.layoutParams = layoutParamsSticker
        }

        init()
    }

    /**
     * The duration is read three times: by MediaPlayer.create, which closes the screen on failure;
     * by MediaMetadataRetriever; and again from the VideoView once prepared. The early return
     * skips registering any listener.
     */
    private fun init() {
        //Video View set
        video_loader.setVideoURI(Uri.parse(video_input))

        //Get Video Duration
        val mp = MediaPlayer.create(
            this, Uri.parse(
                video_input
            )
        )
        if (mp != null) {
            maxDurationInMs = mp.duration
            mp.release()
        } else {
            Constant.ShowErrorToast(this, "Error While getting duration!")
            backscreen()
            return
        }

        //Seekbar Listener
        seek_video.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {}
            // Playback is paused and polling stopped during a drag, so seekrunnable does not fight
            // the user's thumb.
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                if (video_loader.isPlaying) {
                    video_loader.pause()
                    icon_video_play.setVisibility(View.VISIBLE)
                    handler.removeCallbacks(seekrunnable)
                    seekmovpause = true
                } else {
                    seekmovpause = false
                }
            }

            // Progress is in milliseconds because onPrepared sets the bar's max to the duration,
            // so a drag to 12000 seeks to 12 s. When playback had been paused by the drag, the
            // toggle starts it again.
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                video_loader.seekTo(seekBar.progress)
                if (seekmovpause) {
                    onClickVideoPlayPause()
                }
            }
        })


        //Sticker View Listener
        stickerView!!.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerTouchedDown(sticker: Sticker) {}
            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) {}
            // Removes the first Images entry whose id equals the sticker's id and refreshes the
            // sheet's list. The return ends the loop right after removeAt, before the shifted
            // indices are used.
            override fun onStickerDeleted(sticker: Sticker) {
                val removeid = sticker.stickerId
                if (selectedImages.size > 0) {
                    for (i in selectedImages.indices) {
                        if (selectedImages.get(i).id == removeid) {
                            selectedImages.removeAt(i)
                            DemoBottomSheetFragment.videotimer_adapter!!.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }

            override fun onStickerDoubleTapped(sticker: Sticker) {}
            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerDragFinished(sticker: Sticker) {}
        })


        //get video duration
        if (video_input != null) {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(this@AddPhotoActivity, Uri.parse(video_input))
            // The metadata value is the length in milliseconds, the unit used by every start_time
            // and end_time.
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                .toInt()
            retriever.release()
        }


        //Video Click Listener
        val detector = GestureDetector(
            applicationContext,
            SimpleGesture()
        )
        // While a sticker is selected, the touch is left unconsumed so it passes on to other
        // handlers. Otherwise the gesture detector gets it, and a confirmed single tap toggles
        // playback.
        video_loader.setOnTouchListener { v, event ->
            return@setOnTouchListener if (stickerView!!.currentSticker != null) {
                stickerView!!.invalidate()
                false
            } else {
                detector.onTouchEvent(event)
                true
            }
        }

        video_loader.setOnCompletionListener { mp ->
            icon_video_play.setVisibility(View.VISIBLE)
        }

        video_loader.setOnErrorListener { mp, what, extra ->
            Constant.ShowErrorToast(this, "Can't play video!")
            true
        }

        // Seeking to 100 ms puts a frame on screen before playback starts. The bar's max is set to
        // the duration in milliseconds, so progress and player positions share one unit.
        video_loader.setOnPreparedListener { mp ->
            video_loader.seekTo(100)
            duration = video_loader.duration
            seek_video.max = duration.toFloat()
            starttime.text = "00:00"
            endtime.text = Constant.ConvertMilisecondToTime(duration)
            vid_height = video_loader.height
            vid_width = video_loader.width
            Log.e(
                "Origginal Height Width:",
                "H:" + vid_height + "W:" + vid_width
            )
        }
        // Rewinds to the start, resets the bar and the time label, and stops the polling loop.
        video_loader.setOnCompletionListener { mp ->
            video_loader.seekTo(0)
            seek_video.setProgress(0f)
            starttime.text = "00:00"
            handler.removeCallbacks(seekrunnable)
        }
        // With no photos yet it opens the gallery directly; otherwise it opens the sheet, where
        // more can be added.
        addImages!!.setOnClickListener { view ->
            addImages!!.startAnimation(pushanim)
            if (selectedImages.size > 0) {
                bottomsheet!!.show(
                    getSupportFragmentManager(),
                    "DemoBottomSheetFragment"
                )
            } else {
                AddImageClick()
            }
        }
        iv_back.setOnClickListener { view ->
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
        rel_done.setOnClickListener { view ->
            rel_done.startAnimation(pushanim)
            SaveVideo()
        }
    }

    /**
     * A single tap is reported only once the detector rules out a double tap.
     */
    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }

    /**
     * On pause every sticker is made fully visible so all can be seen and edited. On play they
     * stay visible until seekrunnable's first pass, 500 ms later, sets each alpha by its time
     * window. Both loops index stickers by the positions in selectedImages.
     */
    private fun onClickVideoPlayPause() {
        video_loader.setBackground(null)
        if (video_loader.isPlaying) {
            icon_video_play.setVisibility(View.VISIBLE)
            handler.removeCallbacks(seekrunnable)
            video_loader.pause()
            for (i in selectedImages.indices) {
                stickerView!!.stickers[i].setAlpha(255)
                stickerView!!.invalidate()
            }
        } else {
            icon_video_play.setVisibility(View.GONE)
            video_loader.seekTo(video_loader.currentPosition)
            video_loader.start()
            handler.postDelayed(seekrunnable, 500)
            for (i in selectedImages.indices) {
                try {
                    stickerView!!.stickers[i].setAlpha(255)
                    stickerView!!.invalidate()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Every 500 ms while playing, it moves the bar and label and shows only the stickers whose
     * window holds the position. Example: a photo with 0–15000 is shown at 12000 and hidden at
     * 16000. It stops rescheduling once the position equals duration exactly, or on a run that
     * finds playback stopped.
     */
    var seekrunnable: Runnable = object : Runnable {
        override fun run() {
            if (video_loader.isPlaying) {
                val getcurrentpos = video_loader.currentPosition
                seek_video.setProgress(getcurrentpos.toFloat())
                starttime.setText(
                    Constant.ConvertMilisecondToTime(
                        getcurrentpos
                    )
                )
                if (selectedImages.size > 0) {
                    for (i in selectedImages.indices) {
                        val imgstrttime = selectedImages.get(i).start_time
                        val imgendtime = selectedImages.get(i).end_time
                        if (getcurrentpos >= imgstrttime && getcurrentpos <= imgendtime) {
                            if (stickerView!!.stickers.size > 0) {
                                stickerView!!.stickers[i].setAlpha(255)
                                stickerView!!.invalidate()
                            }
                        } else {
                            if (stickerView!!.stickers.size > 0) {
                                stickerView!!.stickers[i].setAlpha(0)
                                stickerView!!.invalidate()
                            }
                        }
                    }
                }
                if (getcurrentpos == duration) {
                    seek_video.setProgress(duration.toFloat())
                    starttime.setText("00:00")
                    handler.removeCallbacks(this)
                } else {
                    handler.postDelayed(this, 500)
                }
            } else {
                seek_video.setProgress(duration.toFloat())
                starttime.setText(
                    Constant.ConvertMilisecondToTime(
                        duration
                    )
                )
                handler.removeCallbacks(this)
            }
        }
    }

    /**
     * Handles each step of adding a photo: gallery pick, then UCrop, then FreeCropActivity, whose
     * result becomes a sticker. Any exception in a branch ends up in the outer catch, which shows
     * one toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == Constant.REQUEST_FREECROP) {
                if (resultCode == RESULT_OK) {
                    val freecropped_image_uri: Uri? = Constant.selected_image_uri
                    // The timestamp id is shared by the sticker and its Images entry, and
                    // onStickerDeleted matches the two by it.
                    val dateFormat = SimpleDateFormat("yyMMddhhmmssMs")
                    val date = Date()
                    val newid: String = dateFormat.format(date)
                    val drawable = BitmapDrawable(
                        resources,
                        Constant.free_cropped_bitmap
                    )
                    val sticker: DrawableSticker =
                        DrawableSticker(newid, drawable)
                    stickerView!!.addSticker(sticker, 2)
                    val photoitem = Images()
                    // Photos alternate between the two halves of the video. With a 20000 ms video,
                    // the first gets 0–10000, the second 10000–20000 and the third 0–10000 again.
                    if (selectedImages.size % 2 == 0) {
                        photoitem.id = newid
                        // The path comes from Constant.selected_image_uri, which handleUCropResult
                        // sets before FreeCropActivity starts.
                        photoitem.imagePath = freecropped_image_uri!!.path.toString()
                        photoitem.end_time = duration / 2
                        photoitem.start_time = 0
                    } else {
                        photoitem.id = newid
                        photoitem.imagePath = freecropped_image_uri!!.path.toString()
                        photoitem.end_time = duration
                        photoitem.start_time = duration / 2
                    }
                    selectedImages.add(photoitem)
                    if (DemoBottomSheetFragment.videotimer_adapter != null) {
                        DemoBottomSheetFragment.videotimer_adapter!!.notifyItemInserted(selectedImages.size - 1)
                    }
                    // The sheet is shown only when no DemoBottomSheetFragment is already added
                    // under the tag, so an open sheet is not shown a second time.
                    val framentbttomsheet =
                        getSupportFragmentManager().findFragmentByTag("DemoBottomSheetFragment")
                    if (framentbttomsheet !is DemoBottomSheetFragment) {
                        // The fragment is not present
                        bottomsheet!!.show(
                            getSupportFragmentManager(),
                            "DemoBottomSheetFragment"
                        )
                    }
                }
            } else if (requestCode == Constant.REQUEST_BG_GALLERY_IMAGE) {
                if (resultCode == RESULT_OK) {
                    try {
                        // The crop output goes into cacheDir under the picked file's display name.
                        // The canonical parent check rejects any name that resolves elsewhere; a
                        // display name of ".." points at cacheDir's parent and throws.
                        val imageUri = data!!.data
                        val destinationFile =
                            File(cacheDir, File(queryName(contentResolver, imageUri!!)).name)
                        if (destinationFile.canonicalFile.parentFile != cacheDir.canonicalFile) {
                            throw IOException("Invalid file name")
                        }
                        val uCrop = UCrop.of(imageUri, Uri.fromFile(destinationFile))
                        val options = UCrop.Options()
                        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white))
                        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        options.setStatusBarColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorPrimaryDark
                            )
                        )
                        options.setActiveWidgetColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorPrimary
                            )
                        )
                        options.setFreeStyleCropEnabled(true)
                        // The crop frame starts square, and free-style cropping lets the user
                        // reshape it.
                        uCrop.withAspectRatio(6.0f, 6.0f)
                        // The result is kept within the screen's size in pixels.
                        uCrop.withMaxResultSize(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                        uCrop.withOptions(options)
                        uCrop.start(this)
                    } catch (e: Exception) {
                        Constant.ShowErrorToast(
                            this,
                            "Image could not be loaded!"
                        )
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
        } catch (e: Exception) {
            e.toString()
            Constant.ShowErrorToast(this, "Image could not be loaded!")
        }
    }


    /**
     * Reads DISPLAY_NAME from the first row of the query. A null cursor or a missing column
     * throws, and the caller's catch turns that into a toast.
     */
    private fun queryName(resolver: ContentResolver, uri: Uri): String {
        val returnCursor: Cursor = resolver.query(uri, null, null, null, null)!!
        try {
            val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            val name: String = returnCursor.getString(nameIndex)
            return name
        } finally {
            // The cursor is closed on the normal path and when getString throws.
            returnCursor.close()
        }
    }

    /**
     * A null intent only sets the cancelled result. A null output URI does nothing, so no sticker
     * is added. Exceptions here are caught and dropped.
     */
    private fun handleUCropResult(data: Intent?) {
        try {
            if (data == null) {
                setResultCancelled()
                return
            }
            val resultUri = UCrop.getOutput(data)
            if (resultUri != null) {
                // Read back by the REQUEST_FREECROP branch when FreeCropActivity returns.
                Constant.selected_image_uri = resultUri
                startActivityForResult(
                    Intent(this, FreeCropActivity::class.java),
                    Constant.REQUEST_FREECROP
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sets this activity's result for its caller; it does not close the screen.
     */
    private fun setResultCancelled() {
        val intent = Intent()
        setResult(RESULT_CANCELED, intent)
    }

    /**
     * Shared static state: selectedImages is written by onActivityResult and onStickerDeleted and
     * read by the sheet's adapter, the polling loop and SaveVideo.
     */
    companion object {
        var bottomsheet: DemoBottomSheetFragment? = null
        val TAG = "AddPhotoActivity"
        var selectedImages: ArrayList<Images> = ArrayList()
        var duration = 0
        var maxDurationInMs = 0

        var addPhotoActivity: AddPhotoActivity ?= null

        /**
         * Loads native-lib once, when the companion is first initialized, before the external
         * command methods can be called.
         */
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * Works only while an AddPhotoActivity is registered in addPhotoActivity; the result comes
         * back to that instance's onActivityResult.
         */
        fun AddImageClick() {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            addPhotoActivity!!.startActivityForResult(intent, Constant.REQUEST_BG_GALLERY_IMAGE)
        }
    }

    /**
     * Reads the video's real pixel size, so the sticker images are scaled to the video's
     * resolution and not to the view's. On an IOException the layout size from the global layout
     * listener stays in place.
     */
    private fun SaveVideo() {
        save_video = 1
        // ffmpegcommand reads the photo times through this list, which is the same list object as
        // selectedImages.
        Constant.photostickerlist = selectedImages
        try {
            val mp = MediaPlayer()
            val videoPath = video_input
            if (videoPath != null) {
                mp.setDataSource(videoPath)
                mp.prepare()
                video_width = mp.videoWidth
                video_height = mp.videoHeight
            }
            mp.release()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        showProgressDialog()
    }


    /**
     * Renders the sticker PNGs first, then builds the command and starts FFmpeg with the dialog
     * showing; the dialog cannot be cancelled, so it stays until a subscriber callback dismisses
     * it.
     */
    fun showProgressDialog() {
        ProcessDialog = Dialog(
            this@AddPhotoActivity,
            R.style.DialogAnimation
        )
        ProcessDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        ProcessDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ProcessDialog!!.setContentView(R.layout.app_dialog_progress)
        ProcessDialog!!.setCancelable(false)
        ProcessDialog!!.setCanceledOnTouchOutside(false)
        val animationView = ProcessDialog!!.findViewById<View>(R.id.animation_view) as LottieAnimationView
        val txt_progress = ProcessDialog!!.findViewById<View>(R.id.txt_progress) as TextView
        animationView.setAnimation("hexgon_loader.json")
        txt_progress.text = "Creating Video...."
        ///////////////////////// Create Image of Stickers  //////////////////////////
        val tempDir =
            getExternalFilesDir(Constant.APP_FOLDER_NAME)
        val stickerTempDir = File(tempDir, ".multiImage")
        if (!stickerTempDir.exists()) {
            stickerTempDir.mkdirs()
        }
        stickerlist = stickerView!!.stickers
        icon_video_play.setVisibility(View.GONE)
        // Cleared so this run's paths start again at index 0 and line up with the photo list.
        if (Constant.stickerBitmapArray != null)
            Constant.stickerBitmapArray.clear()
        // For each sticker every other sticker is hidden and the whole view is drawn, so PNG i
        // holds only sticker i at its on-screen place. A 1080x608 view drawn for a 1920x1080 video
        // is scaled up to 1920x1080.
        for (i in stickerlist.indices) {
            for (b in stickerlist.indices) {
                stickerlist[b].setAlpha(0)
            }
            stickerlist[i].setAlpha(255)
            stickerView!!.setLocked(true)
            val image_path =
                stickerTempDir.absolutePath + "/sticker" + i + ".png"
            val stickerbitmap = getBitmapFromView(stickerView!!)
            stickerView!!.setLocked(false)
            val finalbitmap = Constant.scaleBitmap(stickerbitmap, video_width, video_height)
            Constant.saveBitmapNoCompression(finalbitmap, image_path)
            Constant.stickerBitmapArray.add(image_path)
        }
        // Set Output File PATH
        val dir = getExternalFilesDir(Constant.APP_FOLDER_NAME)
        val file = File(dir!!.absolutePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The millisecond timestamp gives each save its own file name.
        Outputfilepath = file.absolutePath + "/MultiPhoto_video_" + System.currentTimeMillis() + ".mp4"
        // Both native strings are split at commas, and ffmpegcommand picks the pieces by index.
        val videoMixoptions = ffmpegcommand(
            mergeCommand().split(","),
            overlayCommand().split(",")
        )
        ProcessDialog!!.show()
        myRxFFmpegSubscriber = MyRxFFmpegSubscriber()
        // Runs the command through RxJava; the result arrives in MyRxFFmpegSubscriber's callbacks.
        RxFFmpegInvoke.getInstance().runCommandRxJava(videoMixoptions).subscribe(myRxFFmpegSubscriber)
    }

    /**
     * The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }


    /**
     * Argument order: "ffmpeg", merge piece 0, the video, merge piece 0 and PNG path for each
     * photo, merge piece 1, the overlay string, merge pieces 2 to 7, then the output path. Each
     * photo adds one overlay segment using labels i and i+1 and its times in seconds. The first
     * segment begins with overlay piece 2 and later ones with piece 0; all but the last end with
     * piece 4, label i+1 and "];", and the last ends with ")'". With no photos the overlay string
     * stays empty.
     */
    private fun ffmpegcommand(
        command: List<String>,
        overlay_command: List<String>
    ): Array<String> {
        val mixCommandList = java.util.ArrayList<String>()
        mixCommandList.add("ffmpeg")
        var overlayimages = ""
        mixCommandList.add(command[0].replace("\"", ""))
        mixCommandList.add(video_input!!)
        for (i in Constant.photostickerlist!!.indices) {
            // Times are turned from milliseconds to whole seconds, so 75000 ms gives 75 and
            // 30500 ms gives 30.
            val starttime: Int = Constant.photostickerlist!!.get(i).start_time / 1000
            val endtime: Int = Constant.photostickerlist!!.get(i).end_time / 1000
            mixCommandList.add(command[0].replace("\"", ""))
            mixCommandList.add(Constant.stickerBitmapArray[i])
            if (i == Constant.photostickerlist!!.size - 1) {
                // A single photo is also the first: its chain starts from the video, as below.
                overlayimages += (overlay_command[if (i == 0) 2 else 0].replace("\"", "") + i
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[2].replace("\"", "") + (i + 1)
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[3].replace("\"", "") + "," + starttime + "," + endtime + ")'")
                break
            }
            if (i == 0) {
                overlayimages += (overlay_command[2].replace("\"", "")
                        + i
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[2].replace("\"", "") + (i + 1)
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[3].replace("\"", "") + "," + starttime + "," + endtime + overlay_command[4].replace(
                    "\"",
                    ""
                ) + (i + 1)
                        + "];")
            } else {
                overlayimages += (overlay_command[0].replace("\"", "") + i
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[2].replace("\"", "") + (i + 1)
                        + overlay_command[1].replace("\"", "")
                        + overlay_command[3].replace("\"", "") + "," + starttime + "," + endtime + overlay_command[4].replace(
                    "\"",
                    ""
                ) + (i + 1)
                        + "];")
            }
        }
        mixCommandList.add(command[1].replace("\"", ""))
        mixCommandList.add(overlayimages)
        mixCommandList.add(command[2].replace("\"", ""))
        mixCommandList.add(command[3].replace("\"", ""))
        mixCommandList.add(command[4].replace("\"", ""))
        mixCommandList.add(command[5].replace("\"", ""))
        mixCommandList.add(command[6].replace("\"", ""))
        mixCommandList.add(command[7].replace("\"", ""))
        mixCommandList.add(Outputfilepath!!)
        // Copies the list into an array and logs each argument in order.
        val complexCommand = arrayOfNulls<String>(mixCommandList.size)
        for (i in 0 until mixCommandList.size) {
            complexCommand[i] = mixCommandList[i]
            Log.e(TAG, java.lang.String.valueOf(complexCommand[i]))
        }
        return complexCommand as Array<String>
    }

    /**
     * Every outcome except progress dismisses the dialog; only onFinish leaves the screen, by
     * opening the finished video.
     */
    inner class MyRxFFmpegSubscriber : RxFFmpegSubscriber() {
        private val TAG = "FFMPG_ASync"

        override fun onError(message: String) {
            Log.d(TAG, "FAILED with output : $message")
            ProcessDialog!!.dismiss()
            Constant.ShowErrorToast(this@AddPhotoActivity, "Error: $message")
        }

        override fun onFinish() {
            Log.e(TAG, "SUCCESS with output : ")
            ProcessDialog!!.dismiss()
            VideoViewScreen()
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            Log.d(TAG, "progress : $progress")
        }

        override fun onCancel() {
            Log.d(TAG, "process cancel : ")
            ProcessDialog!!.dismiss()
            Constant.ShowErrorToast(this@AddPhotoActivity, "process cancel")
        }
    }

    /**
     * Measures the view's natural height, starts it at 1 px and grows it over 500 ms; with a
     * target of 400, the view is 200 tall halfway. At the end the height becomes WRAP_CONTENT.
     */
    fun expand(v: View) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val targtetHeight = v.measuredHeight

        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targtetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = 500
        v.startAnimation(a)
    }

    /**
     * Shrinks from the last measured height to nothing over 500 ms, then hides the view with GONE.
     */
    fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = 500
        v.startAnimation(a)
    }

    /**
     * Opens the rendered file and closes this screen, so going back from the viewer does not
     * return here.
     */
    private fun VideoViewScreen() {
        Constant.myworkclick = false
        val intent = Intent(
            this@AddPhotoActivity,
            VideoViewActivity::class.java
        )
        intent.putExtra("videourl", Outputfilepath!!)
        startActivity(intent)
        this@AddPhotoActivity.finish()
    }

    /**
     * Both come from native-lib, loaded in the companion's init block.
     */
    external fun mergeCommand(): String
    external fun overlayCommand(): String

    /**
     * Pausing and clearing seekrunnable keep the polling loop from running while the screen is in
     * the background.
     */
    override fun onPause() {
        super.onPause()
        if (video_loader.isPlaying) {
            video_loader.pause()
            handler.removeCallbacks(seekrunnable)
        }
        icon_video_play.setVisibility(View.VISIBLE)
        super.onPause()
    }

    /**
     * The static reference is cleared only if it still points to this instance, so a newer
     * instance's registration is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (addPhotoActivity === this) addPhotoActivity = null
    }


    /**
     * Back always asks first; only the dialog's yes button closes the screen.
     */
    override fun onBackPressed() {
        alertInfoDialog()
    }


    private fun alertInfoDialog() {
        alertInfodialog = Dialog(
            this, R.style.DialogAnimation
        )
        alertInfodialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertInfodialog!!.setContentView(R.layout.dialog_alertinfo)
        val text_header: TextView = alertInfodialog!!.findViewById<View>(R.id.dialog_txt_header) as TextView
        val text_message: TextView = alertInfodialog!!.findViewById<View>(R.id.dialog_txt_message) as TextView
        val btn_yes =
            alertInfodialog!!.findViewById<View>(R.id.rel_btn_yes) as RelativeLayout
        val btn_no =
            alertInfodialog!!.findViewById<View>(R.id.rel_btn_no) as RelativeLayout
        btn_yes.setOnClickListener { v ->
            alertInfodialog!!.dismiss()
            backscreen()
        }
        btn_no.setOnClickListener { v -> alertInfodialog!!.dismiss() }
        alertInfodialog!!.show()
    }

    /**
     * Sets EUGeneralHelper.is_show_open_ad before finishing with the exit transition.
     */
    private fun backscreen() {
        EUGeneralHelper.is_show_open_ad = true
        this@AddPhotoActivity.finish()
        AppConstants.overridePendingTransitionExit(this)
    }

    /**
     * A nested class with no reference to the activity, so it reaches shared state through the
     * outer companion. Its own companion exposes the adapter, which the activity notifies when
     * photos are added or removed.
     */
    class DemoBottomSheetFragment : SuperBottomSheetFragment() {
        lateinit var rv_photolist: RecyclerView

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            super.onCreateView(inflater, container, savedInstanceState)
            val mContext: Context? = getContext()
            val rootView: View =
                inflater.inflate(R.layout.content_slide_up_view, container, false)
            img_arrow = rootView.findViewById<ImageView>(R.id.img_arrow)
            img_add = rootView.findViewById<ImageView>(R.id.img_add)
            rv_photolist = rootView.findViewById(R.id.rv_img_list)
            // A new adapter is built on every onCreateView, over the live selectedImages list and
            // the current duration.
            videotimer_adapter =
                VideoTimeSelectionAdapter(mContext!!, selectedImages, duration)
            rv_photolist.setHasFixedSize(true);
            rv_photolist.setItemAnimator(DefaultItemAnimator())
            val layoutManager: LinearLayoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            rv_photolist.setLayoutManager(layoutManager)
            rv_photolist.adapter = videotimer_adapter
            // Stops the sheet from taking over the list's drags, so the list scrolls inside the
            // sheet; returning false leaves the event unconsumed.
            rv_photolist.setOnTouchListener { v, event ->
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                false;
            }
            // Dismisses the sheet's dialog when the sheet is added under its tag; otherwise shows
            // it again.
            img_arrow!!.setOnClickListener { view: View? ->
                var framentbttomsheet =
                    isFragmentPresent("DemoBottomSheetFragment")
                if (framentbttomsheet) {
                    bottomsheet!!.getDialog()!!.dismiss()
                } else {
                    // The fragment is not present
                    bottomsheet!!.show(
                        getParentFragmentManager(),
                        "DemoBottomSheetFragment"
                    )
                }
            }
            img_add!!.setOnClickListener { view: View? -> AddImageClick() }
            return rootView
        }

        override fun getCornerRadius(): Float {
            return resources.getDimension(R.dimen._16sdp)
        }

        /**
         * True only when the parent manager holds a DemoBottomSheetFragment under the tag.
         */
        fun isFragmentPresent(tag: String): Boolean {
            return getParentFragmentManager().findFragmentByTag(tag) is DemoBottomSheetFragment
        }

        override fun getStatusBarColor(): Int {
            return Color.RED
        }

        companion object {
            var img_add: ImageView? = null
            var videotimer_adapter: VideoTimeSelectionAdapter? = null
            var img_arrow: ImageView? = null
        }
    }
}
