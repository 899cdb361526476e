/*
 * Strip of video thumbnails for the trimmer. setVideo and onSizeChanged both start loadFrames once
 * the view has a size. loadFrames reads frames on a new thread and posts the list back to the main
 * thread, and onDraw then paints the frames left to right. A result is applied only if the uri and
 * size still match, so the result of an outdated load is dropped.
 */
package com.ixdetix.video.photo.VideoTrimmer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import kotlin.math.max

/**
 * Frames of the video side by side, each scaled to the view's height. The first frame (time 0)
 * gives the frame width and so the count n; frame i is taken at i * duration / n.
 */
class TimeLineView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var videoUri: Uri? = null
    private var frames: List<Bitmap?> = emptyList()
    private var frameWidth = 0

    fun setVideo(uri: Uri) {
        videoUri = uri
        // Before layout the size is zero; onSizeChanged starts the load once the size is known.
        if (width > 0 && height > 0) loadFrames(uri, width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val uri = videoUri
        if (uri != null && w > 0 && h > 0) loadFrames(uri, w, h)
    }

    private fun loadFrames(uri: Uri, w: Int, h: Int) {
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                // The duration metadata is in milliseconds while getFrameAtTime takes
                // microseconds, hence * 1000; a missing duration throws and is caught below,
                // leaving the earlier frames in place.
                val durationUs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() * 1000
                val first = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                // Example: a 1280 x 720 first frame in a view 90 px tall gives fw = 1280 * 90 /
                // 720 = 160.
                val fw = max(1, first.width * h / first.height)
                // Ceiling division so the strip is filled: w 1000 with fw 160 gives 7 frames, the
                // last one partly past the edge.
                val count = (w + fw - 1) / fw
                // A frame that can't be read stays null and leaves a gap at its slot in onDraw.
                val list = (0 until count).map { i ->
                    retriever.getFrameAtTime(i * durationUs / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?.let { Bitmap.createScaledBitmap(it, fw, h, true) }
                }
                // The fields and invalidate belong to the main thread, so the result is handed
                // over there.
                Handler(Looper.getMainLooper()).post {
                    // A later size or video replaces this result.
                    if (uri == videoUri && w == width && h == height) {
                        frames = list
                        frameWidth = fw
                        invalidate()
                    }
                }
            } catch (e: Exception) {
                Log.e("TimeLineView", "Error while reading frames", e)
            } finally {
                // Runs whether reading succeeds or throws, releasing the retriever's resources.
                retriever.release()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        frames.forEachIndexed { i, frame ->
            if (frame != null) canvas.drawBitmap(frame, (i * frameWidth).toFloat(), 0f, null)
        }
    }
}
