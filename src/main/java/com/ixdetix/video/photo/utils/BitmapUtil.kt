package com.ixdetix.video.photo.utils

import android.graphics.Bitmap
import android.graphics.Canvas

object BitmapUtil {
    /**
     * A new bitmap of the first one's size: the first drawn, then the frame over it.
     */
    fun overlay(bitmap: Bitmap, frame: Bitmap): Bitmap {
        // ARGB_8888 keeps transparency whatever config the sources use.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The frame is drawn at its own size from the top-left: a larger frame is cut off, a
        // smaller one leaves the rest uncovered.
        canvas.drawBitmap(frame, 0f, 0f, null)
        return output
    }
}
