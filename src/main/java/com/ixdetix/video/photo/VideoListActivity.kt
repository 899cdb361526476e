/*
 * Shows the videos of one media album, named by an intent extra, as a two-column grid and opens
 * the trim screen for the tapped video. onCreate builds the views, then initObjects starts
 * GetVideoTask: it queries MediaStore on a background thread, fills VideoArraylist newest first,
 * and its onPostExecute hands the list to populateRecyclerView. A tap reads the same list by
 * position to pick the path passed to TrimActivity. Each onResume re-checks stored flags and
 * connectivity to either hide the ad area or load a fresh adaptive banner into it.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.utils.Constant
import com.ixdetix.video.photo.utils.RecyclerItemClickListener
import com.ixdetix.videopephoto.adapter.VideoListAdapter
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.kaopiz.kprogresshud.KProgressHUD
import com.norvonix.multiphoto.video.classes.VideoData
import java.io.File

class VideoListActivity : AppCompatActivity() {

    var iv_back: ImageView? = null
    var vid_data: VideoData? = null
    var rv_video_list: RecyclerView? = null
    var txt_empty_text: TextView? = null
    var SelectedAlbum: String? = null
    var pushanim: Animation? = null
    var videolistadapter: VideoListAdapter? = null
    /**
     * Filled on the GetVideoTask worker thread and read on the main thread only after
     * onPostExecute; item clicks index into it, so its order must match the adapter's.
     */
    var VideoArraylist: ArrayList<VideoData> = ArrayList<VideoData>()
    var hud: KProgressHUD? = null

    //Admob-----------------------------------------------------------------------------
    var banner_adRequest: AdRequest? = null
    var rel_ad_layout: RelativeLayout? = null
    /**
     * Columns are read by name taken from this array, so its order decides which column feeds each
     * VideoData field in getVideos.
     */
    private val projection2 = arrayOf(
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DURATION
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_video_list)
        // A static reference to this activity is kept in the companion object; it is set here and
        // cleared in onDestroy.
        videoListactivity = this
        initViews()
        // Runs after initViews because the task it starts shows the views in onPostExecute, and
        // before initListeners so the list exists when taps arrive.
        initObjects()
        initListeners()
    }

    private fun initViews() {
        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push)
        iv_back = findViewById<View>(R.id.iv_back) as ImageView
        rv_video_list = findViewById<View>(R.id.rv_video_list) as RecyclerView
        txt_empty_text = findViewById<View>(R.id.txt_empty_text) as TextView
    }

    private fun initListeners() {
        iv_back!!.setOnClickListener(View.OnClickListener {
            iv_back!!.startAnimation(pushanim)
            onBackPressed()
        })
        rv_video_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_video_list!!,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Guards taps that arrive before the background load has added any rows.
                        if (VideoArraylist.size > 0) {
                            vid_data = VideoArraylist[position]
                            trimScreen()
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                })
        )

    }


    private fun initObjects() {
        VideoArraylist = ArrayList<VideoData>()
        val intent: Intent? = getIntent()
        SelectedAlbum = intent?.getStringExtra(Constant.EXTRA_ALBUM_NAME)
        // Built before GetVideoTask starts, since onPreExecute shows it at once.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        GetVideoTask().execute()
    }

    private fun populateRecyclerView() {
        // Decides visibility from the loaded list, overriding what onPostExecute set just before;
        // for example 5 videos fill 3 grid rows of 2, while 0 videos show only the empty text.
        if (VideoArraylist.size == 0) {
            txt_empty_text!!.visibility = View.VISIBLE
            rv_video_list!!.visibility = View.GONE
        } else {
            txt_empty_text!!.visibility = View.GONE
            rv_video_list!!.visibility = View.VISIBLE
            videolistadapter = VideoListAdapter(this, VideoArraylist)
            val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
            rv_video_list!!.layoutManager = mLayoutManager
            rv_video_list!!.itemAnimator = DefaultItemAnimator()
            rv_video_list!!.adapter = videolistadapter
            videolistadapter!!.notifyDataSetChanged()
        }
    }

    fun getVideos(bucket: String) {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        var cur: Cursor? = null
        var set: MutableSet<String> = HashSet()
        // Keeps only rows whose BUCKET_DISPLAY_NAME equals the album name, sorted by DATE_ADDED
        // ascending, so the last row is the newest.
        cur = getContentResolver().query(
            uri,
            projection2,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME.toString() + " =?",
            arrayOf(bucket),
            MediaStore.Video.Media.DATE_ADDED
        )
        if (cur != null) {
            // Walk backwards so the newest videos come first; skip missing files and duplicate paths
            if (cur.moveToLast()) {
                do {
                    // Thread.interrupted also clears the interrupt flag; the loop stops early and
                    // keeps whatever rows were already added.
                    if (Thread.interrupted()) {
                        return
                    }
                    val vid_id = cur.getInt(cur.getColumnIndex(projection2[0]))
                    val vid_name = cur.getString(cur.getColumnIndex(projection2[1]))
                    val vid_url = cur.getString(cur.getColumnIndex(projection2[2]))
                    val duration = cur.getLong(cur.getColumnIndex(projection2[3]))
                    // Example: rows A, B, C with C newest and B's path equal to C's give the list
                    // C, A; the set is local, so duplicates are removed only within one call.
                    if (File(vid_url).exists() && !set.contains(vid_url)) {
                        set.add(vid_url)
                        val data = VideoData()
                        data.videoId = vid_id
                        data.videoName = vid_name
                        data.videoPath = vid_url
                        data.duration = duration
                        VideoArraylist.add(data)
                    }
                } while (cur.moveToPrevious())
            }
            cur.close()
        }
    }

    private inner class GetVideoTask : AsyncTask<Void?, Void?, Boolean>() {
        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): Boolean {
            // Requires the album extra; if it was absent the non-null assertion throws on the
            // worker thread.
            getVideos(SelectedAlbum!!)
            return true
        }

        override fun onPostExecute(result: Boolean) {
            hud!!.dismiss()
            // doInBackground returns true in every case, so the outcome shown depends on the list
            // size checked in populateRecyclerView.
            if (result) {
                txt_empty_text!!.setVisibility(View.GONE)
                rv_video_list!!.setVisibility(View.VISIBLE)
                populateRecyclerView()
            } else {
                txt_empty_text!!.setVisibility(View.VISIBLE)
                rv_video_list!!.setVisibility(View.GONE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so turning on the remove-ads flag or losing the network hides the
        // banner the next time the screen comes back.
        AdMobConsent()
    }

    //AdMob-----------------------------------------------------------------------------
    private fun AdMobConsent() {
        // Ads load only when the remove-ads flag is false and the device is online; both flags
        // read from FastSave default to false when never stored.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) HideViews() else if (EUGeneralClass.isOnline(this)) AdsProcess() else HideViews()
    }

    private fun AdsProcess() {
        // Even when online, a banner is requested only if the Play Store user flag was stored as
        // true; otherwise the area stays hidden.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerAd()
        } else {
            HideViews()
        }
    }

    private fun HideViews() {
        // The layout is looked up on each call instead of being cached in initViews.
        rel_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        // Each call replaces the AdView that an earlier resume added to ad_layout.
        rel_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        rel_ad_layout!!.removeAllViews()
        rel_ad_layout!!.visibility = View.VISIBLE
        val adView = AdView(this)
        adView.setAdSize(adSize)
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id!!)
        adView.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(adView)
    }

    private val adSize: AdSize
        private get() {
            // Anchored adaptive banners take the width in dp; for a 360 dp wide screen the SDK
            // returns a 360 dp banner with a height it picks for the current orientation.
            val screenWidthDp = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                screenWidthDp
            )
        }

    override fun onBackPressed() {
        backScreen()
    }

    private fun backScreen() {
        // The flag is set before finishing, so whatever reads it sees the value when the previous
        // screen returns.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // The exit transition is set right after finish so it applies to this closing.
        AppConstants.overridePendingTransitionExit(this)
    }

    private fun trimScreen() {
        val intent: Intent = Intent(this, TrimActivity::class.java)
        // Only the file path is passed on; the receiving screen works from that path alone.
        intent.putExtra(Constant.EXTRA_VIDEO_PATH, vid_data!!.videoPath)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older instance being destroyed late from clearing the
        // reference that a newer instance has set.
        if (videoListactivity === this) videoListactivity = null
    }

    companion object {
        var videoListactivity: VideoListActivity? = null
    }
}
