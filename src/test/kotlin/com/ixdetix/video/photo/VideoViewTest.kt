/*
 * Robolectric tests of the player for a saved video: showing its length, play and pause, seeking
 * by touch, the four share buttons and back. The first test starts the home and album screens
 * before the player, so back can be seen to finish all three. The second checks that a resumed
 * player keeps one banner and that back still leaves when the interstitial fails to show.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.ixdetix.video.photo.utils.Constant
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoViewTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = forgetFileProviderRoots()

    @Test
    fun savedVideoPlaysPausesSeeksSharesAndBackClosesTheEditingScreens() {
        Host.mediaStore()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val album = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val file = Host.video(File(app.getExternalFilesDir(Constant.APP_FOLDER_NAME), "saved.mp4"), 4)
        val view = Robolectric.buildActivity(VideoViewActivity::class.java,
            Intent(app, VideoViewActivity::class.java).putExtra("videourl", file.path)).setup().get()
        val video = view.findViewById<VideoView>(R.id.vvScreen)
        val seek = view.findViewById<SeekBar>(R.id.sbVideo)
        val ms = (Host.durationOf(file) * 1000).toInt()
        // Robolectric's VideoView decodes nothing, so the test sets the duration on its shadow and
        // calls the prepared listener itself with a real MediaPlayer for the file.
        shadowOf(video).setDuration(ms)
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer.create(app, Uri.fromFile(file)))
        assertEquals("00:04", view.findViewById<TextView>(R.id.tvEndVideo).text.toString())

        val shareRow = view.findViewById<View>(R.id.share_bar)
        // The share row must sit flush with the bottom of its parent.
        assertEquals((shareRow.parent as View).height, shareRow.bottom)
        val play = view.findViewById<View>(R.id.btnPlayVideo)
        play.performClick()
        assertTrue(video.isPlaying)
        play.performClick()
        assertFalse(video.isPlaying)
        // x is the middle of the track inside the padding; a down and up there must seek to half
        // the length within a fiftieth, so for 4000 ms the position must land in 2000 ± 80 ms and
        // the start label must read 00:02.
        val x = seek.paddingLeft + (seek.width - seek.paddingLeft - seek.paddingRight) / 2f
        val t = SystemClock.uptimeMillis()
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seek.height / 2f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, seek.height / 2f, 0))
        assertEquals(ms / 2.0, video.currentPosition.toDouble(), ms / 50.0)
        assertEquals("00:02", view.findViewById<TextView>(R.id.tvStartVideo).text.toString())

        // Each button must open a chooser around a send intent aimed at that package, or at no
        // package for More, carrying a content URI under the app's provider authority whose
        // content equals the file's bytes.
        for ((button, pkg) in listOf(R.id.ic_facebook to "com.facebook.katana", R.id.ic_insta to "com.instagram.android",
                R.id.ic_whatsup to "com.whatsapp", R.id.ic_more to null)) {
            view.findViewById<View>(button).performClick()
            val chooser = shadowOf(view).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(pkg, send.`package`)
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("com.ixdetix.video.photo.provider", uri.authority)
            assertArrayEquals(file.readBytes(), view.contentResolver.openInputStream(uri)!!.readBytes())
        }

        view.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(home.isFinishing && album.isFinishing && view.isFinishing)
    }

    @Test
    fun resumedPlayerKeepsOneBannerAndBackLeavesWhenTheInterstitialFailsToShow() {
        val file = Host.video(File(app.cacheDir, "saved.mp4"), 1)
        val view = reopenedAsStoreUser(VideoViewActivity::class.java,
            Intent(app, VideoViewActivity::class.java).putExtra("videourl", file.path))
        assertEquals(1, view.findViewById<ViewGroup>(R.id.ad_layout).childCount)
        // Back is pressed with this interstitial in place and must still finish the player.
        view.ad_mob_interstitial = UnshownInterstitial()
        view.onBackPressed()
        assertTrue(view.isFinishing)
    }
}
