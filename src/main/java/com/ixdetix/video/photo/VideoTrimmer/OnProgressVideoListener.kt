/*
 * Single-method playback progress callback; as a fun interface it can be passed as a lambda.
 */
package com.ixdetix.video.photo.VideoTrimmer

fun interface OnProgressVideoListener {
    fun updateProgress(time: Int, max: Int, scale: Float)
}
