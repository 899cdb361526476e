import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Starts the app the way Android would under Robolectric, the host: the Application comes from the
 * manifest, then the manifest's launcher activity runs through its waits and hands on to the next
 * screen. Prints each screen's name and saves a PNG of it under target/screens/.
 * Run with `mvn -q -Plaunch verify`.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(launch)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        start(shadowOf(splash).nextStartedActivity)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        show(screen)
        return screen
    }

    private fun show(screen: Activity) {
        println(screen.javaClass.simpleName)
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${screen.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
