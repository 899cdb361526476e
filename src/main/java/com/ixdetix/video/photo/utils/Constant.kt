/*
 * A singleton that holds constants and mutable state shared across the app, together with helpers
 * for formatting time, scaling and saving bitmaps, deleting files and showing styled toasts. The
 * intent keys and request codes are fixed values. The `var` fields are global process state that
 * any caller can read or overwrite, with no synchronization. Callers pass values between screens
 * through them, so each screen sees whatever was written last.
 */
package com.ixdetix.video.photo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri

import com.ixdetix.video.photo.classes.Images
import com.valdesekamdem.library.mdtoast.MDToast

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Formatter

object Constant {
    val APP_FOLDER_NAME = "PhotoOnVideo"
    val REQUEST_FREECROP = 1000

    val REQUEST_BG_GALLERY_IMAGE = 101
    val REQUEST_BG_CAMERA_IMAGE = 102

    var TEMP_IMAGE_FILE_NAME = "temp_image.jpg"
    var CROPPED_VIDEO_PATH: File? = null
    var free_cropped_bitmap: Bitmap? = null

    var EXTRA_TRIM_VIDEO_PATH = "TrimPath"
    var EXTRA_VIDEO_PATH = "video_path"
    var EXTRA_ALBUM_NAME = "Bucketname"
    var TYPE_VIDEO = "video"

    var myworkclick = false


    //Multisticker
    var stickerBitmapArray = ArrayList<String>()
    var photostickerlist = ArrayList<Images>()
    var sticker_value = 0
    var selected_image_uri: Uri? = null

    var SelectEditVideo= true


    /**
     * Integer division drops any leftover milliseconds. For example, 3725000 gives 3725 seconds,
     * which prints "1:02:05", while 65000 gives "01:05". The hours field appears only when it is
     * nonzero.
     */
    fun ConvertMilisecondToTime(timeMilliseccond: Int): String {
        var totalSecs = timeMilliseccond / 1000
        val seconds = totalSecs % 60
        val minutes = totalSecs / 60 % 60
        val hours = totalSecs / 3600

        // A new Formatter is made on each call because format appends to its buffer, so a shared
        // one would join earlier results onto later ones.
        val formatter = Formatter()

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Creates the folder if it is missing but ignores the result of mkdirs. The file itself is
     * never created; only its path is returned.
     */
    fun getConvertedFile(folder: String, fileName: String): File {
        val mFolder = File(folder)
        if (!mFolder.exists()) {
            mFolder.mkdirs()
        }
        return File(mFolder.path + File.separator + fileName)
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept. A 200x100 source drawn to
     * 100x100 uses scales 0.5 and 1.0.
     */
    fun scaleBitmap(bitmap: Bitmap, wantedWidth: Int, wantedHeight: Int): Bitmap {
        val output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val m = Matrix()
        m.setScale(wantedWidth.toFloat() / bitmap.width, wantedHeight.toFloat() / bitmap.height)
        canvas.drawBitmap(bitmap, m, Paint())

        return output
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality argument has no effect. Null
     * arguments throw, but I/O failures are only printed, so the File is returned even when
     * nothing was written.
     */
    fun saveBitmapNoCompression(paramBitmap: Bitmap?, paramString: String?): File {
        if (paramBitmap == null) {
            throw IllegalArgumentException("Image should not be null")
        }

        if (paramString == null) {
            throw IllegalArgumentException("File path should not be null")
        }

        val paramFile = File(paramString)
        if (!paramFile.exists()) {
            try {
                paramFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(paramFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // If the stream could not be opened, no bitmap is written and the possibly empty file is
        // still returned.
        if (fos != null) {
            val bos = BufferedOutputStream(fos)
            paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            try {
                // Closing the buffered stream flushes the pending bytes to the file stream before
                // that stream is closed.
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return paramFile
    }

    /**
     * Removes everything inside the directory but keeps the directory itself. Nothing happens
     * unless the directory exists and is writable.
     */
    fun deleteFileInDir(file: File?) {
        if (file == null) {
            return
        }

        if (file.canWrite() && file.exists() && file.isDirectory) {
            val files = file.listFiles()

            if (files != null) {
                for (child in files) {
                    deleteFile(child)
                }
            }
        }
    }

    /**
     * Deletes depth first, so a directory is empty by the time its own delete runs. Entries that
     * are not writable are skipped, and a parent that still holds such an entry fails to delete
     * without any error.
     */
    fun deleteFile(file: File?) {
        if (file == null) {
            return
        }

        if (file.canWrite() && file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()

                if (files != null) {
                    for (child in files) {
                        deleteFile(child)
                    }
                }
            }

            file.delete()
        }
    }
    //0=Info
    //1=Success
    //2=Warning
    //3=Error

    fun ShowSuccessToast(mContext: Context, toast_message: String) {
        MDToast.makeText(mContext, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show()
    }
    fun ShowInfoToast(mContext: Context, toast_message: String) {
        MDToast.makeText(mContext, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show()
    }
    fun ShowWarningToast(mContext: Context, toast_message: String) {
        MDToast.makeText(mContext, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show()
    }
    fun ShowErrorToast(mContext: Context, toast_message: String) {
        MDToast.makeText(mContext, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show()
    }
}
