/*
 * Shows albums in a RecyclerView, one square cell each, with the album's name and its video count.
 * The inflater is built once in init from the given context and reused for every cell. Each holder
 * looks up its two text views once, so binding only sets text.
 */
package com.ixdetix.videopephoto.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.R
import com.norvonix.multiphoto.video.classes.AlbumData

class AlbumListAdapter(var mcontex: Context, private val AlbumList: ArrayList<AlbumData>) : RecyclerView.Adapter<AlbumListAdapter.AlbumHolder>() {
    private val inflater: LayoutInflater
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
        val convertView: View = inflater.inflate(R.layout.item_albumlist, parent, false)
        val params: ViewGroup.LayoutParams = convertView.layoutParams
        // Resources.getSystem() gives the whole display's metrics rather than this context's, so
        // on a screen 1080 px wide each cell becomes 540 x 540.
        val width: Int = Resources.getSystem().getDisplayMetrics().widthPixels
        val height: Int = Resources.getSystem().getDisplayMetrics().heightPixels
        // square cells, half the screen width
        params.height = width / 2
        params.width = width / 2
        return AlbumHolder(convertView)
    }

    override fun onBindViewHolder(holder: AlbumListAdapter.AlbumHolder, position: Int) {
        // The position indexes the list directly, and getItemCount reports its size, so the list
        // must not change without notifying the adapter.
        val listModel = AlbumList[position]
        holder.tv_albumName.text = listModel.albumName
        // A count of 3 reads "3 videos ", with the trailing space kept.
        holder.tv_video_count.text = listModel.album_count.toString() + " videos "
    }

    override fun getItemCount(): Int {
        return AlbumList.size
    }

    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_albumName: TextView = itemView.findViewById(R.id.tv_albumName)
        internal var tv_video_count: TextView = itemView.findViewById(R.id.tv_video_count)

    }

    init {
        inflater = LayoutInflater.from(mcontex)
    }
}
