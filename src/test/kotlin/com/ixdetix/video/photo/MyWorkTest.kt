/*
 * Writes video files into the app's external folder, opens MyWorkActivity and waits with until()
 * for its RecyclerView to attach the expected number of cells. The tests then read the name and
 * detail text of each cell, tap a cell to play it, delete a video through the confirm dialog, and
 * check that resuming the activity loads the list into a new adapter. After each test, reset()
 * clears the myworkclick flag and tears down Glide, so no state carries over into the next test.
 */
package com.ixdetix.video.photo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyWorkTest {
    /**
     * The activity lists videos from this folder, so files written here become cells.
     */
    private val folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Constant.APP_FOLDER_NAME)!!

    @After
    fun reset() {
        Constant.myworkclick = false
        // Glide keeps a process-wide instance. Tearing it down gives the next test a fresh one.
        Glide.tearDown()
    }

    @Test
    fun myWorkListsTheSavedVideosAndPlaysOne() {
        val a = Host.video(File(folder, "a.mp4"), 2)
        Host.video(File(folder, "b.mp4"), 3)
        // This non-video file must not be listed; only two cells are expected.
        File(folder, "notes.txt").writeText("x")
        a.setLastModified(1709640000000)
        val (activity, list) = open(2)
        // The cells are sorted by file name because the test does not rely on the list's own
        // order.
        val cells = (0 until 2).map { list.getChildAt(it) }.sortedBy { it.findViewById<TextView>(R.id.filename).text.toString() }
        assertEquals(listOf("a.mp4", "b.mp4"), cells.map { it.findViewById<TextView>(R.id.filename).text.toString() })
        // The detail is a date, two spaces, then the duration as mm:ss, so the 2-second clip ends
        // in "00:02".
        assertEquals("05-03-2024  00:02", cells[0].findViewById<TextView>(R.id.filedetail).text.toString())
        // b.mp4 keeps its own write time, so only its duration suffix is checked.
        assertTrue(cells[1].findViewById<TextView>(R.id.filedetail).text.endsWith("  00:03"))

        tap(list, cells[0])
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, next.component!!.className)
        assertEquals(a.path, next.getStringExtra("videourl"))
    }

    @Test
    fun deleteAsksThenRemovesTheFileAndItsCell() {
        val a = Host.video(File(folder, "a.mp4"), 2)
        Host.mediaStore()
        val (_, list) = open(1)
        val delete = list.getChildAt(0).findViewById<View>(R.id.img_delete)
        delete.performClick()
        // Choosing "No" must leave both the file and the adapter item in place.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_no).performClick()
        assertTrue(a.exists())
        assertEquals(1, list.adapter!!.itemCount)

        delete.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rel_btn_yes).performClick()
        // Choosing "Yes" deletes the file, closes the dialog, removes the item and shows a toast.
        assertFalse(a.exists() || dialog.isShowing)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals("Video Deleted Successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resumingKeepsTheShownListAndBackLeavesWhenTheInterstitialFailsToShow() {
        Host.video(File(folder, "a.mp4"), 1)
        installedBy("com.android.vending")
        val controller = Robolectric.buildActivity(MyWorkActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_video_list)
        until { list.childCount == 1 }
        val shown = list.adapter!!
        // Right after the restart the old adapter still holds its one item. The test then waits
        // for a new adapter instance, which shows that the resume reloads the list.
        controller.pause().stop().restart().resume()
        assertEquals(1, shown.itemCount)
        until { list.adapter !== shown }
        assertEquals(1, list.adapter!!.itemCount)
        processInFront()
        activity.ad_mob_interstitial = UnshownInterstitial()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds the activity and blocks until count cells are attached to the list.
     */
    private fun open(count: Int): Pair<MyWorkActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MyWorkActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_video_list)
        until { list.childCount == count }
        return activity to list
    }
}
