package com.ixdetix.video.photo

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileInputStream
import java.time.Duration

/**
 * The host's part, which a device would supply: videos made with ffmpeg, their metadata as
 * ffprobe reads it, and the media store's rows.
 */
object Host {
    init {
        // The host's native FileDescriptor code sets itself up on its first call; made first on one of
        // Glide's decode threads, it uses the main thread's JNIEnv there and the JVM aborts or hangs.
        // So the first decode through a FileDescriptor is made here, on the main thread.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "first-decode")
        file.writeBytes(byteArrayOf(0, 0, 0, 0))
        FileInputStream(file).use { BitmapFactory.decodeFileDescriptor(it.fd) }
    }

    /**
     * Makes a clip with a test pattern and a tone, with a key frame each second as a phone camera
     * makes (a stream copy cuts at key frames), and tells the media shadows what it holds.
     */
    fun video(file: File, seconds: Int, size: String = "320x240"): File {
        file.parentFile!!.mkdirs()
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=$seconds:size=$size:rate=25",
            "-f", "lavfi", "-i", "sine=duration=$seconds", "-shortest", "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", file.path)
        return know(file)
    }

    /** Registers the real duration and size of a video file with the media shadows. */
    fun know(file: File): File {
        val ms = (durationOf(file) * 1000).toInt().toString()
        val (w, h) = probe(file, "stream=width,height", "v:0").split(",")
        val context = RuntimeEnvironment.getApplication()
        for (source in listOf(DataSource.toDataSource(file.path),
                DataSource.toDataSource(context, Uri.parse(file.path)),
                DataSource.toDataSource(context, Uri.fromFile(file)))) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, ms)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, w)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, h)
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
        }
        return file
    }

    /** The duration of a media file in seconds, from ffprobe. */
    fun durationOf(file: File): Double = probe(file, "format=duration", null).toDouble()

    /** The RGB colour at (x, y) of the frame at the given second, from ffmpeg. */
    fun pixel(file: File, second: Double, x: Int, y: Int): Int {
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-ss", second.toString(), "-i", file.path,
            "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:$x:$y", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
            .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null"))).start()
        val b = p.inputStream.readBytes()
        p.waitFor()
        return (b[0].toInt() and 255 shl 16) or (b[1].toInt() and 255 shl 8) or (b[2].toInt() and 255)
    }

    private fun probe(file: File, entries: String, stream: String?): String {
        val args = mutableListOf("ffprobe", "-v", "error")
        if (stream != null) args += listOf("-select_streams", stream)
        return run(*(args + listOf("-show_entries", entries, "-of", "csv=p=0", file.path)).toTypedArray()).trim()
    }

    private fun run(vararg command: String): String {
        val p = ProcessBuilder(*command).redirectErrorStream(true)
            .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null"))).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { out }
        return out
    }

    /** Registers a media store answering for the "media" authority with the given video rows. */
    fun mediaStore(vararg videos: Map<String, Any?>) {
        MediaStoreProvider.rows = videos.toList()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    /** A video row as the media store holds it. */
    fun row(file: File, bucket: String, dateAdded: Long, id: Int = dateAdded.toInt()): Map<String, Any?> = mapOf(
        MediaStore.Video.Media._ID to id,
        MediaStore.Video.Media.BUCKET_ID to bucket.hashCode(),
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME to bucket,
        MediaStore.Video.Media.DISPLAY_NAME to file.name,
        MediaStore.Video.Media.DATA to file.path,
        MediaStore.Video.Media.DURATION to if (file.exists()) (durationOf(file) * 1000).toLong() else 0L,
        MediaStore.Video.Media.DATE_ADDED to dateAdded)

    /** Answers video queries with the rows, filtered by "column =?" and sorted by a column. */
    class MediaStoreProvider : ContentProvider() {
        companion object {
            var rows: List<Map<String, Any?>> = emptyList()
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           args: Array<out String>?, sortOrder: String?): Cursor {
            var found = rows
            if (selection != null) {
                val column = selection.substringBefore("=").trim()
                found = found.filter { it[column]?.toString() == args!![0] }
            }
            if (sortOrder != null) found = found.sortedBy { it[sortOrder] as Long }
            val columns = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: emptyArray()
            val cursor = MatrixCursor(columns)
            for (row in found) cursor.addRow(columns.map { row[it] })
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}

/**
 * FileProvider keeps each authority's folders in a static map, which outlives the test, while the
 * host gives each test new folders: a test that shares through it forgets them when it ends.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}

/** Runs the main looper until the condition holds, for work that finishes on a background thread. */
fun until(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Keeps the crop screen's frame for the crop that the activity started, then takes the photo whole from the free crop. */
fun cropWhole(activity: Activity) {
    val main = shadowOf(Looper.getMainLooper())
    val crop = shadowOf(activity).nextStartedActivityForResult.intent
    val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get().also { main.idleFor(Duration.ofMillis(100)) }
    val bar = (cropper.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
    bar.getChildAt(2).performClick()
    shadowOf(activity).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    val free = shadowOf(activity).nextStartedActivityForResult.intent
    val freeCrop = Robolectric.buildActivity(FreeCropActivity::class.java, free).setup().get()
    freeCrop.findViewById<View>(R.id.done).performClick()
    until { main.idleFor(Duration.ofMillis(100)); freeCrop.isFinishing }
    shadowOf(activity).receiveResult(free, shadowOf(freeCrop).resultCode, shadowOf(freeCrop).resultIntent)
}

/** Opens a screen as a store user with ads, then sends it to the background and brings it back. */
fun <T : Activity> reopenedAsStoreUser(screen: Class<T>, intent: Intent? = null): T {
    installedBy("com.android.vending")
    return Robolectric.buildActivity(screen, intent).setup().pause().stop().restart().resume().get().also { processInFront() }
}

/**
 * ProcessLifecycleOwner is set up once for all tests and loses count of started screens when a
 * test's application replaces the last one: this tells it that the process is in front.
 */
fun processInFront() {
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
}

/** A loaded interstitial that the ads service then fails to show. */
class UnshownInterstitial : InterstitialAd() {
    private var callback: FullScreenContentCallback? = null
    override fun getFullScreenContentCallback() = callback
    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    override fun show(activity: Activity) = callback!!.onAdFailedToShowFullScreenContent(AdError(0, "not shown"))
}

/** A finger's tap on the centre of a child of a list. */
fun tap(list: RecyclerView, child: View) {
    val x = child.left + child.width / 2f
    val y = child.top + child.height / 2f
    val t = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** MediaPlayer's video size from the metadata Host registers (ShadowMediaPlayer keeps none). */
@Implements(MediaPlayer::class)
class SizedMediaPlayer : ShadowMediaPlayer() {
    @Implementation
    override fun getVideoWidth() = size(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)

    @Implementation
    override fun getVideoHeight() = size(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

    private fun size(key: Int): Int {
        val retriever = MediaMetadataRetriever()
        shadowOf(retriever).setDataSource(dataSource)
        return retriever.extractMetadata(key)?.toInt() ?: 0
    }
}

/** The host's image decoding for MediaStore.Images.Media.getBitmap, which Robolectric answers with a blank bitmap. */
@Implements(MediaStore.Images.Media::class)
class ShadowImagesMedia {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}
