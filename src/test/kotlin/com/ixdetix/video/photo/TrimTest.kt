/*
 * Opens TrimActivity on a 6-second clip and moves the two range-bar thumbs with real touch events
 * placed from the bar's own geometry. It checks the range label, playback limited to the range,
 * the minimum-length rule and the trimmed file on disk. The cut output is checked by its duration
 * and by comparing MD5 hashes of frames from the external ffmpeg tool. Constant.SelectEditVideo
 * picks the next screen, VideoEditorActivity or AddPhotoActivity, and reset() restores it to true
 * after each test. A separate test checks that TimeLineView draws one frame per slot.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.format.Formatter
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.ixdetix.video.photo.VideoTrimmer.RangeSeekBarView
import com.ixdetix.video.photo.VideoTrimmer.TimeLineView
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrimTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        Constant.SelectEditVideo = true
    }

    @Test
    fun trimCutsTheChosenRangeAndOpensTheEditor() {
        val (trim, clip) = open()
        // The size label must equal the platform's short formatting of the clip's byte length.
        assertEquals(Formatter.formatShortFileSize(app, clip.length()), trim.findViewById<TextView>(R.id.videoFileSizeTextView).text.toString())
        // The targets sit half a millisecond past whole seconds so the thumb lands just past 2 s
        // and 5 s once mapped to pixels.
        drag(trim, 0, 0.0, 2000.5)
        drag(trim, 1, end(clip), 5000.5)
        assertEquals("00:02 sec - 00:05 sec", trim.findViewById<TextView>(R.id.trimTimeRangeTextView).text.toString())

        val video = trim.findViewById<VideoView>(R.id.videoView)
        // A tap starts playback at the left thumb, 2000 ms.
        tapVideo(video)
        assertTrue(video.isPlaying)
        assertEquals(2000, video.currentPosition)
        video.seekTo(5000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Reaching the right thumb at 5000 ms stops playback and shows the play icon again.
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, trim.findViewById<View>(R.id.ic_play).visibility)

        val out = cut(trim)
        val next = shadowOf(trim).nextStartedActivity
        assertEquals(VideoEditorActivity::class.java.name, next.component!!.className)
        assertEquals(out.path, next.getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH))
        assertEquals(3.0, Host.durationOf(out), 0.25)
        // The output lasts about 3 s, and its first frame hashes the same as the clip's frame at 2
        // s.
        assertEquals(frame(clip, "2"), frame(out, "0"))
    }

    /** The thumbs stay inside the video and can't cross; the trim button needs more than 1000 ms. */
    @Test
    fun thumbsKeepTheRangeInsideTheVideoAndTrimNeedsMoreThanOneSecond() {
        Constant.SelectEditVideo = false
        val (trim, clip) = open()
        val range = trim.findViewById<TextView>(R.id.trimTimeRangeTextView)
        drag(trim, 1, end(clip), 4000.5)
        // Dragging the left thumb to -3000 ms and the right one to 9000 ms clamps them to 0 and to
        // the 6 s end.
        drag(trim, 0, 0.0, -3000.0)
        drag(trim, 1, 4000.5, 9000.0)
        assertEquals("00:00 sec - 00:06 sec", range.text.toString())
        drag(trim, 0, 0.0, 3000.5)
        // Dragging the right thumb down to 1000 ms stops it at the left thumb, so both read 3 s.
        drag(trim, 1, end(clip), 1000.0)
        assertEquals("00:03 sec - 00:03 sec", range.text.toString())
        trim.findViewById<View>(R.id.btn_trim).performClick()
        drag(trim, 1, 3000.5, 4000.5)
        trim.findViewById<View>(R.id.btn_trim).performClick()
        // A range of about 1000 ms is still refused with a toast and no dialog, so the rule needs
        // strictly more than 1000 ms.
        assertEquals("Select atleast 1 min duration video for trimming...", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // At 4001.5 ms the range goes just past 1000 ms, so the trim runs and its output starts
        // with the clip's frame at 3 s.
        drag(trim, 1, 4000.5, 4001.5)
        val out = cut(trim)
        assertEquals(AddPhotoActivity::class.java.name, shadowOf(trim).nextStartedActivity.component!!.className)
        assertEquals(1.0, Host.durationOf(out), 0.25)
        assertEquals(frame(clip, "3"), frame(out, "0"))
    }

    @Test
    fun timelineDrawsTheVideosFramesSideBySide() {
        val clip = Host.video(File(app.cacheDir, "t.mp4"), 4)
        // The duration in seconds is cut to whole milliseconds, then turned into microseconds for
        // the frame times.
        val us = (Host.durationOf(clip) * 1000).toLong() * 1000
        val colours = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        // One coloured frame is registered at each quarter of the clip for the shadow metadata
        // retriever.
        for (i in 0..3) ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app, Uri.fromFile(clip)),
            i * us / 4, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(colours[i]) })
        val timeline = TimeLineView(app, Robolectric.buildAttributeSet().build())
        timeline.setVideo(Uri.fromFile(clip))
        timeline.layout(0, 0, 160, 30)
        val drawn = Bitmap.createBitmap(160, 30, Bitmap.Config.ARGB_8888)
        // Frames load asynchronously, so the view is redrawn until the last 40 px slot is filled.
        until { timeline.draw(Canvas(drawn)); drawn.getPixel(140, 15) != 0 }
        assertEquals(colours, (0..3).map { drawn.getPixel(it * 40 + 20, 15) })
    }

    private fun open(): Pair<TrimActivity, File> {
        val clip = Host.video(File(app.cacheDir, "clip.mp4"), 6)
        val trim = Robolectric.buildActivity(TrimActivity::class.java,
            Intent(app, TrimActivity::class.java).putExtra(Constant.EXTRA_VIDEO_PATH, clip.path)).setup().get()
        val video = trim.findViewById<VideoView>(R.id.videoView)
        // The shadow player gets the clip's length in milliseconds, and onPrepared is called by
        // hand as if the player had finished preparing.
        shadowOf(video).setDuration(end(clip).toInt())
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer.create(app, Uri.fromFile(clip)))
        return trim to clip
    }

    private fun end(clip: File) = (Host.durationOf(clip) * 1000).toInt().toDouble()

    /** Drags a thumb of the range bar from the time it shows to another, by the bar's own geometry. */
    private fun drag(trim: TrimActivity, index: Int, fromMs: Double, toMs: Double) {
        val bar = trim.findViewById<RangeSeekBarView>(R.id.rangeSeekBarView)
        val ms = trim.findViewById<VideoView>(R.id.videoView).duration
        val tw = bar.thumbWidth
        // Maps a time to x across the bar width minus two thumbs, offset by half a thumb for the
        // left thumb or 1.5 thumbs for the right one. For example, with width 1000, thumb 50 and
        // 6000 ms, the left thumb at 2000 ms lands at 2000×900/6000+25 = 325.
        fun x(t: Double) = (t * (bar.width - 2 * tw) / ms + tw * (index + 0.5)).toFloat()
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(fromMs), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x(toMs), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x(toMs), y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tapVideo(video: VideoView) {
        val t = SystemClock.uptimeMillis()
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** Taps trim and, as a device would, lets the player read the file ffmpeg wrote before the result arrives. */
    private fun cut(trim: TrimActivity): File {
        val out = File(trim.getExternalFilesDir(Constant.APP_FOLDER_NAME), ".trimvideo/trimmed_video.mp4")
        trim.findViewById<View>(R.id.btn_trim).performClick()
        val end = System.currentTimeMillis() + 20000
        // Polls every 50 ms for up to 20 s until Host.know can read the output, then waits for the
        // activity to finish.
        while (runCatching { Host.know(out) }.isFailure) {
            check(System.currentTimeMillis() < end) { "no output" }
            Thread.sleep(50)
        }
        until { trim.isFinishing }
        return out
    }

    /**
     * Hashes a single decoded video frame taken at the given second, so two frames can be compared
     * as strings.
     */
    private fun frame(file: File, at: String) = ffmpeg("-ss", at, "-i", file.path, "-map", "0:v", "-frames:v", "1", "-f", "md5", "-")

    private fun ffmpeg(vararg args: String): String {
        val p = ProcessBuilder("ffmpeg", "-v", "error", *args).redirectErrorStream(true)
            .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null"))).start()
        // A non-zero ffmpeg exit fails the test with the process output as its message.
        return p.inputStream.bufferedReader().readText().also { check(p.waitFor() == 0) { it } }
    }
}
