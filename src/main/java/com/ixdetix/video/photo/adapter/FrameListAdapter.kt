package com.ixdetix.video.photo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.video.photo.R
import com.bumptech.glide.Glide

import java.util.ArrayList

class FrameListAdapter(
    internal var mcontext: Context,
    var frame_list: ArrayList<String>,
    val framelistener: FrameListener
) : RecyclerView.Adapter<FrameListAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return frame_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_frame_list, parent, false)
        return ItemViewHolder(view)
    }
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (frameselectedPosition == position) {
            holder.frame_img.setBackgroundResource(R.drawable.selector_border)
        } else {
            // Resource 0 removes any border left on a recycled view, so only the selected row
            // keeps one.
            holder.frame_img.setBackgroundResource(0)
        }
        val imagePath = frame_list[position]
        Glide.with(mcontext).load("file:///android_asset/$imagePath").into(holder.frame_img)
    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        var frame_img: ImageView

        init {

            frame_img = itemView.findViewById(R.id.item_background)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is stored before the callback, so the listener and the next bind see
            // the same value.
            frameselectedPosition = layoutPosition
            framelistener.onFrameChanged(frameselectedPosition)
            notifyDataSetChanged()
        }
    }
    companion object {
        // Selected frame, shared by all adapter instances
        var frameselectedPosition = 0
    }
}
