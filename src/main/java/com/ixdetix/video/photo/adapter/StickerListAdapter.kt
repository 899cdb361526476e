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

class StickerListAdapter(
    internal var mcontext: Context,
    var sticker_list: ArrayList<String>
) : RecyclerView.Adapter<StickerListAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return sticker_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sticker_list, parent, false)
        return ItemViewHolder(view)
    }
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (stickerselectedPosition == position) {
            holder.sticker_img.setBackgroundResource(R.drawable.selector_border)
        } else {
            // Unselected rows get dialog_bg rather than no background, so a recycled view loses
            // the border.
            holder.sticker_img.setBackgroundResource(R.drawable.dialog_bg)
        }
        val stickervalue = sticker_list[position]
        Glide.with(mcontext).load("file:///android_asset/$stickervalue").into(holder.sticker_img)
    }
    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        var sticker_img: ImageView

        init {

            sticker_img = itemView.findViewById(R.id.item_background)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while an update is pending, which
            // is the same value as "no sticker selected".
            stickerselectedPosition = adapterPosition
            notifyDataSetChanged()

        }
    }
    companion object {
        // -1 means no sticker selected
        var stickerselectedPosition = -1
    }
}
