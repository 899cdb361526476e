/*
 * Drives the add-photo screen under Robolectric with clips that Host builds with ffmpeg. Photos
 * are picked, cropped whole and added, and their time ranges are read from or dragged on the
 * bottom sheet's rows. The exported video is then checked by sampling its pixels with ffmpeg.
 * Choreographer frames are paused so they advance only with the looper's clock, and most steps run
 * the main looper for a set time before reading views. The static lists and Constant fields that
 * the screen shares across instances are cleared after each test.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.innovattic.rangeseekbar.RangeSeekBar
import com.ixdetix.video.photo.classes.CustomVideoView
import com.ixdetix.video.photo.sticker.StickerView
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddPhotoTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Frames come with the main looper's time: the screen lays itself out again on every frame. */
    @Before
    fun frames() = ShadowChoreographer.setPaused(true)

    /**
     * The screen keeps picked images, the sheet's adapter and crop results in static fields, so
     * without this a later test would start with the previous test's photos.
     */
    @After
    fun reset() {
        AddPhotoActivity.selectedImages.clear()
        AddPhotoActivity.DemoBottomSheetFragment.videotimer_adapter = null
        Constant.stickerBitmapArray.clear()
        Constant.selected_image_uri = null
        Constant.free_cropped_bitmap = null
    }

    @Test
    fun photoIsOverlaidInTheRangeItsBarsSetAndTheResultPlays() {
        val clip = Host.video(File(app.cacheDir, "clip.mp4"), 4)
        val activity = start(clip)
        addPhoto(activity, activity.findViewById(R.id.addImages), Color.GREEN)
        val bar = rows()[0].findViewById<RangeSeekBar>(R.id.timeLineBar)
        // The bar's width less 20 dp, in pixels: at density 1, a 300 px bar gives a 280 px track.
        val track = bar.width - 20f * app.resources.displayMetrics.density
        // The drags start at the bar's middle and at 10 px from its left. The asserts below expect
        // the photo to be absent at 1.0 s and shown at 3.5 s of the 4 s clip.
        drag(bar, bar.width / 2f, bar.width - 1f)
        drag(bar, 10f, 10f + track * 3 / 4)

        activity.findViewById<View>(R.id.done_layout).performClick()
        // The export finishes off the main thread, so the looper is advanced in 10 ms steps until
        // the screen finishes.
        until { run(10); activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, next.component!!.className)
        val out = File(next.getStringExtra("videourl")!!)
        // The durations must agree within 0.1 s, so overlaying a photo must not shorten or
        // lengthen the clip.
        assertEquals(Host.durationOf(clip), Host.durationOf(out), 0.1)
        assertTrue(near(Host.pixel(out, 1.0, 160, 20), Host.pixel(clip, 1.0, 160, 20)))
        // 0x00FF00 is the green photo, which is expected to cover the sampled spot near the top of
        // the frame at 3.5 s.
        assertTrue(near(Host.pixel(out, 3.5, 160, 20), 0x00FF00))
    }

    @Test
    fun photosShowOnlyInTheirRangeAndNewOnesTakeAlternateHalves() {
        val activity = start(Host.video(File(app.cacheDir, "clip.mp4"), 4))
        addPhoto(activity, activity.findViewById(R.id.addImages), Color.RED)
        addPhoto(activity, AddPhotoActivity.DemoBottomSheetFragment.img_add!!, Color.BLUE)
        val times = rows().map { row -> listOf(R.id.txt_start_time, R.id.txt_end_time).map { row.findViewById<TextView>(it).text.toString() } }
        // With two photos on a 4 s clip, the first takes 00:00-00:02 and the second takes the
        // other half, 00:02-00:04.
        assertEquals(listOf(listOf("00:00", "00:02"), listOf("00:02", "00:04")), times)

        val frame = activity.findViewById<ViewGroup>(R.id.layout_surface_view)
        val video = activity.findViewById<CustomVideoView>(R.id.video_loader)
        // Each drag has the same start and end point, so it acts as a tap on the lower quarter of
        // the surface. Each tap is followed by a second of looper time, and after both the video
        // is expected to be playing.
        repeat(2) { drag(frame, frame.width / 2f, frame.width / 2f, frame.height * 3 / 4f); run(1000) }
        assertTrue(video.isPlaying)
        val stickers = activity.findViewById<StickerView>(R.id.stickerview)
        // At 1000 ms only the red photo's range covers the playhead, and at 3000 ms only the blue
        // one's.
        assertEquals(Color.RED, shown(stickers, video, 1000))
        assertEquals(Color.BLUE, shown(stickers, video, 3000))
    }

    @Test
    fun photosTimedPastAMinuteShowInTheResult() {
        val activity = start(Host.video(File(app.cacheDir, "long.mp4"), 70))
        addPhoto(activity, activity.findViewById(R.id.addImages), Color.RED)
        addPhoto(activity, AddPhotoActivity.DemoBottomSheetFragment.img_add!!, Color.BLUE)
        activity.findViewById<View>(R.id.done_layout).performClick()
        until { run(10); activity.isFinishing }
        val out = File(shadowOf(activity).nextStartedActivity.getStringExtra("videourl")!!)
        assertTrue(near(Host.pixel(out, 50.0, 160, 20), 0x0000FF))
    }

    @Test
    fun aVideoThatCannotBeOpenedClosesTheScreen() {
        // No metadata is registered for a missing file, so the screen cannot open it and is
        // expected to finish at once.
        assertTrue(start(File(app.cacheDir, "missing.mp4")).isFinishing)
    }

    @Test
    fun aTallVideoIsNarrowedToItsShape() {
        val video = CustomVideoView(app)
        video.setVideoURI(Uri.parse(Host.video(File(app.cacheDir, "tall.mp4"), 1, "120x240").path))
        val spec = View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.AT_MOST)
        // A 120x240 clip measured with at most 240 on both sides must keep its 1:2 shape: 120 wide
        // and 240 tall, rather than filling the width.
        video.measure(spec, spec)
        assertEquals(listOf(120, 240), listOf(video.measuredWidth, video.measuredHeight))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = start(Host.video(File(app.cacheDir, "clip.mp4"), 2))
        val back = activity.findViewById<View>(R.id.iv_back)
        // Back first shows a confirm dialog. No closes only the dialog, and yes finishes the
        // screen.
        back.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.rel_btn_no).performClick()
        assertFalse(dialog.isShowing || activity.isFinishing)
        back.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_yes).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Passes the clip's path as the trim-video extra, then runs the looper 100 ms so setup work
     * posted by the screen completes.
     */
    private fun start(clip: File): AddPhotoActivity = Robolectric.buildActivity(AddPhotoActivity::class.java,
        Intent(app, AddPhotoActivity::class.java).putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, clip.path)).setup().get().also { run() }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due; with frames paused, this
     * also produces the frames in that span.
     */
    private fun run(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Picks a photo of one colour in the gallery, keeps the crop screen's frame, and takes it whole from the free crop. */
    private fun addPhoto(activity: AddPhotoActivity, button: View, color: Int) {
        val png = File(app.cacheDir, "picked.png")
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The colour is part of the URI, so each colour gets its own content URI and its own
        // registered stream.
        val uri = Uri.parse("content://media/external/images/media/$color")
        Host.mediaStore(Host.row(File("photo.png"), "Pictures", 1))
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        button.performClick()
        // The button must start an ACTION_PICK for a result; the test answers that request with
        // the image URI.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        // Runs the uCrop and free-crop screens that the pick starts, and feeds their results back
        // to the activity.
        cropWhole(activity)
        run()
    }

    private fun rows(): List<View> {
        // Half a second of looper time lets the list lay out its rows before they are read; only
        // attached children are returned.
        run(500)
        val list = AddPhotoActivity.bottomsheet!!.requireView().findViewById<RecyclerView>(R.id.rv_img_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Down at from, a move to to 50 ms later, and up at to after 100 ms, all at height y, which
     * defaults to the view's middle.
     */
    private fun drag(view: View, from: Float, to: Float, y: Float = view.height / 2f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0))
    }

    /** Lets playback reach the given time and returns the colour the stickers show at the photos' spot. */
    private fun shown(stickers: StickerView, video: CustomVideoView, ms: Int): Int {
        // Seeks, then gives 500 ms of looper time so the screen can show or hide stickers for the
        // new position before the draw.
        video.seekTo(ms)
        run(500)
        val bitmap = Bitmap.createBitmap(stickers.width, stickers.height, Bitmap.Config.ARGB_8888)
        stickers.draw(Canvas(bitmap))
        // Samples the horizontal centre at one eighth of the shorter side from the top: for a
        // 320x240 view, that is (160, 30).
        return bitmap.getPixel(stickers.width / 2, minOf(stickers.width, stickers.height) / 8)
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and accepts a difference under
     * 48 in each, ignoring alpha. For example, 0x10F020 counts as near 0x00FF00.
     */
    private fun near(a: Int, b: Int) = (0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 48 }
}
