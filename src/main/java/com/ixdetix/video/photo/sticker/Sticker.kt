package com.ixdetix.video.photo.sticker

import android.graphics.Canvas
import android.graphics.Matrix

/**
 * One item on a StickerView: its content box (0,0)-(width,height) is placed, scaled, turned and
 * flipped on the view by its matrix.
 */
abstract class Sticker(val stickerId: String = "") {
    internal val matrix = Matrix()
    private var alpha = 255

    internal abstract val width: Int
    internal abstract val height: Int

    protected abstract fun drawContent(canvas: Canvas)

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    internal fun draw(canvas: Canvas) {
        // A fully transparent sticker skips drawing entirely.
        if (alpha == 0) return
        val count = canvas.save()
        canvas.concat(matrix)
        // The layer is in content coordinates because it comes after concat; restoreToCount below
        // pops it along with the save.
        if (alpha < 255) canvas.saveLayerAlpha(0f, 0f, width.toFloat(), height.toFloat(), alpha)
        drawContent(canvas)
        canvas.restoreToCount(count)
    }

    // The box's corners on the view: top-left, top-right, bottom-left, bottom-right (x, y pairs).
    internal fun corners(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        return floatArrayOf(0f, 0f, w, 0f, 0f, h, w, h).also { matrix.mapPoints(it) }
    }

    /**
     * m lets a caller take the centre under another matrix, such as the one saved at touch down.
     */
    internal fun center(m: Matrix = matrix): FloatArray =
        floatArrayOf(width / 2f, height / 2f).also { m.mapPoints(it) }

    internal fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        // A matrix with zero scale can't be inverted; such a sticker never registers a touch.
        if (!matrix.invert(inverse)) return false
        val p = floatArrayOf(x, y)
        inverse.mapPoints(p)
        return p[0] in 0f..width.toFloat() && p[1] in 0f..height.toFloat()
    }
}
