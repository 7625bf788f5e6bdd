/*
 * Drives CropImageActivity under Robolectric with native graphics. A 300×200 PNG written to the
 * app cache is passed in through getIntent. The main looper is then drained in a loop while the
 * done view is clicked now and then. Once the activity is finishing, the test reads the result it
 * set: RESULT_OK, with uCrop's output URI pointing at a file that is not empty.
 */
package evnotec.suno.udio.ai.cover

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.yalantis.ucrop.UCrop
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.activity.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The cover image crop of the custom voice screen: a picked image comes back cropped to a file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropImageTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun doneReturnsTheCroppedFile() {
        val picked = File(app.cacheDir, "picked.png").also {
            ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", it)
        }
        val controller = Robolectric.buildActivity(
            CropImageActivity::class.java, CropImageActivity.getIntent(app, Uri.fromFile(picked))
        ).setup().visible()
        val activity = controller.get()
        // The crop gets up to 10 s of wall-clock time. Each pass drains the main looper and sleeps
        // 30 ms, so work posted back to the main thread gets a chance to run.
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The click fires only when the clock's remainder mod 500 is under 30, about once per
            // half second with 30 ms passes. For example, 12,010 ms (remainder 10) clicks, while
            // 12,040 ms (remainder 40) does not.
            if (System.currentTimeMillis() % 500 < 30) activity.findViewById<android.view.View>(R.id.done_text).performClick()
            Thread.sleep(30)
        }
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val out = result.resultIntent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        assertTrue(File(out.path!!).length() > 0)
    }
}
