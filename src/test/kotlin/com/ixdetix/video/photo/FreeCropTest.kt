/*
 * Drives the free-crop screen with finger traces and reads what it hands back. A PNG in the cache
 * is passed through Constant.selected_image_uri, the screen is built, and a path is traced on its
 * FreeCropView. Done must then finish with RESULT_OK and leave the cut in
 * Constant.free_cropped_bitmap. FreeCropView.isCrop chooses whether the inside or the outside of
 * the outline is kept. Because it and the Constant fields are static, they are reset after each
 * test.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.ixdetix.video.photo.classes.FreeCropView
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FreeCropTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    @After
    fun reset() {
        Constant.selected_image_uri = null
        Constant.free_cropped_bitmap = null
        FreeCropView.isCrop = true
    }

    @Test
    fun drawnOutlineCropsTheRotatedPhotoAndHandsItBack() {
        // The 200x100 photo is red on its left half and blue on its right; after rotating, red is
        // expected above blue in the cut.
        val crop = open(photo(200, 100, Color.RED, Color.BLUE))
        crop.findViewById<View>(R.id.rotate).performClick()
        val view = cropView(crop)
        // Rotating must leave one crop view in the box, not add a second.
        assertEquals(1, crop.findViewById<RelativeLayout>(R.id.crop_it).childCount)
        outline(view, 50, 90, 110, 230)
        val cut = done(crop)
        // The cut must be at least 40 px shorter than the view, so only the outlined part was
        // kept.
        assertTrue(cut.height < view.height - 40)
        assertEquals(Color.RED, opaque(cut.getPixel(cut.width / 2, cut.height / 2 - 40)))
        assertEquals(Color.BLUE, opaque(cut.getPixel(cut.width / 2, cut.height / 2 + 40)))
    }

    @Test
    fun outlineKeepsItsInsideOrOutsideTrimmedAndResetDropsIt() {
        val file = photo(200, 200, Color.RED, Color.RED)
        // Reset after an outline must drop it, so done returns the whole photo for size
        // comparisons below.
        val reset = open(file).also { outlined(it).findViewById<View>(R.id.reset).performClick() }
        val whole = done(reset)
        assertEquals(Color.RED, whole.getPixel(whole.width / 2, whole.height / 2))

        val inside = done(outlined(open(file)))
        // The outline from (110,110) to (210,210) must give a cut more than 100 px and at least 50
        // px smaller than the whole on each side. Its centre is opaque, and its corner, outside
        // the traced path, is fully transparent.
        assertTrue(inside.width in 101 until whole.width - 50 && inside.height in 101 until whole.height - 50)
        assertTrue(Color.alpha(inside.getPixel(inside.width / 2, inside.height / 2)) > 200)
        assertEquals(0, inside.getPixel(inside.width - 1, inside.height - 1))

        // With isCrop false the outside is kept: the cut stays as large as the whole, its centre
        // is cleared, and a point at x 55, outside the outline, stays opaque.
        FreeCropView.isCrop = false
        val outside = done(outlined(open(file)))
        assertTrue(outside.width >= whole.width - 1 && outside.height >= whole.height - 1)
        assertTrue(Color.alpha(outside.getPixel(outside.width / 2, outside.height / 2)) < 32)
        assertTrue(Color.alpha(outside.getPixel(55, outside.height / 2)) > 200)
    }

    @Test
    fun shortTraceAwayFromTheCornerCropsOnlyItsShape() {
        val crop = open(photo(200, 200, Color.RED, Color.RED))
        // A square from (150,150) to (250,250), away from the view's top-left corner; the cut must
        // be bounded by the square and not stretch to the corner.
        trace(cropView(crop), listOf(150 to 150, 250 to 150, 250 to 250, 150 to 250))
        val cut = done(crop)
        assertTrue(cut.width in 101 until 250 && cut.height in 101 until 250)
    }

    private fun outlined(activity: FreeCropActivity) = activity.also { outline(cropView(it), 110, 110, 210, 210) }

    private fun photo(w: Int, h: Int, left: Int, right: Int): File {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Fills everything with the right colour, then clips to the left half and fills that with
        // the left colour.
        Canvas(bitmap).apply { drawColor(right); clipRect(0, 0, w / 2, h); drawColor(left) }
        val file = File(dir, "photo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun open(file: File): FreeCropActivity {
        Constant.selected_image_uri = Uri.fromFile(file)
        return Robolectric.buildActivity(FreeCropActivity::class.java).setup().get()
    }

    private fun cropView(activity: FreeCropActivity): FreeCropView {
        // Idles the looper first so pending layout places the crop view; the newest crop view is
        // the box's last child.
        shadowOf(Looper.getMainLooper()).idle()
        val box = activity.findViewById<RelativeLayout>(R.id.crop_it)
        return box.getChildAt(box.childCount - 1) as FreeCropView
    }

    /** Traces a rectangle clockwise, lifting the finger just before its start. */
    private fun outline(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Points every 10 px: top edge left to right, right edge down, bottom edge right to left,
        // then left edge up, stopping 20 px below the top. With 110..210 that gives 10+10+10+9 =
        // 39 points.
        val points = (left until right step 10).map { it to top } + (top until bottom step 10).map { right to it } +
            (right downTo left + 1 step 10).map { it to bottom } + (bottom downTo top + 20 step 10).map { left to it }
        trace(view, points)
    }

    /** Touches down at the first point, moves through the rest and lifts at the last. */
    private fun trace(view: View, points: List<Pair<Int, Int>>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x.toFloat(), y.toFloat(), 0))
        }
    }

    /**
     * Sets the alpha byte to 255 and keeps RGB, so half-transparent 0x80FF0000 becomes 0xFFFF0000,
     * which is Color.RED.
     */
    private fun opaque(color: Int) = color or Color.BLACK

    private fun done(activity: FreeCropActivity): Bitmap {
        activity.findViewById<View>(R.id.done).performClick()
        // Saving finishes off the main thread, so the looper advances in 100 ms steps until the
        // screen finishes.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return Constant.free_cropped_bitmap!!
    }
}
