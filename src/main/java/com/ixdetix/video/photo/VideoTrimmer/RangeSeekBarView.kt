/*
 * Trim range selector with two draggable thumbs that hold percent values. Listeners get those
 * values on layout, on drag start, on every move and on release. ACTION_DOWN picks a thumb and
 * remembers the finger's offset from it, ACTION_MOVE turns the finger position back into a clamped
 * percent, and onDraw covers the outside of the range and frames the inside. setThumbValue moves
 * thumbs from code, and initMaxWidth, called after it, fixes the widest allowed range at the
 * current gap.
 */
package com.ixdetix.video.photo.VideoTrimmer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Two thumbs whose values are percents of the video. The 0-100 range spans the view minus
 * thumbWidth on each side; the left thumb is drawn left of its value, the right one right of it.
 */
class RangeSeekBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    enum class ThumbType(val index: Int) { LEFT(0), RIGHT(1) }

    private class Thumb(val index: Int, var value: Float)

    /**
     * 16 dp in pixels; also the drawn width of each thumb.
     */
    val thumbWidth: Int = (16 * resources.displayMetrics.density).toInt()
    private val thumbs = listOf(Thumb(ThumbType.LEFT.index, 0f), Thumb(ThumbType.RIGHT.index, 100f))
    private val listeners = ArrayList<OnRangeSeekBarListener>()
    private val paint = Paint()
    /**
     * Starts at 100, so the range may open fully until initMaxWidth narrows it.
     */
    private var maxWidth = 100f
    /**
     * -1 means no thumb is being dragged, and move and up events are then refused.
     */
    private var currentThumb = -1
    private var touchOffset = 0f

    fun addOnRangeSeekBarListener(listener: OnRangeSeekBarListener) {
        listeners.add(listener)
    }

    /**
     * No clamping and no listener call: the caller must pass 0-100 and keep the left value no
     * greater than the right.
     */
    fun setThumbValue(index: Int, value: Float) {
        thumbs[index].value = value
        invalidate()
    }

    fun initMaxWidth() {
        // Example: thumbs at 10 and 40 give maxWidth 30, so later drags can shrink the range but
        // never open it past 30 percent.
        maxWidth = thumbs[1].value - thumbs[0].value
    }

    /**
     * Example: width 432 and thumbWidth 32 give a bar of 368 px, so value 50 maps to 32 + 184 =
     * 216, the middle of the view.
     */
    private fun valueToX(value: Float) = thumbWidth + value * barWidth() / 100f

    /**
     * At least 1 so the divisions in valueToX and ACTION_MOVE stay defined on a view narrower than
     * both thumbs.
     */
    private fun barWidth() = max(1, width - 2 * thumbWidth)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reports both current values to each listener whenever the size changes, so listeners can
        // line up with the new layout.
        for (thumb in thumbs) listeners.forEach { it.onCreate(this, thumb.index, thumb.value) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Picks the thumb whose middle is nearest, if the touch is within a thumb width of it.
                val left = abs(event.x - (valueToX(thumbs[0].value) - thumbWidth / 2f))
                val right = abs(event.x - (valueToX(thumbs[1].value) + thumbWidth / 2f))
                currentThumb = if (left <= right) 0 else 1
                // Example: with thumbWidth 32, a finger 50 px from the nearer thumb's middle is
                // refused, and returning false means the rest of this gesture isn't delivered.
                if (min(left, right) > thumbWidth) {
                    currentThumb = -1
                    return false
                }
                val thumb = thumbs[currentThumb]
                // Keeping this offset stops the thumb from jumping to the finger: its value moves
                // only by how far the finger moves.
                touchOffset = valueToX(thumb.value) - event.x
                listeners.forEach { it.onSeekStart(this, thumb.index, thumb.value) }
            }
            MotionEvent.ACTION_MOVE -> {
                if (currentThumb < 0) return false
                val thumb = thumbs[currentThumb]
                // Inverse of valueToX with the offset added: width 432, thumbWidth 32, offset 0
                // and x = 216 give (216 - 32) * 100 / 368 = 50.
                val value = (event.x + touchOffset - thumbWidth) * 100f / barWidth()
                // The thumbs can't cross, nor be opened wider than maxWidth.
                thumb.value = if (currentThumb == 0) {
                    // Example: right thumb at 80 with maxWidth 30 allows the left one 50 to 80, so
                    // a drag to 40 is held at 50.
                    value.coerceIn(max(0f, thumbs[1].value - maxWidth), thumbs[1].value)
                } else {
                    value.coerceIn(thumbs[0].value, min(100f, thumbs[0].value + maxWidth))
                }
                listeners.forEach { it.onSeek(this, thumb.index, thumb.value) }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (currentThumb < 0) return false
                val thumb = thumbs[currentThumb]
                // Cleared so that move events arriving without a new down are ignored.
                currentThumb = -1
                listeners.forEach { it.onSeekStop(this, thumb.index, thumb.value) }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = valueToX(thumbs[0].value)
        val right = valueToX(thumbs[1].value)
        val h = height.toFloat()
        val line = thumbWidth / 4f
        // The area before the left value and after the right value is covered; the range between
        // them stays uncovered.
        paint.color = 0x99000000.toInt()
        canvas.drawRect(0f, 0f, left, h, paint)
        canvas.drawRect(right, 0f, width.toFloat(), h, paint)
        paint.color = 0xFFFFC107.toInt()
        // Top and bottom strips a quarter thumb high join the two thumbs into a frame around the
        // kept range.
        canvas.drawRect(left, 0f, right, line, paint)
        canvas.drawRect(left, h - line, right, h, paint)
        // The thumbs sit outside the range: the left one ends at the left value and the right one
        // starts at the right value, matching the thumbWidth margins in valueToX.
        canvas.drawRect(left - thumbWidth, 0f, left, h, paint)
        canvas.drawRect(right, 0f, right + thumbWidth, h, paint)
    }
}
