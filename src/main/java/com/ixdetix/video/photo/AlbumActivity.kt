/*
 * Shows the device's video folders as a two-column grid and opens a folder's video list when one
 * is tapped. onCreate builds the views, then a background task queries the media store, fills
 * AlbumArraylist with one entry per bucket name and, back on the main thread, shows either the
 * grid or the empty text. Each resume checks stored flags and connectivity to decide whether to
 * show a banner and preload an interstitial. A back press shows that interstitial when one is
 * loaded and the app is in the foreground, and backScreen closes the screen after the ad or
 * directly in the other cases.
 */
package com.ixdetix.video.photo

import android.content.ContentResolver
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.video.photo.utils.Constant
import com.ixdetix.video.photo.utils.RecyclerItemClickListener
import com.ixdetix.videopephoto.adapter.AlbumListAdapter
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
import com.norvonix.multiphoto.video.classes.AlbumData

import java.io.File
import java.util.ArrayList
import java.util.HashSet

class AlbumActivity : AppCompatActivity() {
    lateinit var iv_back: ImageView
    lateinit var txt_empty_text: TextView
    var rv_Album_list: RecyclerView? = null
    /**
     * Shared by the loading task, the adapter and the click handler; grid positions index straight
     * into this list, because the adapter is given this same list.
     */
    private val AlbumArraylist = ArrayList<AlbumData>()
    var albumAdapter: AlbumListAdapter? = null
    var pushanim: Animation? = null
    var rel_ad_layout: RelativeLayout? = null
    var ad_mob_interstitial: InterstitialAd? = null
    var banner_adRequest: AdRequest? = null
    var interstitial_adRequest: AdRequest? = null
    var hud: KProgressHUD? = null
    /**
     * Columns read by both queries here, and code reaches them by index: 0 is the bucket id, 1 the
     * bucket name and 2 the file path, so their order matters.
     */
    private val projection = arrayOf(
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.DATA
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slide-in transition for entering this screen, paired with the exit transition that
        // backScreen applies.
        AppConstants.overridePendingTransitionEnter(this@AlbumActivity)
        // Must run before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_album)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.button_push)
        // Static reference to this screen, held until onDestroy clears it.
        albumactivity = this
        // Views must be found before initObjects starts the task whose result changes them and
        // before initListeners attaches handlers to them.
        initViews()
        initObjects()
        initListeners()
    }
    private fun initViews() {
        iv_back = findViewById(R.id.iv_back)
        rv_Album_list = findViewById(R.id.rv_Album_list)
        txt_empty_text = findViewById(R.id.txt_empty_text)
    }

    private fun initObjects() {
        AlbumArraylist.clear()
        hud = KProgressHUD.create(this@AlbumActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        // The HUD is built first because onPreExecute shows it as soon as execute is called.
        FillAlbumTask().execute()
    }

    /**
     * Runs the media scan on a worker thread; onPreExecute and onPostExecute run on the main
     * thread around it, showing and then dismissing the HUD.
     */
    private inner class FillAlbumTask : AsyncTask<Void?, Void?, Boolean?>() {
        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Boolean? {
            getVideoBuckets()
            // False when no album was found, so an empty device shows the empty text.
            return AlbumArraylist.size > 0
        }

        /**
         * isSet is never null, since doInBackground always returns the result of a size
         * comparison.
         */
        override fun onPostExecute(isSet: Boolean?) {
            hud!!.dismiss()
            if (isSet!!) {
                txt_empty_text.setVisibility(View.GONE)
                rv_Album_list!!.setVisibility(View.VISIBLE)
                populateRecyclerView()
            } else {
                txt_empty_text.setVisibility(View.VISIBLE)
                rv_Album_list!!.setVisibility(View.GONE)
            }
        }
    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
        rv_Album_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_Album_list!!,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Passes the tapped album's bucket name, not its id, to VideoListActivity
                        // under Constant.EXTRA_ALBUM_NAME.
                        val intent = Intent(this@AlbumActivity, VideoListActivity::class.java)
                        intent.putExtra(
                            Constant.EXTRA_ALBUM_NAME, AlbumArraylist[position].albumName
                        )
                        startActivity(intent)
                    }

                    // Long presses are ignored.
                    override fun onItemLongClick(view: View, position: Int) {}
                })
        )
    }

    /**
     * Builds a new adapter over the shared list and lays it out in a two-column grid.
     */
    private fun populateRecyclerView() {
        txt_empty_text.setVisibility(View.GONE)
        rv_Album_list!!.setVisibility(View.VISIBLE)
        albumAdapter = AlbumListAdapter(this@AlbumActivity, AlbumArraylist)
        val mLayoutManager: GridLayoutManager = GridLayoutManager(applicationContext, 2)
        rv_Album_list!!.setLayoutManager(mLayoutManager)
        rv_Album_list!!.setItemAnimator(DefaultItemAnimator())
        rv_Album_list!!.setAdapter(albumAdapter)
        albumAdapter!!.notifyDataSetChanged()
    }

    /**
     * Queries all external videos sorted by DATE_ADDED ascending and walks from the last row, so
     * the first kept row for each bucket name is its newest existing video, whose path becomes
     * albumPath. For example, rows (CamA, old.mp4), (CamB, b.mp4), (CamA, new.mp4) give CamA with
     * new.mp4 first, then CamB, and the older CamA row is dropped. Rows with a null name or a path
     * whose file is missing are skipped, and any exception stops the scan, keeping the albums
     * added so far.
     */
    private fun getVideoBuckets() {
        try {
            val cr: ContentResolver = getContentResolver()
            val videocursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED
            )
            val buckets: MutableSet<String> = HashSet<String>()
            if (videocursor != null) videocursor.use {
                // Walk from the newest video back, keeping one album per bucket name
                if (videocursor.moveToLast()) {
                    do {
                        // Stops early if the worker thread was interrupted, keeping the albums
                        // already added; Thread.interrupted also clears the flag.
                        if (Thread.interrupted()) {
                            return
                        }
                        val album_id = videocursor.getInt(videocursor.getColumnIndex(projection[0]))
                        val displayName =
                            videocursor.getString(videocursor.getColumnIndex(projection[1]))
                        val thumb =
                            videocursor.getString(videocursor.getColumnIndex(projection[2]))
                        // Albums are keyed by display name, so two folders with the same name in
                        // different places become one album.
                        if (displayName != null && File(thumb).exists() && !buckets.contains(
                                displayName
                            )
                        ) {
                            val albumData = AlbumData()
                            albumData.albumId = album_id
                            albumData.albumName = displayName
                            albumData.albumPath = thumb
                            // One extra query per album, run on the worker thread during the scan.
                            albumData.album_count = getCount(displayName)
                            buckets.add(displayName)
                            AlbumArraylist.add(albumData)
                        }
                    } while (videocursor.moveToPrevious())
                }
                // use closes the cursor on an exception or an early return as well.
                videocursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error:", e.toString())
        }
    }

    /**
     * Counts videos whose bucket display name equals bucket by running a query with a bound
     * selection argument, adding each row's path to a list and returning the list's size; three
     * matching rows give 3. Any exception, including a null cursor reaching the !! on the loop
     * bound, returns 0.
     */
    fun getCount(bucket: String): Int {
        var paths: MutableList<String>
        return try {
            val cr: ContentResolver = getContentResolver()
            val videocursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", arrayOf(bucket),
                MediaStore.Video.Media.DATE_ADDED
            )
            paths = ArrayList<String>()
            for (i in 0 until videocursor!!.getCount()) {
                videocursor.moveToPosition(i)
                paths.add(videocursor.getString(videocursor.getColumnIndex(projection[2])))
            }
            videocursor.close()
            paths.size
        } catch (e: Exception) {
            e.toString()
            0
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad checks are repeated each time the user returns to this
        // screen.
        AdMobConsent()
    }

    /**
     * Ads proceed only when REMOVE_ADS_KEY is unset and the device is online; otherwise the ad
     * container is hidden. Missing flags read as false.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            if (EUGeneralClass.isOnline(this@AlbumActivity)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    /**
     * A second check: the banner and interstitial load only when GOOGLE_PLAY_STORE_USER_KEY is
     * true.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else {
            HideViews()
        }
    }

    /**
     * Looks the container up each time, since this can run before any banner load has set
     * rel_ad_layout.
     */
    private fun HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.VISIBLE
        // A new AdView is added on every resume, in place of the one an earlier resume added.
        rel_ad_layout!!.removeAllViews()
        val adViewBanner = AdView(this)
        adViewBanner.setAdSize(adSize)
        adViewBanner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id!!)
        adViewBanner.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(adViewBanner)
    }

    /**
     * Anchored adaptive banner size for the current screen width in dp, read from the
     * configuration on each access so it follows the current orientation.
     */
    private val adSize: AdSize
        private get() {
            val screenWidthDp = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp)
        }

    /**
     * Loading is asynchronous: ad_mob_interstitial holds the ad once it loads or null after a
     * failure, and a back press before loading finishes leaves without an ad.
     */
    private fun LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id!!,
                interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        ad_mob_interstitial = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Uses the same two stored flags as the load path but skips the online check, since a
        // missing ad already falls through to backScreen.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                ShowAdMobInterstitialAd()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Requires the whole process to be at least STARTED, so no ad is shown while the app
            // is in the background.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                    .isAtLeast(Lifecycle.State.STARTED)
            ) {
                DisplayInterstitialAd()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Leaves the screen only after the ad is dismissed, or when it fails to show.
                    EUGeneralHelper.is_show_interstitial_ad = false
                    backScreen()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    backScreen()
                }
                override fun onAdShowedFullScreenContent() {
                    // Clears the field once the ad is on screen, so the same ad object is not
                    // shown twice.
                    ad_mob_interstitial = null
                }
            })
        }
        ad_mob_interstitial!!.show(this)
        // Both flags are cleared as soon as the ad is requested to show; backScreen sets
        // is_show_open_ad back to true when the screen closes.
        EUGeneralHelper.is_show_open_ad = false
        EUGeneralHelper.is_show_interstitial_ad = false
    }

    /**
     * Common exit path: sets is_show_open_ad, finishes, then applies the exit transition, which
     * must follow finish to replace the default closing animation.
     */
    private fun backScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference only while it still points to this instance, so destroying
        // an older instance does not wipe a newer one.
        if (albumactivity === this) albumactivity = null
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy.
         */
        var albumactivity: AlbumActivity? = null
    }
}
