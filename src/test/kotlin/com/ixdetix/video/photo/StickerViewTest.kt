/*
 * Puts a StickerView through touch and drawing at a fixed 400 px size, with one blue
 * DrawableSticker and one red delete icon. touch() turns a list of points into a single
 * DOWN/MOVE/UP gesture, and pixel() renders the whole view so that positions can be checked by
 * colour. The listener records clicked, dragged and deleted events in order. The single test
 * checks selection, dragging, icon drawing, what locking hides and blocks, and deleting by the
 * icon.
 */
package com.ixdetix.video.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import com.ixdetix.video.photo.sticker.BitmapStickerIcon
import com.ixdetix.video.photo.sticker.DeleteIconEvent
import com.ixdetix.video.photo.sticker.DrawableSticker
import com.ixdetix.video.photo.sticker.Sticker
import com.ixdetix.video.photo.sticker.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StickerViewTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The first point becomes DOWN, the last UP and any points between them MOVE, 20 ms apart, so
     * two equal points make a tap. The result is true only if every event was handled.
     * onTouchEvent is placed before && so it runs even after an earlier event returned false.
     */
    private fun StickerView.touch(vararg points: Pair<Float, Float>): Boolean {
        val t = SystemClock.uptimeMillis()
        var handled = true
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            handled = onTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0)) && handled
        }
        return handled
    }

    /**
     * Draws the view into a new ARGB bitmap; a pixel value of 0 means nothing was drawn there.
     */
    private fun StickerView.pixel(x: Int, y: Int): Int {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    /** A 100 px blue sticker is added at 2x, centred in the 400 px view: its box is (100,100)-(300,300). */
    @Test
    fun touchSelectsDragMovesIconDeletesAndLockedDrawsOnlyStickers() {
        val view = StickerView(app, null)
        view.layout(0, 0, 400, 400)
        val events = ArrayList<String>()
        view.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) { events += "clicked" }
            override fun onStickerDeleted(sticker: Sticker) { events += "deleted" }
            override fun onStickerDragFinished(sticker: Sticker) { events += "dragged" }
            override fun onStickerTouchedDown(sticker: Sticker) {}
            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerDoubleTapped(sticker: Sticker) {}
        })
        val delete = BitmapStickerIcon("close", ColorDrawable(Color.RED), 0)
        delete.iconEvent = DeleteIconEvent()
        view.setIcons(listOf(delete))
        val square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val sticker = DrawableSticker("s", BitmapDrawable(app.resources, square))
        view.addSticker(sticker)

        // (20,20) lies outside the sticker's box (100,100)-(300,300), so nothing is selected.
        view.touch(20f to 20f, 20f to 20f)
        assertEquals(null, view.currentSticker)
        view.touch(200f to 200f, 200f to 200f)
        assertSame(sticker, view.currentSticker)
        // The drag moves the sticker by (100,40), putting its box at (200,140)-(400,340). That is
        // why (350,310) is now blue and (150,150) is empty.
        view.touch(200f to 200f, 250f to 220f, 300f to 240f, 300f to 240f)
        assertEquals(listOf("clicked", "dragged"), events)
        assertEquals(Color.BLUE, view.pixel(350, 310))
        assertEquals(0, view.pixel(150, 150))

        // The red delete icon is drawn around the moved box's top-left corner (200,140), and
        // something is also drawn just above the top edge at (250,139).
        assertEquals(Color.RED, view.pixel(196, 136))
        assertNotEquals(0, view.pixel(250, 139))
        // While the view is locked, neither the icon nor the mark above the edge is drawn, and a
        // touch on the icon is not handled.
        view.setLocked(true)
        assertEquals(0, view.pixel(196, 136))
        assertEquals(0, view.pixel(250, 139))
        assertFalse(view.touch(200f to 140f, 200f to 140f))
        view.setLocked(false)

        // Once unlocked, a tap on the icon at the box corner deletes the sticker and fires
        // onStickerDeleted.
        view.touch(200f to 140f, 200f to 140f)
        assertTrue(view.stickers.isEmpty())
        assertEquals("deleted", events.last())
    }
}
