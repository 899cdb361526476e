/*
 * Callback that receives the position of a tapped list row.
 */
package com.ixdetix.video.photo.adapter

interface ItemClickListener {
    fun ItemClick(pos: Int)
}
