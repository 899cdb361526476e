/*
 * Shows one row per Images entry, each with a thumbnail, a range seek bar from 0 to duration, and
 * start and end time labels. Dragging a bar writes its min and max back into that entry's
 * start_time and end_time. The list is the one passed to the constructor, not a copy, so the
 * caller's list holds the edited times. Because the view type is the position, rows are never
 * recycled between positions.
 */
package com.ixdetix.video.photo.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.video.photo.R
import com.ixdetix.video.photo.classes.Images
import com.ixdetix.video.photo.utils.Constant
import com.bumptech.glide.Glide
import com.innovattic.rangeseekbar.RangeSeekBar

class VideoTimeSelectionAdapter(
    internal var mContext: Context,
    imgarray: ArrayList<Images>,
    mduration: Int
) :
    RecyclerView.Adapter<VideoTimeSelectionAdapter.ItemViewHolder>() {
    /**
     * A scratch reference that the seek listener sets on each change. It is never read before the
     * first drag.
     */
    lateinit var image: Images
    var arraythumb = ArrayList<Images>()
    /**
     * The same upper bound is used for every row's seek bar. It is in the units of start_time and
     * end_time, which are all passed to ConvertMilisecondToTime.
     */
    var duration = 0

    init {
        arraythumb = imgarray
        duration = mduration
        Log.e("Duration", "" + duration)
    }

    /**
     * Each position gets its own view type, so RecyclerView pools views per position and never
     * rebinds one row's bar to another entry.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return arraythumb.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_list, parent, false)
        )
    }


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        Glide.with(mContext)
            .load(("file://" + this.arraythumb[position].imagePath)).into(holder.img_photo)
        // The max is set before the thumbs, so each thumb value is placed on the 0..duration
        // scale.
        holder.timeLineBar.setMax(duration)
        holder.timeLineBar.setMinThumbValue(arraythumb[position].start_time)
        holder.timeLineBar.setMaxThumbValue(arraythumb[position].end_time)
        holder.txt_start_time.text =
            Constant.ConvertMilisecondToTime(arraythumb[position].start_time)
        holder.txt_end_time.text = Constant.ConvertMilisecondToTime(arraythumb[position].end_time)
        // A new listener replaces the one from any earlier bind. It reads holder.adapterPosition
        // at change time rather than the captured position, so edits go to the entry the row
        // currently shows.
        holder.timeLineBar.setSeekBarChangeListener(object : RangeSeekBar.SeekBarChangeListener {
            override fun onStartedSeeking() {
            }

            override fun onStoppedSeeking() {
            }

            override fun onValueChanged(minThumb: Int, maxThumb: Int) {
                holder.txt_start_time.text = Constant.ConvertMilisecondToTime(minThumb)
                holder.txt_end_time.text = Constant.ConvertMilisecondToTime(maxThumb)
                val id = arraythumb[holder.adapterPosition].id
                val imagePath = arraythumb[holder.adapterPosition].imagePath
                // The fetched object is the one already in the list. Writing id and imagePath back
                // stores the values just read, so in effect only start_time and end_time change.
                image = arraythumb[holder.adapterPosition]
                image.id = id
                image.imagePath = imagePath
                image.start_time = minThumb
                image.end_time = maxThumb
                arraythumb[holder.adapterPosition] = image
            }
        })
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_photo: ImageView = itemView.findViewById(R.id.img_photo) as ImageView
        var timeLineBar: RangeSeekBar = itemView.findViewById(R.id.timeLineBar) as RangeSeekBar
        var txt_start_time: TextView = itemView.findViewById(R.id.txt_start_time) as TextView
        var txt_end_time: TextView = itemView.findViewById(R.id.txt_end_time) as TextView
    }
}
