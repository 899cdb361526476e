/*
 * Callback interface that reports a chosen brush color as a string code.
 */
package com.ixdetix.video.photo.classes

interface BrushColorListener {
    fun onColorChanged(colorCode: String)
}
