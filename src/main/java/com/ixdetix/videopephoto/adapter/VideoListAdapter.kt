/*
 * Shows videos in a RecyclerView, one square cell each, with a thumbnail and a duration label. A
 * cell is inflated through the shared inflater and resized to half the screen width. When bound,
 * Glide loads the video's file into the image view, and Constant formats the duration text. The
 * holder caches both views, so no lookups happen while binding.
 */
package com.ixdetix.videopephoto.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.R
import com.ixdetix.video.photo.utils.Constant
import com.bumptech.glide.Glide
import com.norvonix.multiphoto.video.classes.VideoData

class VideoListAdapter(var mcontex: Context, private val VideoList: ArrayList<VideoData>) : RecyclerView.Adapter<VideoListAdapter.VideoHolder>() {

    private val inflater: LayoutInflater
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val convertView: View = inflater.inflate(R.layout.item_video_list, parent, false)
        val params: ViewGroup.LayoutParams = convertView.layoutParams
        // The width comes from the system display metrics, so a 720 px wide screen gives 360 x 360
        // cells.
        val width: Int = Resources.getSystem().displayMetrics.widthPixels
        val height: Int = Resources.getSystem().displayMetrics.heightPixels
        // square cells, half the screen width
        params.height = width / 2
        params.width = width / 2
        return VideoHolder(convertView)
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val listModel = VideoList[position]
        Glide.with(mcontex).load("file://${listModel.videoPath}").into(holder.videothumb)
        // The duration is narrowed to Int before Constant formats it.
        holder.duration.text = "Duration : " + Constant.ConvertMilisecondToTime(listModel.duration.toInt())
    }

    override fun getItemCount(): Int {
        return VideoList.size
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var videothumb: ImageView
        var duration: TextView

        init {
            // The casts throw ClassCastException if these ids point at views of another type.
            this.videothumb = itemView.findViewById<View>(R.id.img_thumbnail) as ImageView
            this.duration = itemView.findViewById<View>(R.id.fileduration) as TextView
        }
    }

    init {
        inflater = LayoutInflater.from(mcontex)
    }
}
