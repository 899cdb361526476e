/*
 * Callback that receives the position of a tapped frame row.
 */
package com.ixdetix.video.photo.adapter

interface FrameListener {
    fun onFrameChanged(frame: Int)
}
