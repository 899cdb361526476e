/*
 * Lists font file names as rows, each drawn in its own font loaded from the app assets under
 * "font/". A click stores the tapped position in the companion's fontselectedPosition, builds a
 * Typeface for that file, passes it to TextStyleListener and rebinds every row. onBindViewHolder
 * reads that same position to give the selected row the selector_border background and every other
 * row dialog_bg. The selection starts at -1, so no row is highlighted until a tap, and it is
 * shared by all FontAdapter instances.
 */
package com.ixdetix.video.photo.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.R
import com.ixdetix.video.photo.classes.TextStyleListener

class FontAdapter(
    mcontext: Context,
    var font_list: Array<String>,
    listner: TextStyleListener
) : RecyclerView.Adapter<FontAdapter.ItemViewHolder>() {
    internal var mcontext: Context
    var textstyleListener: TextStyleListener
    /**
     * Both are overwritten on each bind, so they hold only the last bound row's font.
     */
    lateinit var fontName: String
    lateinit var typeface : Typeface

    init {
        textstyleListener = listner
        this.mcontext = mcontext
    }

    override fun getItemCount(): Int {
        return font_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_font_layout, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
        if (fontselectedPosition == i) {
            holder.txt_font_type.setBackgroundResource(R.drawable.selector_border)
        } else {
            holder.txt_font_type.setBackgroundResource(R.drawable.dialog_bg)
        }
        // If createFromAsset throws, for example on a missing file, the stack trace is printed and
        // the row keeps whatever typeface its holder had before.
        try {
            fontName = font_list[i]
            typeface = Typeface.createFromAsset(
                mcontext.assets,
                "font/" + fontName
            )
            holder.txt_font_type.typeface = typeface

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView),
        View.OnClickListener {
        var txt_font_type: TextView

        override fun onClick(v: View) {
            // layoutPosition is -1 when the holder is not laid out. In that case no typeface is
            // sent, and the rebind only clears the highlight.
            fontselectedPosition = layoutPosition
            if (fontselectedPosition != -1) {
                val typeface = Typeface.createFromAsset(
                    mcontext.assets,
                    "font/" + font_list[fontselectedPosition]
                )

                textstyleListener.onStyleChanged(typeface)
            }
            notifyDataSetChanged()
        }

        init {
            txt_font_type = itemView.findViewById(R.id.txt_font_type)
            itemView.setOnClickListener(this)
        }
    }

    companion object {
        /**
         * -1 matches no row, so every row starts with the dialog_bg background.
         */
        var fontselectedPosition = -1
    }
}
