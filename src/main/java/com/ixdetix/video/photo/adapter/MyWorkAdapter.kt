/*
 * Lists saved videos as square grid cells with a thumbnail, name, date and duration, and lets the
 * user delete them. onBindViewHolder fills each cell from a VideoData entry and wires its delete
 * icon to deleteDialog. deleteDialog asks for confirmation and calls deleteTmpFile, and only when
 * that returns true is the entry removed from vid_list and the list redrawn. A tap elsewhere on a
 * cell plays the shared push animation and passes the position to the ItemClickListener. pushanim
 * is loaded in each holder's init, so it is set once the first holder exists, before any tap can
 * use it.
 */
package com.ixdetix.video.photo.adapter

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.video.photo.EUGeneralClass
import com.ixdetix.video.photo.R
import com.ixdetix.video.photo.utils.Constant
import com.bumptech.glide.Glide
import com.norvonix.multiphoto.video.classes.VideoData

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MyWorkAdapter(
    internal var mcontext: Context,
    var vid_list: ArrayList<VideoData>,
    val itemclick: ItemClickListener
) : RecyclerView.Adapter<MyWorkAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return vid_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mywork, parent, false)
        val layoutParams = view.layoutParams
        // Width and height are both half the screen width, which makes the cells square. For a
        // screen 1080 pixels wide, each cell is 540 by 540 pixels.
        layoutParams.height = Resources.getSystem().displayMetrics.widthPixels / 2
        layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 2
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val model: VideoData = vid_list[position]

        val path = vid_list[position].videoPath
        Log.e("FilePath:", path)
        Glide.with(mcontext)
            .load("file://" + path )
            .into(holder.ivVideoThumb)
        val file = File(path)
        // File.lastModified returns 0 when the file does not exist, so such a row shows the epoch
        // date.
        val lastModDate = Date(file.lastModified())
        val formatter = SimpleDateFormat("dd-MM-yyyy")
        val strDate = formatter.format(lastModDate)
        holder.tvVideoName.text=model.videoName
        holder.fileDetail.text=strDate+"  "+Constant.ConvertMilisecondToTime(model.duration.toInt())
        holder.img_delete.setOnClickListener {
            it.startAnimation(pushanim)
            // The path and position captured at bind time choose which file to delete and which
            // list entry to drop.
            deleteDialog(path,position)
        }

    }

    fun deleteDialog(path: String,pos: Int) {
        // A new dialog with no title bar is built each time the delete icon is tapped.
        val deletedialog = Dialog(mcontext, R.style.DialogAnimation)
        deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deletedialog.setContentView(R.layout.dialog_delete)
        val yesButton = deletedialog.findViewById<View>(R.id.rel_btn_yes)
        val noButton = deletedialog.findViewById<View>(R.id.rel_btn_no)
        yesButton.setOnClickListener {
            // The row is removed even when no file existed, so the list drops the entry once the
            // user confirms, unless the file stays on disk.
            if (deleteTmpFile(path)) {
                vid_list.removeAt(pos)
                notifyDataSetChanged()
            }
            // The dialog closes whether or not deletion worked. A failure shows only as the error
            // toast from deleteTmpFile.
            deletedialog.dismiss()
        }
        noButton.setOnClickListener {
            deletedialog.dismiss()
        }
        deletedialog.show()
    }

    // Deletes the file and its MediaStore entry
    fun deleteTmpFile(paramString: String): Boolean {
        val localFile = File(paramString)
        if (localFile.exists()) {
            if (!localFile.delete()) {
                Constant.ShowErrorToast(mcontext, "Video could not be deleted!")
                return false
            }
            // The saved videos are on external storage, so the external video table is searched
            // by the file path in the _data column.
            val localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // This removes every row whose _data column equals the path. The count of deleted rows
            // is ignored, so a video with no MediaStore entry still counts as deleted.
            mcontext.contentResolver.delete(
                localUri,
                "_data =?",
                arrayOf<String>(paramString)
            )
        }
        // The success toast is shown once no file is left, whether or not one was found.
        Constant.ShowSuccessToast(mcontext,"Video Deleted Successfully!")
        return true
    }

    var pushanim: Animation? = null
    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        var ivVideoThumb: ImageView
        var tvVideoName: TextView
        var fileDetail: TextView
        var img_delete: ImageView

        init {
            pushanim = AnimationUtils.loadAnimation(mcontext, R.anim.button_push)
            ivVideoThumb = mView.findViewById(R.id.img_thumbnail)
            tvVideoName = mView.findViewById(R.id.filename)
            fileDetail = mView.findViewById(R.id.filedetail)
            img_delete = mView.findViewById(R.id.img_delete)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The animation starts on the tapped cell before the listener is told its position.
            v!!.startAnimation(pushanim)
            itemclick.ItemClick(layoutPosition)
            notifyDataSetChanged()
        }
    }
}
