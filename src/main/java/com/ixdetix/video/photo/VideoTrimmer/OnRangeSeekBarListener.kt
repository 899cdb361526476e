/*
 * Callbacks from RangeSeekBarView, each with the thumb index (0 left, 1 right) and its percent
 * value: on size change, then on drag start, on each move and on release.
 */
package com.ixdetix.video.photo.VideoTrimmer

interface OnRangeSeekBarListener {
    fun onCreate(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeek(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeekStart(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeekStop(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)
}
