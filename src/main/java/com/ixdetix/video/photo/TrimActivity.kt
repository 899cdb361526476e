/*
 * Lets the user pick a time range of a local video and cut it out with ffmpeg, then hands the cut
 * file to the next editing screen. onCreate finds the views, reads the input path and duration,
 * and attaches listeners, in that order, since each step uses what the one before it set up. The
 * thumbs of the range bar set startPosition and endPosition, which the preview player, the time
 * labels and the ffmpeg command all read. A main-looper handler polls the player while it plays
 * and stops playback once it passes endPosition. The ffmpeg result arrives in an inner subscriber
 * that closes the progress dialog and picks the screen to open next.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.Formatter
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.ixdetix.video.photo.VideoTrimmer.OnProgressVideoListener
import com.ixdetix.video.photo.VideoTrimmer.OnRangeSeekBarListener
import com.ixdetix.video.photo.VideoTrimmer.RangeSeekBarView
import com.ixdetix.video.photo.VideoTrimmer.TimeLineView
import com.ixdetix.video.photo.utils.Constant

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class TrimActivity : AppCompatActivity() {

    var trimActivity: Activity? =null
    val TAG: String = "TrimActivity"
    private lateinit var context: Context
    var Inputpath: String? =null
    lateinit var Inputfilepath: File
    var Outputfilepath: String? =null
    /**
     * Duration read from a throwaway MediaPlayer in setObjects; setSeekBarPosition uses it as the
     * widest range to preselect.
     */
    private var maxDurationInMs = 0
    /**
     * End of the selected range in ms; updateVideoProgress pauses the preview once playback
     * reaches it.
     */
    private var endPosition = 0
    private var startPosition = 0
    /**
     * Player duration in ms, null until onVideoPrepared sets it, so every `duration!!` before
     * preparation throws.
     */
    var duration: Int? = null
    private var timeVideo = 0
    /**
     * True when the next play should first seek back to startPosition; set when playback passes
     * the end of the range.
     */
    private var resetSeekBar = true
    /**
     * Progress callbacks that notifyProgressUpdate(true) calls in turn; setListener adds one that
     * feeds updateVideoProgress.
     */
    private var listeners = ArrayList<OnProgressVideoListener>()
    /**
     * Created with the activity and bound to the main looper, so its callbacks touch the views on
     * the UI thread.
     */
    private val messageHandler: MessageHandler = MessageHandler(this)
    lateinit var videoViewContainer: FrameLayout
    lateinit var Trim: RelativeLayout
    lateinit var timelineview: TimeLineView
    lateinit var rangeSeekBarView: RangeSeekBarView
    lateinit var videoView: VideoView
    lateinit var ic_play: ImageView
    lateinit var videoFileSizeTextView: TextView
    lateinit var trimTimeRangeTextView: TextView
    lateinit var playbackTimeTextView: TextView
    lateinit var TRIM_DIRECTORY: File
    lateinit var iv_back:ImageView
    lateinit var pushanim:Animation
    companion object {
        /**
         * Minimum selected length in ms that the trim button accepts; the range must be strictly
         * longer.
         */
        private const val MIN_TIME_FRAME = 1000
        private const val SHOW_PROGRESS = 2
    }

    var ProcessDialog: Dialog? = null
    var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? =null

    /**
     * The window flags and the no-title request come before setContentView, which the platform
     * requires for requestWindowFeature.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_trim)
        trimActivity = this
        setview()
        setObjects()
        setListener()
    }

    private fun setview() {
        context = this
        Trim = findViewById<RelativeLayout>(R.id.btn_trim)
        videoViewContainer = findViewById<FrameLayout>(R.id.videoViewContainer)
        timelineview = findViewById<TimeLineView>(R.id.timelineview)
        rangeSeekBarView = findViewById<RangeSeekBarView>(R.id.rangeSeekBarView)
        videoView = findViewById<VideoView>(R.id.videoView)
        ic_play = findViewById<ImageView>(R.id.ic_play)
        iv_back=findViewById<ImageView>(R.id.iv_back)
        videoFileSizeTextView = findViewById<TextView>(R.id.videoFileSizeTextView)
        trimTimeRangeTextView = findViewById<TextView>(R.id.trimTimeRangeTextView)
        playbackTimeTextView = findViewById<TextView>(R.id.playbackTimeTextView)
    }


    /**
     * With no EXTRA_VIDEO_PATH extra, the screen closes and returns before any file or player
     * work.
     */
    private fun setObjects() {

        pushanim= AnimationUtils.loadAnimation(this, R.anim.button_push)
        val extraIntent: Intent? = intent
        var path: String? = null
        if (extraIntent != null) {
            path = extraIntent.getStringExtra(Constant.EXTRA_VIDEO_PATH)
        }
        Inputpath = path

        if (Inputpath == null) {
            onBackPressed()
            return
        }
        Inputfilepath=File(Inputpath)
        onGotVideoFileSize(Inputfilepath.length())


        setUpMargins()



        // This player only reads the duration and is released straight away; the VideoView below
        // opens its own player.
        val mp = MediaPlayer.create(this, Uri.parse(Inputpath))
        if (mp != null) {
            maxDurationInMs = mp.duration
            mp.release()
        } else {
            Constant.ShowErrorToast(context, "Error While getting duration!")
            onBackPressed()
        }
        videoView.setVideoURI(Uri.parse("file://" + Inputpath))
        
        val videoUri= Uri.parse("file://" + Inputpath)
        timelineview.setVideo(videoUri)
    }

    private fun setListener() {


        iv_back.setOnClickListener { view ->
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
        Trim.setOnClickListener { view ->
            Trim.startAnimation(pushanim)
            Log.e("Video Time :","StartTime:->"+startPosition+"EndTime:->"+endPosition+"Duration Time:->"+(endPosition-startPosition))

            // The length check is end minus start in ms: start 2000 and end 2500 give 500, which
            // shows the toast, while end 3500 gives 1500 and starts the trim.
            if (endPosition-startPosition>MIN_TIME_FRAME){
                showProgressDialog()
            }else{
                Toast.makeText(applicationContext, "Select atleast 1 min duration video for trimming...", Toast.LENGTH_LONG).show()
            }
        }

                // Takes only the current position; max and scale go unused here.
                listeners.add(OnProgressVideoListener { time, max, scale ->
            updateVideoProgress(
                time
            )
        })

        // A single tap that is confirmed as not part of a double tap clears the video background
        // and toggles play and pause.
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                videoView.setBackground(null)
                onClickVideoPlayPause()
                return true
            }
        })

        // Returning false marks the error as not handled, so the player falls back to its default
        // error handling.
        videoView.setOnErrorListener(MediaPlayer.OnErrorListener { mediaPlayer, i, i1 -> false })

        // Returning true consumes every touch, so the video view itself never handles them.
        videoView.setOnTouchListener { view, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
            true
        }

        // Thumb values come in as percentages of the duration; only dragging and letting go act,
        // while create and start are ignored.
        rangeSeekBarView.addOnRangeSeekBarListener(object : OnRangeSeekBarListener {
            override fun onCreate(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {

            }

            override fun onSeek(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
                onSeekThumbs(index, value)
            }

            override fun onSeekStart(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {

            }

            override fun onSeekStop(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
                onStopSeekThumbs()
            }
        })



        videoView.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp -> onVideoPrepared(mp) })

        // On completion the player is parked at the range start, ready for the next play.
        videoView.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp -> onVideoCompleted() })



    }
    fun showProgressDialog(){

        // The dialog is kept in a field so the subscriber callbacks can dismiss it. It
        // cannot be cancelled, so the screen stays blocked while ffmpeg runs.
        ProcessDialog= Dialog(this, R.style.DialogAnimation)
        ProcessDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        ProcessDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ProcessDialog!!.setContentView(R.layout.app_dialog_progress)
        ProcessDialog!!.setCancelable(false)
        ProcessDialog!!.setCanceledOnTouchOutside(false)

        val animationView = ProcessDialog!!.findViewById<View>(R.id.animation_view) as LottieAnimationView
        val progressDialogText=ProcessDialog!!.findViewById<View>(R.id.txt_progress) as TextView

        animationView.setAnimation("trim_video.json")
        progressDialogText.text="Trimming Video...."
        // A hidden dot directory inside the app's external files folder holds the output.
        TRIM_DIRECTORY = File(getExternalFilesDir(Constant.APP_FOLDER_NAME), ".trimvideo")

        if (!TRIM_DIRECTORY.exists()) {
            TRIM_DIRECTORY.mkdirs()
        }

        // -ss takes the start offset but -t takes a length, so the second value is end minus
        // start: start 15000 and end 45000 give a 15 s offset and a 30 s clip.
        val startTimeDefined= Constant.ConvertMilisecondToTime(startPosition)
        val endTimeDefined= Constant.ConvertMilisecondToTime(endPosition-startPosition)

        // Fixed file name, so any earlier output is deleted first and each trim replaces the last
        // one.
        Outputfilepath = TRIM_DIRECTORY.absolutePath+"/trimmed_video.mp4"
        if(File(Outputfilepath).exists()){
            File(Outputfilepath).delete()
        }

        // Stream copy of the selected range: start offset and length of the clip
        val cmd = arrayOfNulls<String>(10)
        cmd[0] = "ffmpeg"
        cmd[1] = "-i"
        cmd[2] = Inputfilepath.path
        cmd[3] = "-ss"
        cmd[4] = startTimeDefined
        cmd[5] = "-t"
        cmd[6] = endTimeDefined
        cmd[7] = "-c"
        cmd[8] = "copy"
        cmd[9] = Outputfilepath

      Log.e("command:",cmd.toString())
        ProcessDialog!!.show()
        myRxFFmpegSubscriber = MyRxFFmpegSubscriber()

         // The command runs through RxFFmpeg; success, cancel and failure come back through
         // MyRxFFmpegSubscriber, which also closes the dialog.
         RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(myRxFFmpegSubscriber)


    }

    /**
     * Insets the frame strip by one thumb width on both sides, so it spans the same width as the
     * thumb track.
     */
    private fun setUpMargins() {
        val marge = rangeSeekBarView.thumbWidth
        var lp: ViewGroup.MarginLayoutParams = timelineview.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(marge, lp.topMargin, marge, lp.bottomMargin)
        timelineview.setLayoutParams(lp)
    }

    /**
     * Pausing also removes pending progress messages; starting clears the play icon and posts the
     * first poll.
     */
    private fun onClickVideoPlayPause() {
        if (videoView!!.isPlaying) {
            messageHandler.removeMessages(SHOW_PROGRESS)
            pauseVideo()
        } else {
            ic_play.setVisibility( View.GONE )
            if (resetSeekBar){
                resetSeekBar = false
                videoView.seekTo(startPosition)
            }

            messageHandler.sendEmptyMessage(SHOW_PROGRESS)
            videoView!!.start()
        }
    }

    /**
     * Fits the video inside the container and keeps its aspect ratio. For example, a 1920x1080
     * video (1.78) in a 1080x1920 container (0.5625) is wider, so it gets width 1080 and height
     * 1080/1.78 = 607.
     */
    private fun onVideoPrepared(mp: MediaPlayer) {
        val videoWidth = mp.videoWidth
        val videoHeight = mp.videoHeight
        val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth = videoViewContainer.width
        val screenHeight = videoViewContainer!!.height
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()
        val lp: ViewGroup.LayoutParams = videoView!!.layoutParams
        if (videoProportion > screenProportion) {
            lp.width = screenWidth
            lp.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            lp.width = (videoProportion * screenHeight.toFloat()).toInt()
            lp.height = screenHeight
        }
        videoView!!.layoutParams = lp
        ic_play!!.visibility = View.VISIBLE
        duration = videoView!!.duration
        setSeekBarPosition()
        onRangeUpdated(startPosition, endPosition)

        onVideoPlaybackReachingTime(0)
    }

    /**
     * Centres a maxDurationInMs-wide range on the middle of the video. With duration 10001 and max
     * 10000, start is 5000-5000 = 0 and end is 5000+5000 = 10000, giving thumbs at 0% and about
     * 99.99%. When the player reports less than max, the whole video is selected.
     */
    private fun setSeekBarPosition() {
        if (duration!! >= maxDurationInMs) {
            // Centre the selection on the middle of the video
            startPosition = duration!! / 2 - maxDurationInMs / 2
            endPosition = duration!! / 2 + maxDurationInMs / 2
            rangeSeekBarView.setThumbValue(0, startPosition * 100f / duration!!)
            rangeSeekBarView.setThumbValue(1, endPosition * 100f / duration!!)
        } else {
            startPosition = 0
            endPosition = duration!!
        }
        setProgressBarPosition(startPosition)
        videoView.seekTo(startPosition)
        timeVideo = duration!!
        rangeSeekBarView.initMaxWidth()
    }

    /**
     * A value is a percentage of the duration: duration 60000 and value 25 give 15000 ms. Only the
     * left thumb moves the preview frame. If duration is still null, the exception is swallowed
     * and the positions stay as they were.
     */
    private fun onSeekThumbs(index: Int, value: Float) {
        try {
            when (index) {
                RangeSeekBarView.ThumbType.LEFT.index -> {
                    startPosition = ((duration!! * value / 100L).toInt())
                    videoView.seekTo(startPosition)
                }
                RangeSeekBarView.ThumbType.RIGHT.index -> {
                    endPosition = ((duration!! * value / 100L).toInt())
                }
            }
        } catch (e: Exception) {

        }
        setProgressBarPosition(startPosition)
        onRangeUpdated(startPosition, endPosition)
        // Kept as the selected length in ms after every drag.
        timeVideo = endPosition - startPosition
    }

    /**
     * Ending a drag always pauses the preview and stops the polling.
     */
    private fun onStopSeekThumbs() {
        messageHandler.removeMessages(SHOW_PROGRESS)
        pauseVideo()
    }

    private fun onVideoCompleted() {
        videoView.seekTo(startPosition)
    }

    /**
     * Reports the current position and its percentage of the duration. A zero duration returns
     * early, so no percentage is computed over it.
     */
    private fun notifyProgressUpdate(all: Boolean? = null) {
        try {
            if (duration!! == 0) return
            val position: Int = videoView.currentPosition
            if (all!!) {
                for (item in listeners) {
                    item.updateProgress(position, duration!!, position * 100f / duration!!)
                }
            } else {
                listeners[1].updateProgress(position, duration!!, position * 100f / duration!!)
            }
        }catch (e:Exception){

        }
    }

    /**
     * Called from each poll. Once time reaches endPosition, playback pauses and resetSeekBar makes
     * the next play start again at startPosition. For example, with end 45000, a poll at 45010
     * pauses.
     */
    private fun updateVideoProgress(time: Int) {
        if (time >= endPosition) {
            messageHandler.removeMessages(SHOW_PROGRESS)
            pauseVideo()
            resetSeekBar = true
            return
        }
        setProgressBarPosition(time)
        onVideoPlaybackReachingTime(time)
    }

    fun pauseVideo() {
        videoView.pause()
        ic_play.setVisibility(View.VISIBLE)
    }

    private fun setProgressBarPosition(position: Int) {
        if (duration!! > 0) {

        }
    }

    /**
     * Both ends go through Constant.ConvertMilisecondToTime and get the short seconds suffix from
     * resources.
     */
    fun onRangeUpdated(startTimeInMs: Int, endTimeInMs: Int) {
        val secondsSuffix = getString(R.string.short_seconds)
        trimTimeRangeTextView.setText(Constant.ConvertMilisecondToTime(startTimeInMs) + " " + secondsSuffix + " - "
                        + Constant.ConvertMilisecondToTime(endTimeInMs) + " " + secondsSuffix)
    }

    fun onVideoPlaybackReachingTime(timeInMs: Int) {
        val secondsSuffix = getString(R.string.short_seconds)
        playbackTimeTextView.setText(Constant.ConvertMilisecondToTime(timeInMs) + " " + secondsSuffix)
    }

    /**
     * Formats the raw byte count into a short, locale-aware size string.
     */
    fun onGotVideoFileSize(videoFileSize: Long) {
        videoFileSizeTextView.setText(Formatter.formatShortFileSize(context, videoFileSize))
    }


    /**
     * Closes the earlier list and album screens when they are still open, then opens the editor
     * with the trimmed file path and finishes this screen.
     */
    private fun EditVideoScreen() {

        VideoListActivity.videoListactivity?.finish()
        AlbumActivity.albumactivity?.finish()
        val intent = Intent(this, VideoEditorActivity::class.java)
        intent.putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, Outputfilepath)
        startActivity(intent)
        finish()
    }

    /**
     * Same handover as EditVideoScreen, but the path goes to AddPhotoActivity.
     */
    private fun AddPhotoScreen() {

        VideoListActivity.videoListactivity?.finish()
        AlbumActivity.albumactivity?.finish()
        val intent = Intent(this, AddPhotoActivity::class.java)
        intent.putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, Outputfilepath)
        startActivity(intent)
        finish()
    }

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a finished
     * screen reachable. Each message reports progress and, while the video plays, posts another
     * one 10 ms later, which makes a polling loop.
     */
    private class MessageHandler(view: TrimActivity) : Handler(Looper.getMainLooper()) {
        private val mView: WeakReference<TrimActivity>

        override fun handleMessage(msg: Message) {
            val view = mView.get()
            if (view == null || view!!.videoView == null) {
                return
            }
            view!!.notifyProgressUpdate(true)
            if (view!!.videoView!!.isPlaying) {
                sendEmptyMessageDelayed(0, 10)
            }
        }

        init {
            mView = WeakReference(view)
        }
    }

    override fun onBackPressed() {
        backScreen()
    }

    /**
     * Sets EUGeneralHelper.is_show_open_ad before finishing and then applies the exit transition.
     */
    private fun backScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }



    /**
     * Runs the post-ffmpeg flow; each outcome dismisses ProcessDialog, so a dialog must be shown
     * before the command starts.
     */
    inner class MyRxFFmpegSubscriber : RxFFmpegSubscriber() {
        private val TAG = "FFMPG_ASync"
        override fun onFinish() {
            Log.e(TAG, "SUCCESS with output : ")
            ProcessDialog!!.dismiss()
            // Reading the video-width metadata checks that the output has a readable video track
            // before it is handed on.
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(this@TrimActivity, Uri.parse(Outputfilepath))

            val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            retriever.release()
            if (videoWidth != null) {
                // Constant.SelectEditVideo decides which screen receives the trimmed file.
                if(Constant.SelectEditVideo){
                    EditVideoScreen()
                }else{
                    AddPhotoScreen()
                }
            } else {
                // With no video width, the screen closes and only an error toast is shown.
                finish()
                Constant.ShowErrorToast(this@TrimActivity, "Can't play trimmed video try Again!!!")
            }
        }

        /**
         * Progress is only logged; the dialog shows a fixed text and animation.
         */
        override fun onProgress(progress: Int, progressTime: Long) {
            Log.d(TAG, "progress : $progress")
        }

        /**
         * On cancel or error the dialog closes but the screen stays open, so the user can change
         * the range and try again.
         */
        override fun onCancel() {
            Log.d(TAG, "process cancel : ")
            ProcessDialog!!.dismiss()
            Constant.ShowErrorToast(this@TrimActivity,"process cancel")
        }

        override fun onError(message: String) {
            Log.d(TAG, "FAILED with output : $message")
            ProcessDialog!!.dismiss()
            Constant.ShowErrorToast(this@TrimActivity,"Error: $message")
        }
    }


}
