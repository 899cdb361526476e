package com.ixdetix.video.photo.sticker

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A button drawn at one corner of the current sticker's box: 0 top-left, 1 top-right,
 * 2 bottom-left, 3 bottom-right. Touching it runs its iconEvent.
 */
class BitmapStickerIcon(val name: String, private val drawable: Drawable?, val corner: Int) {
    var iconEvent: StickerIconEvent? = null

    /**
     * Draws a square with side 2 * radius centred on (x, y); a null drawable draws nothing.
     */
    internal fun draw(canvas: Canvas, x: Float, y: Float, radius: Float) {
        val r = radius.toInt()
        drawable?.setBounds(x.toInt() - r, y.toInt() - r, x.toInt() + r, y.toInt() + r)
        drawable?.draw(canvas)
    }
}
