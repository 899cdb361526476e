/*
 * Checks the album screen against a media store faked by Host. Rows are grouped into one cell per
 * bucket, and tapping a cell opens the video list for that bucket's name. A second test checks
 * that a resumed screen holds a single banner and that back finishes the screen when the
 * interstitial fails to show. Glide is torn down after each test.
 */
package com.ixdetix.video.photo

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumsTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    /** Glide's singleton outlives a test, and thumbnail loads of the next one then hang the JVM. */
    @After
    fun forgetThumbnails() = Glide.tearDown()

    @Test
    fun albumsShowOneCellPerBucketAndOpenItsVideos() {
        val a = Host.video(File(dir, "a.mp4"), 1)
        val b = Host.video(File(dir, "b.mp4"), 1)
        // Four rows: two Camera videos, a Lost row whose file does not exist, and a second Clips
        // row for file a. Only Clips and Camera are expected as cells.
        Host.mediaStore(Host.row(a, "Camera", 1), Host.row(b, "Camera", 2),
            Host.row(File(dir, "gone.mp4"), "Lost", 3), Host.row(a, "Clips", 4))
        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_Album_list)
        until { list.childCount == 2 }
        val cells = (0 until 2).map { list.getChildAt(it) }
        assertEquals(listOf("Clips", "Camera"), cells.map { it.findViewById<TextView>(R.id.tv_albumName).text.toString() })
        // Camera has two rows, a and b, so its count reads "2 videos ", trailing space included.
        assertEquals("2 videos ", cells[1].findViewById<TextView>(R.id.tv_video_count).text.toString())

        tap(list, cells[1])
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, next.component!!.className)
        assertEquals("Camera", next.getStringExtra(Constant.EXTRA_ALBUM_NAME))
    }

    @Test
    fun resumedAlbumsKeepOneBannerAndBackLeavesWhenTheInterstitialFailsToShow() {
        Host.mediaStore()
        val activity = reopenedAsStoreUser(AlbumActivity::class.java)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.ad_layout).childCount)
        // With this interstitial, the show call goes straight to the failed-to-show callback, and
        // back is expected to finish the screen from there.
        activity.ad_mob_interstitial = UnshownInterstitial()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
