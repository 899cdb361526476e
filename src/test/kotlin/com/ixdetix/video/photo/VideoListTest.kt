/*
 * Robolectric tests of the album video list, each filling a fake media store and opening the list
 * for one album name. They check which rows appear, their order and duration text, and that
 * tapping a row opens trimming for its file. They also check the empty state, a single banner
 * after resuming, and how milliseconds are written as times.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoListTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Glide's singleton outlives a test, and thumbnail loads of the next one then hang the JVM. */
    @After
    fun forgetThumbnails() = Glide.tearDown()

    private fun open(album: String) = Robolectric.buildActivity(VideoListActivity::class.java,
        Intent(app, VideoListActivity::class.java).putExtra(Constant.EXTRA_ALBUM_NAME, album)).setup().get()

    /**
     * Reads the duration label of each laid-out row, in child order.
     */
    private fun durations(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fileduration).text.toString() }

    @Test
    fun albumVideosShowNewestFirstWithDurationAndOpenTrim() {
        val a = Host.video(File(app.cacheDir, "a.mp4"), 1)
        val b = Host.video(File(app.cacheDir, "b.mp4"), 2)
        // a also sits in Clips, so only two Camera rows show, and b's row, given 2, lists before
        // a's, given 1.
        Host.mediaStore(Host.row(a, "Camera", 1), Host.row(b, "Camera", 2), Host.row(a, "Clips", 3))
        val activity = open("Camera")
        val list = activity.findViewById<RecyclerView>(R.id.rv_video_list)
        until { list.childCount == 2 }
        assertEquals(listOf("Duration : 00:02", "Duration : 00:01"), durations(list))

        tap(list, list.getChildAt(0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TrimActivity::class.java.name, next.component!!.className)
        assertEquals(b.path, next.getStringExtra(Constant.EXTRA_VIDEO_PATH))
    }

    /** Rows of deleted files are skipped, a path seen twice keeps its newest row, and nothing left shows the empty text. */
    @Test
    fun missingFilesAndRepeatedPathsAreSkipped() {
        val a = Host.video(File(app.cacheDir, "a.mp4"), 1)
        val gone = File(app.cacheDir, "gone.mp4")
        Host.mediaStore(Host.row(a, "Camera", 1), Host.row(gone, "Camera", 2),
            Host.row(a, "Camera", 3) + (MediaStore.Video.Media.DURATION to 65000L), Host.row(gone, "Lost", 4))
        val list = open("Camera").findViewById<RecyclerView>(R.id.rv_video_list)
        until { list.childCount > 0 }
        // The 01:05 comes from the DURATION column of the row given 3, 65000 ms, not from the
        // file's own one-second length.
        assertEquals(listOf("Duration : 01:05"), durations(list))

        val empty = open("Lost")
        until { empty.findViewById<View>(R.id.txt_empty_text).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rv_video_list).visibility)
    }

    @Test
    fun resumedListKeepsOneBanner() {
        Host.mediaStore()
        val activity = reopenedAsStoreUser(VideoListActivity::class.java,
            Intent(app, VideoListActivity::class.java).putExtra(Constant.EXTRA_ALBUM_NAME, "Camera"))
        until { activity.findViewById<View>(R.id.txt_empty_text).visibility == View.VISIBLE }
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.ad_layout).childCount)
    }

    @Test
    fun timesReadAsMinutesUnderAnHourAndWithHoursFromAnHour() {
        // 999 ms gives 00:00, so part seconds are dropped; from 3600000 ms an hour field appears
        // without zero padding, as in 1:00:00 and 10:00:00.
        assertEquals(listOf("00:00", "01:05", "59:59", "1:00:00", "1:02:05", "10:00:00"),
            listOf(999, 65000, 3599999, 3600000, 3725000, 36000000).map { Constant.ConvertMilisecondToTime(it) })
    }
}
