/*
 * Robolectric tests that drive the video editor only through clicks on its views. They check what
 * a user would see: stickers, toasts, panel visibility, the frame image and the activity that
 * saving starts. Each test opens the editor on a fresh two-second clip in the cache folder. Clicks
 * idle the main looper, so posted work has run before any assertion. The static selections held by
 * the adapters and Constant are put back after each test so none leaks into the next.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.adapter.ColorAdapter
import com.ixdetix.video.photo.adapter.FrameListAdapter
import com.ixdetix.video.photo.adapter.StickerListAdapter
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.sticker.TextSticker
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

/**
 * Compares the low three bytes (shifts 0, 8 and 16, so alpha is ignored) and accepts two colours
 * when every channel differs by less than 40, so a colour read back after compression still
 * matches; 0xFF0000 and 0xE01010 differ by 31, 16 and 16 and count as near.
 */
private fun near(a: Int, b: Int) = (0..16 step 8).all { abs((a shr it and 255) - (b shr it and 255)) < 40 }

@RunWith(RobolectricTestRunner::class)
class VideoEditorTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // -1 means no sticker chosen, while frame 0 is the first entry, which
        // firstFrameEntryMeansNoFrame shows to be no frame.
        StickerListAdapter.stickerselectedPosition = -1
        FrameListAdapter.frameselectedPosition = 0
        ColorAdapter.selectedColorSeries = 0
        Constant.sticker_value = 0
        Constant.selected_image_uri = null
        Constant.free_cropped_bitmap = null
        forgetFileProviderRoots()
    }

    private fun editor(): VideoEditorActivity {
        val clip = Host.video(File(app.cacheDir, "clip.mp4"), 2)
        val intent = Intent(app, VideoEditorActivity::class.java).putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, clip.path)
        return Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
    }

    /**
     * performClick runs the listener at once; idling then runs whatever it posted, so the next
     * line sees the finished result.
     */
    private fun VideoEditorActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * item is a child index among the laid-out rows, matching the adapter position only while the
     * list is scrolled to its start.
     */
    private fun VideoEditorActivity.pick(list: Int, item: Int) {
        val view = findViewById<RecyclerView>(list)
        tap(view, view.getChildAt(item))
    }

    private val VideoEditorActivity.stickers get() = findViewById<StickerView>(R.id.sticker_View).stickers

    @Test
    fun stickerFromACategoryIsBurntIntoTheSavedVideo() {
        val activity = editor()
        activity.click(R.id.btn_stickers)
        activity.click(R.id.txt_love)
        activity.pick(R.id.rv_sticker_list, 0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_sticker_list).adapter as StickerListAdapter
        // The middle pixel of the first sticker's asset, without alpha, is the colour expected at
        // the centre of the saved frames.
        val art = BitmapFactory.decodeStream(app.assets.open(list.sticker_list[0]))
        val colour = art.getPixel(art.width / 2, art.height / 2) and 0xFFFFFF
        activity.click(R.id.ic_selected_done)
        assertEquals(1, activity.stickers.size)

        activity.click(R.id.done_layout)
        // Saving ends after the click returns, so the test waits for a recorded activity start
        // before reading it.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, next.component!!.className)
        val clip = File(app.cacheDir, "clip.mp4")
        val out = File(next.getStringExtra("videourl")!!)
        assertEquals(Host.durationOf(clip), Host.durationOf(out), 0.1)
        // The source must not already show that colour at (160, 120) after one second, or the next
        // check could pass with no sticker at all.
        assertFalse(near(Host.pixel(clip, 1.0, 160, 120), colour))
        assertTrue(near(Host.pixel(out, 1.0, 160, 120), colour))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun doneNeedsAChosenStickerAndColourAndFontNeedATextSticker() {
        val activity = editor()
        activity.click(R.id.btn_stickers)
        activity.click(R.id.txt_emogi)
        activity.click(R.id.ic_selected_done)
        assertEquals("Please select any sticker first", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.stickers.isEmpty())

        activity.click(R.id.ic_selected_close)
        activity.click(R.id.btn_text)
        for (tab in listOf(R.id.txt_color_text, R.id.txt_font_text)) {
            // Clearing the toast log makes the check read a toast from this click; otherwise a
            // missing toast would still match the previous tab's text.
            ShadowToast.reset()
            activity.click(tab)
            assertEquals("Add Text Sticker than apply color...", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_txtcolor).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_txttype).visibility)
    }

    @Test
    fun textIsAddedThroughTheDialogThenColouredAndStyled() {
        val activity = editor()
        activity.click(R.id.btn_text)
        activity.click(R.id.txt_add_text)
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rel_btn_yes).performClick()
        assertEquals("Please add text first!", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertTrue(activity.stickers.isEmpty())

        activity.click(R.id.txt_add_text)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edittext_quate).setText("Hello")
        dialog.findViewById<View>(R.id.rel_btn_yes).performClick()
        val sticker = activity.stickers.single() as TextSticker
        assertEquals("Hello", sticker.getText())

        activity.click(R.id.txt_color_text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_txtcolor).visibility)
        // Colour row 4 must give #F44336, as checked after done; font row 0 only has to give a
        // typeface.
        activity.pick(R.id.rv_color_list, 4)
        activity.click(R.id.txt_font_text)
        activity.pick(R.id.rv_font_list, 0)
        activity.click(R.id.ic_selected_done)
        assertEquals(Color.parseColor("#F44336"), sticker.getTextColor())
        assertNotNull(sticker.getTypeface())
        assertEquals("Hello", sticker.getText())
    }

    @Test
    fun firstFrameEntryMeansNoFrame() {
        val activity = editor()
        val frame = activity.findViewById<ImageView>(R.id.iv_frame)
        activity.click(R.id.btn_frames)
        activity.pick(R.id.rv_framelist_list, 1)
        activity.click(R.id.ic_selected_done)
        // Both checks cast to BitmapDrawable, so with no frame the view must still hold one, with
        // a null bitmap, rather than no drawable.
        assertNotNull((frame.drawable as BitmapDrawable).bitmap)
        activity.click(R.id.btn_frames)
        activity.pick(R.id.rv_framelist_list, 0)
        activity.click(R.id.ic_selected_done)
        assertNull((frame.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun cameraPhotoIsCroppedThenFreeCroppedIntoASticker() {
        val activity = editor()
        activity.click(R.id.btn_img)
        activity.click(R.id.btn_camera)
        // The camera intent is only recorded, so the test plays the camera: it writes a green 200
        // by 200 JPEG to the URI the editor put in EXTRA_OUTPUT and returns RESULT_OK with no
        // data, so the photo must be read from that URI.
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        app.contentResolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!
            .use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        cropWhole(activity)
        assertEquals(1, activity.stickers.size)
        val cut = Constant.free_cropped_bitmap!!
        assertTrue(near(cut.getPixel(cut.width / 2, cut.height / 2), Color.GREEN))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = editor()
        activity.click(R.id.iv_back)
        // The negative button must leave the editor open and the positive one must finish it;
        // idling lets a posted finish run before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        activity.click(R.id.iv_back)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
