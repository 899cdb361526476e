/*
 * Plays one video file named by the "videourl" extra, with a play/pause button, a seek bar and
 * elapsed and total time labels, and shares the file through the system chooser. The prepared
 * listener fixes duration and the seek bar range. The play button starts playback and posts
 * seekrunnable, which reposts itself every 500 ms while playing; pausing, completion and sharing
 * cancel it. Each onResume resets the controls to a paused state at the start and decides from
 * stored flags and connectivity whether to show a banner and preload an interstitial. Back may
 * show that interstitial first, and every exit ends in backScreen, which also finishes several
 * other screens.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixdetix.video.photo.utils.Constant
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.File

class VideoViewActivity : AppCompatActivity() {
    /**
     * Flipped on each play-button tap and set false on completion and in onResume; the button
     * reads it to choose between pause and start.
     */
    var isPlay = false
    /**
     * Video length in milliseconds, set when the player is prepared and 0 before that; it is both
     * the seek bar maximum and the end point the runnable checks for.
     */
    var duration = 0
    /**
     * Bound to the main looper so seekrunnable runs on the UI thread and may touch views.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * Assigned in init, not at declaration, because the runnable's body refers to seekrunnable to
     * repost and cancel itself.
     */
    var seekrunnable: Runnable

    /**
     * Null until a load succeeds, after a failed load, and again once the ad has been shown, so a
     * non-null value means an unshown ad is ready.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    var banner_adRequest: AdRequest? = null
    var rel_ad_layout: RelativeLayout? = null

    /**
     * Used twice: parsed as a URI for the player and wrapped in a File for the media scan and for
     * sharing.
     */
    var videoPath = ""
    var pushanim: Animation ? = null
    /**
     * Text after the last dot, e.g. "/x/clip.mp4" gives "mp4"; with no dot lastIndexOf returns -1,
     * so substring(0) keeps the whole path.
     */
    var outputformat = ""

    init {
        // Keeps the seek bar and elapsed time in step with playback
        seekrunnable = Runnable {
            if (findViewById<VideoView>(R.id.vvScreen).isPlaying) {
                val currentPosition = findViewById<VideoView>(R.id.vvScreen).currentPosition
                findViewById<SeekBar>(R.id.sbVideo).progress = currentPosition
                findViewById<TextView>(R.id.tvStartVideo)
                    .setText(
                        Constant.ConvertMilisecondToTime(
                            currentPosition
                        )
                    )
                // An exact match with duration resets the controls to zero and ends the loop
                // without reposting.
                if (currentPosition == duration) {
                    findViewById<SeekBar>(R.id.sbVideo).progress = 0
                    findViewById<TextView>(R.id.tvStartVideo).text = "00:00"
                    handler.removeCallbacks(seekrunnable)
                    return@Runnable
                }
                handler.postDelayed(seekrunnable, 500)
            } else {
                // If playback has stopped when the runnable fires, it shows the full length and
                // does not repost, so the loop ends here too.
                findViewById<SeekBar>(R.id.sbVideo).progress = duration
                findViewById<TextView>(R.id.tvStartVideo)
                    .setText(
                        Constant.ConvertMilisecondToTime(
                            duration
                        )
                    )
                handler.removeCallbacks(seekrunnable)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_video_view)
        // Published before setObject so other screens can reach this instance as soon as it has a
        // layout.
        videoViewActivity = this
        setObject()
        setListener()
    }

    private fun setObject() {
        pushanim = AnimationUtils.loadAnimation(
            this,
            R.anim.view_push
        )
        // The !! throws if the extra is missing, so this screen must be started with "videourl"
        // set.
        videoPath = intent.getStringExtra("videourl")!!
        outputformat = videoPath.substring(videoPath.lastIndexOf(".") + 1)
        val file = File(videoPath)
        findViewById<VideoView>(R.id.vvScreen).setVideoURI(Uri.parse(videoPath))
        // Asks the media scanner to index the file so other apps that read media storage can find
        // it.
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)
            )
        )
    }

    private fun setListener() {
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener.
        findViewById<VideoView>(R.id.vvScreen)
            .setOnErrorListener { mediaPlayer, i, i2 ->
                Constant.ShowErrorToast(
                    this@VideoViewActivity,
                    "Can't play video!"
                )
                true
            }
        findViewById<VideoView>(R.id.vvScreen)
            .setOnPreparedListener { mediaPlayer ->
                findViewById<VideoView>(R.id.vvScreen).seekTo(1)
                // For example, a 65000 ms video makes the seek bar range 0 to 65000 and sets the
                // end label from ConvertMilisecondToTime(65000).
                duration = findViewById<VideoView>(R.id.vvScreen).duration
                findViewById<SeekBar>(R.id.sbVideo).max = duration
                findViewById<TextView>(R.id.tvStartVideo).text = "00:00"
                findViewById<TextView>(R.id.tvEndVideo)
                    .setText(
                        Constant.ConvertMilisecondToTime(
                            duration
                        )
                    )
            }
        // At the end the video, seek bar and label return to the start and the loop is cancelled;
        // clearing isPlay makes the next tap start playback.
        findViewById<VideoView>(R.id.vvScreen)
            .setOnCompletionListener { mediaPlayer ->
                findViewById<ImageView>(R.id.btnPlayVideo)
                    .setBackgroundResource(R.drawable.play)
                findViewById<VideoView>(R.id.vvScreen).seekTo(0)
                findViewById<SeekBar>(R.id.sbVideo).progress = 0
                findViewById<TextView>(R.id.tvStartVideo).text = "00:00"
                handler.removeCallbacks(seekrunnable)
                isPlay = false
            }

        findViewById<ImageView>(R.id.btnPlayVideo)
            .setOnClickListener { view ->
                findViewById<VideoView>(R.id.vvScreen).background =
                    null
                findViewById<ImageView>(R.id.btnPlayVideo).startAnimation(
                    pushanim
                )
                if (isPlay) {
                    findViewById<VideoView>(R.id.vvScreen).pause()
                    handler.removeCallbacks(seekrunnable)
                    findViewById<ImageView>(R.id.btnPlayVideo)
                        .setBackgroundResource(R.drawable.play)
                } else {
                    // Playback resumes from the seek bar position, so a drag made while paused
                    // takes effect; progress 12000 starts at 12 s.
                    findViewById<VideoView>(R.id.vvScreen)
                        .seekTo(findViewById<SeekBar>(R.id.sbVideo).progress)
                    findViewById<VideoView>(R.id.vvScreen).start()
                    // The first seek bar update comes 500 ms after start; seekrunnable reposts
                    // itself from then on.
                    handler.postDelayed(seekrunnable, 500)
                    findViewById<VideoView>(R.id.vvScreen).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.btnPlayVideo)
                        .setBackgroundResource(R.drawable.pause)
                }
                // Toggled after either branch, so it always matches the icon just set.
                isPlay = !isPlay
            }
        findViewById<ImageView>(R.id.ic_facebook).setOnClickListener { view ->
            findViewById<ImageView>(R.id.ic_facebook).startAnimation(pushanim)
            shareviaapp("com.facebook.katana")
        }
        findViewById<ImageView>(R.id.ic_insta).setOnClickListener { view ->
            findViewById<ImageView>(R.id.ic_insta).startAnimation(pushanim)
            shareviaapp("com.instagram.android")
        }
        findViewById<ImageView>(R.id.ic_whatsup).setOnClickListener { view ->
            findViewById<ImageView>(R.id.ic_whatsup).startAnimation(pushanim)
            shareviaapp("com.whatsapp")
        }
        // Unlike the three icons above, this one lets the chooser offer every app that accepts the
        // video, with no package set.
        findViewById<ImageView>(R.id.ic_more).setOnClickListener { view ->
            findViewById<ImageView>(R.id.ic_more).startAnimation(pushanim)

            share()
        }
        findViewById<SeekBar>(R.id.sbVideo)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {}
                public override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Only releasing the thumb seeks; onProgressChanged is empty, so the video and the
                // label change once per drag, not on every step.
                public override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val progress = seekBar.progress
                    findViewById<VideoView>(R.id.vvScreen).seekTo(progress)
                    findViewById<TextView>(R.id.tvStartVideo)
                        .text = Constant.ConvertMilisecondToTime(
                        progress
                    )
                }
            })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view ->
            findViewById<ImageView>(R.id.iv_back).startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The ad decision is made again on every resume, so a banner can appear or hide as
        // connectivity or stored flags change.
        AdMobConsent()
        // Returning to this screen always shows the paused state at the start, whatever position
        // was reached before.
        isPlay = false
        findViewById<ImageView>(R.id.btnPlayVideo).setBackgroundResource(R.drawable.play)
        findViewById<ImageView>(R.id.btnPlayVideo).bringToFront()
        findViewById<VideoView>(R.id.vvScreen).seekTo(1)
        findViewById<SeekBar>(R.id.sbVideo).progress = 0
        findViewById<TextView>(R.id.tvStartVideo).text = ("00:00")
    }


    private fun share() {
        // Playback and the update loop stop before the chooser opens; isPlay is left as it was.
        if (findViewById<VideoView>(R.id.vvScreen).isPlaying) {
            findViewById<VideoView>(R.id.vvScreen).pause()
            handler.removeCallbacks(seekrunnable)
        }
        val file = File(videoPath)
        // The authority is the package name plus ".provider"; getUriForFile needs a provider
        // declared with that authority that exposes the file's directory.
        val uriForFile: Uri = FileProvider.getUriForFile(
            this, applicationContext.packageName
                .toString() + ".provider", file
        )
        // Failure to start the chooser is caught here and leaves the screen as it was.
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/mp4"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo")
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            intent.putExtra(Intent.EXTRA_TEXT, "video")
            startActivity(Intent.createChooser(intent, "Where to Share?"))
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Same as share but restricted by setPackage to the given package, with FLAG_ACTIVITY_NEW_TASK
     * added and no subject extra.
     */
    private fun shareviaapp(appname: String) {
        if (findViewById<VideoView>(R.id.vvScreen).isPlaying) {
            findViewById<VideoView>(R.id.vvScreen).pause()
            handler.removeCallbacks(seekrunnable)
        }
        val file = File(videoPath)
        val uriForFile: Uri = FileProvider.getUriForFile(
            this, applicationContext.packageName
                .toString() + ".provider", file
        )
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/mp4"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            intent.putExtra(Intent.EXTRA_TEXT, "video")
            intent.setPackage(appname)
            startActivity(Intent.createChooser(intent, "Where to Share?"))
        } catch (e: Exception) {
            e.toString()
        }
    }

    private fun AdMobConsent() {
        // Ads load only when REMOVE_ADS_KEY is false and the device is online; AdsProcess then
        // also requires GOOGLE_PLAY_STORE_USER_KEY to be true, and every other case hides the ad
        // container.
        if (!FastSave.getInstance()
                .getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)
        ) {
            if (EUGeneralClass.isOnline(this))
                AdsProcess()
            else
                HideViews()
        } else {
            HideViews()
        }
    }

    private fun AdsProcess() {
        if (FastSave.getInstance()
                .getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        ) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else
            HideViews()
    }

    private fun HideViews() {
        // The cast throws if ad_layout in the layout is not a RelativeLayout.
        rel_ad_layout = findViewById<View>(R.id.ad_layout) as RelativeLayout
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById<View>(R.id.ad_layout) as RelativeLayout
        rel_ad_layout!!.visibility = View.VISIBLE
        // Clearing the container first makes each resume's new AdView replace the previous banner
        // rather than add to it.
        rel_ad_layout!!.removeAllViews()
        val ad_view = AdView(this)
        ad_view.setAdSize(getAdSize())
        // The !! throws if the banner unit id has not been set in EUGeneralHelper.
        ad_view.adUnitId = EUGeneralHelper.ad_mob_banner_ad_id!!
        ad_view.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(ad_view)
    }

    private fun getAdSize(): AdSize {
        // Builds an anchored adaptive banner for the current orientation from the screen width in
        // dp, e.g. 360 on a 360 dp wide screen.
        val screenWidthDp = resources.configuration.screenWidthDp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp)
    }

    private fun LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            // Loading is asynchronous; the callbacks store the ad or null later, and each resume
            // starts a new load that replaces the stored ad when it completes.
            InterstitialAd.load(
                this,
                EUGeneralHelper.ad_mob_interstitial_ad_id!!,
                interstitial_adRequest!!,
                object : InterstitialAdLoadCallback() {
                    public override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    }

                    public override fun onAdFailedToLoad(adError: LoadAdError) {
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The interstitial is tried only when Constant.myworkclick is false, the store-user flag
        // is true and ads are not removed; every other combination leaves at once through
        // backScreen.
        if (!Constant.myworkclick) {
            if (FastSave.getInstance()
                    .getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
            ) {
                if (!FastSave.getInstance()
                        .getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)
                ) {
                    ShowAdMobInterstitialAd()
                } else {
                    backScreen()
                }
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED, i.e. in the
            // foreground; otherwise the screen closes without it.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                    Lifecycle.State.STARTED
                )
            ) {
                DisplayInterstitialAd()
            } else {
                backScreen()
            }
        } else
            backScreen();
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                // Closing waits for the ad to be dismissed, so the screens are finished only after
                // the user leaves the ad (or at once if it fails to show).
                override fun onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.")
                    backScreen()
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    Log.e("TAG", "The ad failed to show.")
                    backScreen()
                }

                override fun onAdShowedFullScreenContent() {
                    // Cleared once shown so the same ad is never shown twice; the next one comes
                    // from the load started on a later resume.
                    ad_mob_interstitial = null
                    Log.e("TAG", "The ad was shown.")
                }
            }
        }
        // The callback is attached before show so dismissal or a show failure is caught and leads
        // to backScreen.
        ad_mob_interstitial!!.show(this)
        EUGeneralHelper.is_show_open_ad = false
    }

    /**
     * Each other screen whose static reference is non-null is finished before this one, so none of
     * them stays on the stack under it; the exit transition is applied last.
     */
    private fun backScreen() {
        if (HomeActivity.homeActivity != null) HomeActivity.homeActivity!!.finish()
        if (AlbumActivity.albumactivity != null) AlbumActivity.albumactivity!!.finish()
        if (VideoListActivity.videoListactivity != null) VideoListActivity.videoListactivity!!.finish()
        if (AddPhotoActivity.addPhotoActivity != null) AddPhotoActivity.addPhotoActivity!!.finish()
        if (VideoEditorActivity.video_editor_activity != null) VideoEditorActivity.video_editor_activity!!.finish()
        if (FreeCropActivity.activity_free_crop != null) FreeCropActivity.activity_free_crop!!.finish()
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when it still refers to this instance, so a newer instance that has already
        // replaced it keeps its reference.
        if (videoViewActivity === this) videoViewActivity = null
    }

    companion object {
        /**
         * Set in onCreate so other screens can reach this instance; onDestroy clears it.
         */
        var videoViewActivity: VideoViewActivity? = null
    }
}
