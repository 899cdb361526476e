package com.ixdetix.video.photo.sticker

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A sticker showing a drawable (an asset sticker or a cropped photo) at its own size.
 */
class DrawableSticker(id: String, drawable: Drawable?) : Sticker(id) {
    /**
     * A null drawable throws here, at construction.
     */
    private val drawable: Drawable = drawable!!

    /**
     * The box follows the drawable's intrinsic size.
     */
    override val width: Int get() = drawable.intrinsicWidth
    override val height: Int get() = drawable.intrinsicHeight

    override fun drawContent(canvas: Canvas) {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
}
