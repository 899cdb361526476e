/*
 * Lists the playable .mp4 files saved in the app's external files folder in a two-column grid, and
 * opens a tapped one in VideoViewActivity, with optional banner and interstitial ads. Each
 * onResume first decides from stored flags and connectivity whether to load ads or hide the ad
 * area, then runs loadCursordata, which scans the folder on a worker thread and builds the adapter
 * on the main thread. A back press goes through onBackPressed, which may show a loaded
 * interstitial first; each exit route ends in BackScreen, which raises the open-ad flag and
 * finishes. The companion keeps a static reference to the live instance.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.video.photo.EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY
import com.ixdetix.video.photo.EUGeneralHelper.REMOVE_ADS_KEY
import com.ixdetix.video.photo.EUGeneralHelper.ad_mob_banner_ad_id
import com.ixdetix.video.photo.EUGeneralHelper.ad_mob_interstitial_ad_id
import com.ixdetix.video.photo.EUGeneralHelper.is_come_from_start
import com.ixdetix.video.photo.EUGeneralHelper.is_show_interstitial_ad
import com.ixdetix.video.photo.EUGeneralHelper.is_show_open_ad
import com.ixdetix.video.photo.adapter.ItemClickListener
import com.ixdetix.video.photo.adapter.MyWorkAdapter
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
import com.kaopiz.kprogresshud.KProgressHUD
import com.norvonix.multiphoto.video.classes.VideoData

import java.io.File
import java.util.ArrayList

class MyWorkActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still points to the instance
         * being destroyed, so a newer instance keeps its reference.
         */
        var myWorkActivity: Activity? = null
    }

    var pushanim: Animation? = null
    var rel_ad_layout: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null
    /**
     * Null until a load succeeds, after a failed load, and once the ad has been shown;
     * ShowAdMobInterstitialAd treats null as leave without an ad.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    var hud: KProgressHUD? = null

    var vid_dataArrayList = ArrayList<VideoData>()
    var myworkAdapter: MyWorkAdapter? = null
    /**
     * Index into vid_dataArrayList of the last tapped grid item, read by VideoViewScreen.
     */
    var clickPosition = 0
    val rv_video_list by lazy { findViewById<RecyclerView>(R.id.rv_video_list) }
    val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    val txt_empty_text by lazy { findViewById<View>(R.id.txt_empty_text) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_my_work)
        myWorkActivity = this
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push)
        // Built once here, then shown and dismissed by loadCursordata on every resume;
        // setCancellable lets the user dismiss it while the scan is still running.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Getting Videos List...")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        (rv_video_list.hasFixedSize())
        val mLayoutManager: GridLayoutManager
        mLayoutManager = GridLayoutManager(applicationContext, 2)
        rv_video_list.layoutManager = mLayoutManager
        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }

    // Collects the .mp4 files in the app folder that have a readable duration.
    private fun getVideoList() {
        // Empties the list first so a repeated scan does not add the same files twice.
        if (vid_dataArrayList.size > 0) vid_dataArrayList.clear()
        val videoFile =
            File(getExternalFilesDir(Constant.APP_FOLDER_NAME)!!.absolutePath)
        if (!videoFile.exists()) {
            videoFile.mkdirs()
        }
        val files = videoFile.listFiles()
        Log.e("videoListsize:", files.size.toString())
        if (files.size > 0) {
            // The counter advances for every folder entry, not only for videos, so ids can skip
            // numbers: with a.txt then b.mp4, the video gets id 1.
            var i = 0
            for (file in files) {
                val path = file.absolutePath
                Log.e("path_video:", path)
                if (path.endsWith(".mp4")) {
                    var mp: MediaPlayer
                    var duration = 0
                    try {
                        // MediaPlayer.create returns null when it cannot open the file; the
                        // exception that follows is caught, duration stays 0 and the file is left
                        // out at the duration check below.
                        mp =
                            MediaPlayer.create(this@MyWorkActivity, Uri.parse(path))
                        duration = mp.duration
                        mp.release()
                    } catch (e2: Exception) {
                    }
                    val mpVideo = VideoData()
                    mpVideo.videoId = i
                    // The name is the text after the last slash, so a path ending in /clip.mp4
                    // gives clip.mp4.
                    mpVideo.videoName = path.substring(path.lastIndexOf("/") + 1)
                    mpVideo.videoPath = path
                    mpVideo.duration = duration.toLong()
                    if (mpVideo.duration > 0) vid_dataArrayList.add(mpVideo)
                }
                i++
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AdMobConsent()
        // A fresh list replaces the old one before each background scan, and onPostExecute builds
        // a new adapter over it.
        vid_dataArrayList = ArrayList()
        loadCursordata().execute()
    }

    private fun AdMobConsent() {
        // The remove-ads flag, then connectivity, decide whether ads are tried at all; either
        // check failing hides the ad area.
        if (!FastSave.getInstance().getBoolean(REMOVE_ADS_KEY, false)) {
            if (EUGeneralClass.isOnline(this)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    private fun AdsProcess() {
        // Both ad kinds load only for users flagged as Play Store users; everyone else gets the ad
        // area hidden.
        if (FastSave.getInstance().getBoolean(GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else {
            HideViews()
        }
    }

    private fun HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.VISIBLE
        // This runs on every resume, so the previous banner is removed before a new one is added.
        rel_ad_layout!!.removeAllViews()
        val adView = AdView(this)
        adView.adSize = adSize
        adView.adUnitId = ad_mob_banner_ad_id!!
        adView.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(adView)
    }

    private val adSize: AdSize
        private get() {
            // Asks for an anchored adaptive banner sized to the current screen width in dp, which
            // changes with orientation.
            val screenWidthDp = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp)
        }

    private fun LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            // Loading is asynchronous: the callback stores the ad or null, so a back press before
            // it completes finds null and leaves without an ad.
            InterstitialAd.load(this, ad_mob_interstitial_ad_id!!, interstitial_adRequest!!,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // An interstitial is tried only when the screen was reached from start, the user is a Play
        // Store user and ads are not removed; every other combination leaves at once.
        if (is_come_from_start) {
            if (FastSave.getInstance().getBoolean(GOOGLE_PLAY_STORE_USER_KEY, false)) {
                if (!FastSave.getInstance().getBoolean(REMOVE_ADS_KEY, false)) {
                    ShowAdMobInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED, that is in the
            // foreground; otherwise the screen just closes.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd()
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Leaving the screen waits until the ad is dismissed, or fails to show.
                        // BackScreen runs from here, not from the back press.
                        is_show_interstitial_ad = false
                        BackScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        BackScreen()
                    }
                    override fun onAdShowedFullScreenContent() {
                        // Cleared once on screen so the same ad object cannot be shown a second
                        // time.
                        ad_mob_interstitial = null
                    }
                }
        }
        // The callback is attached before show so that dismissal or a failure to show reaches
        // BackScreen and closes the screen.
        ad_mob_interstitial!!.show(this)
        // Both flags stay false while the interstitial is up; BackScreen sets is_show_open_ad back
        // to true when the screen closes.
        is_show_open_ad = false
        is_show_interstitial_ad = false
    }

    private fun BackScreen() {
        is_show_open_ad = true
        finish()
        // The exit transition is applied right after finish so it replaces the default close
        // animation.
        AppConstants.overridePendingTransitionExit(this)
    }

    inner class loadCursordata : AsyncTask<String?, Void?, String>() {
        override fun onPreExecute() {
            hud!!.show()
        }

        override fun onPostExecute(s: String?) {
            // Runs on the main thread after the scan, so the views can be changed here; an empty
            // result shows the empty-text view instead of the grid.
            if (vid_dataArrayList.size > 0) {
                txt_empty_text.visibility = View.GONE
                rv_video_list.visibility = View.VISIBLE
                myworkAdapter =
                    MyWorkAdapter(this@MyWorkActivity, vid_dataArrayList,
                        object : ItemClickListener {
                            override fun ItemClick(pos: Int) {
                                // clickPosition is stored before VideoViewScreen reads it;
                                // Constant.myworkclick is set for whatever screen checks it.
                                if (vid_dataArrayList.size > 0) {
                                    clickPosition = pos
                                    Constant.myworkclick = true
                                    VideoViewScreen()
                                }
                            }
                        })
                rv_video_list.adapter = myworkAdapter
            } else {
                txt_empty_text.visibility = View.VISIBLE
                rv_video_list.visibility = View.GONE
            }
            hud!!.dismiss()
        }

        /**
         * The scan runs off the main thread; the result travels through vid_dataArrayList, so the
         * returned string is unused and null.
         */
        override fun doInBackground(vararg strings: String?): String? {
            getVideoList()
            return null
        }
    }

    fun VideoViewScreen() {
        val sharingIntent = Intent(this, VideoViewActivity::class.java)
        // The selected file's absolute path is passed under the extra key videourl.
        sharingIntent.putExtra("videourl", vid_dataArrayList[clickPosition].videoPath)
        startActivity(sharingIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (myWorkActivity === this) myWorkActivity = null
    }
}
