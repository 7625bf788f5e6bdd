package evnotec.suno.udio.ai.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import evnotec.suno.udio.ai.stubs.play.PlayBillingDouble
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The start (./run.sh, or mvn test -Dtest=StartApp): the backend stand-in, then the launcher
 * activity and each activity it starts, with a PNG under target/screens/ and the texts of each
 * screen. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestServer.start()
        PlayBillingDouble.install(RuntimeEnvironment.getApplication())
        // first launch: stops at the screen that waits for input (the guide); the host then destroys
        // the finished activities, and a second launch goes the returning user's way
        launch(1).filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }
        val main = launch(10).last().get()
        // the main screen opens on CREATE: a tap on the bottom bar's first button shows HOME's songs
        tapHome(main)
        repeat(30) { idle() }
        show(20, main)
    }

    /** Taps the leftmost of the lowest buttons: the bottom bar's HOME. */
    private fun tapHome(activity: Activity) {
        val buttons = roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }
            .filter { SemanticsActions.OnClick in it.config }
        val lowest = buttons.maxOf { it.boundsInWindow.bottom }
        buttons.filter { it.boundsInWindow.bottom == lowest }.minBy { it.boundsInWindow.left }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun roots(v: View): List<RootForTest> = if (v is RootForTest) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { roots(v.getChildAt(it)) } else emptyList()

    private fun launch(first: Int): List<ActivityController<out Activity>> {
        val started = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(SplashActivity::class.java).setup())
        for (n in first until first + 5) {
            val next = waitForNextActivity()
            show(n, started.last().get())
            if (next == null) break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            started += Robolectric.buildActivity(cls, next).setup()
        }
        return started
    }

    /** Runs the main looper in steps of 100 ms (up to 6 s) until the app starts an activity. */
    private fun waitForNextActivity(): android.content.Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat(60) {
            idle()
            app.nextStartedActivity?.let { return it }
        }
        return null
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun show(n: Int, activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        writePng(bitmap, out)
        println("== screen $n: ${activity.javaClass.simpleName} -> $out")
        texts(view).forEach { println("   $it") }
    }

    private fun texts(v: View): List<String> {
        val found = mutableListOf<String>()
        if (v is RootForTest) {
            v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { found += it.text }
            }
        }
        if (v is TextView && v.visibility == View.VISIBLE && v.text.isNotEmpty()) found += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) found += texts(v.getChildAt(i))
        return found
    }

    private fun writePng(bitmap: Bitmap, out: File) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val img = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        img.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        out.parentFile.mkdirs()
        ImageIO.write(img, "png", out)
    }
}
