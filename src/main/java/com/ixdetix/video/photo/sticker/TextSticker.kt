/*
 * Text sticker content. The label is laid out by StaticLayout at the box width minus padding on
 * both sides and drawn vertically centred over the optional background drawable. Size, colour,
 * typeface and shadow live in textPaint, and alignment in its own field. Setters don't redraw, and
 * the text size changes only in resizeText, so it must be called again after the text, typeface or
 * drawable change.
 */
package com.ixdetix.video.photo.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * A sticker drawing its text, wrapped and centred in its box, over an optional drawable. The box is
 * the drawable's size, or 240 x 120 dp without one.
 */
class TextSticker(context: Context) : Sticker() {
    private val density = context.resources.displayMetrics.density
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var drawable: Drawable? = null
    private var label: String? = null
    private var alignment = Layout.Alignment.ALIGN_CENTER

    override val width: Int
        get() = drawable?.intrinsicWidth?.takeIf { it > 0 } ?: (240 * density).toInt()
    override val height: Int
        get() = drawable?.intrinsicHeight?.takeIf { it > 0 } ?: (120 * density).toInt()
    /**
     * One twentieth of the width on each side: a 240 dp box gets 12 dp.
     */
    private val padding: Int get() = width / 20

    fun setDrawable(drawable: Drawable) {
        this.drawable = drawable
    }

    fun setText(text: String?) {
        label = text
    }

    fun getText(): String? = label

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    fun getTextColor(): Int = textPaint.color

    fun setTypeface(typeface: Typeface?) {
        textPaint.typeface = typeface
    }

    fun getTypeface(): Typeface? = textPaint.typeface

    fun setTextAlign(alignment: Layout.Alignment) {
        this.alignment = alignment
    }

    fun setTextShadowLayer(radius: Int, dx: Int, dy: Int, color: Int) {
        textPaint.setShadowLayer(radius.toFloat(), dx.toFloat(), dy.toFloat(), color)
    }

    // Picks the largest text size at which every word fits across and all lines fit in the box.
    fun resizeText() {
        val text = label ?: return
        // Split on whitespace; measuring each word alone keeps any single word from having to
        // break across lines.
        val words = text.split(Regex("\\s+"))
        var low = 1f
        // Binary search from 1 to the box height, stopping once the bounds are within half a
        // pixel; low holds the largest size found to fit, or 1 if none was.
        var high = height.toFloat()
        while (high - low > 0.5f) {
            val size = (low + high) / 2
            textPaint.textSize = size
            val fits = words.all { textPaint.measureText(it) <= width - 2 * padding } &&
                    layout(text).height <= height - 2 * padding
            if (fits) low = size else high = size
        }
        // Ends on low, so the size applied is one that passed the test, or the floor of 1.
        textPaint.textSize = low
    }

    /**
     * Rebuilt at every search step and every draw, so it always follows the current paint, width
     * and alignment.
     */
    private fun layout(text: String): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width - 2 * padding)
            .setAlignment(alignment).build()

    override fun drawContent(canvas: Canvas) {
        drawable?.setBounds(0, 0, width, height)
        drawable?.draw(canvas)
        val text = label ?: return
        val layout = layout(text)
        // Centres the block vertically; horizontal placement inside the padded width comes from
        // the alignment.
        canvas.translate(padding.toFloat(), (height - layout.height) / 2f)
        layout.draw(canvas)
    }
}
