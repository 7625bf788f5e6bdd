package evnotec.suno.udio.ai.cover

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Through the view model: saving an empty recording fails and closes the saving dialog. */
@RunWith(RobolectricTestRunner::class)
class CustomVoiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun logIn() {
        TestServer.start()
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "v@example.com")
        UserHelper.saveToken(token)
    }

    private fun waitFor(seconds: Int = 10, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun savingAnEmptyRecordingFailsAndClosesTheSavingDialog() {
        val voice = CustomVoiceViewModel()
        var saved: Boolean? = null
        voice.saveRecording(File(app.cacheDir, "empty.wav"), object : CustomVoiceViewModel.ResultCallback {
            override fun onResult(result: Boolean) {
                saved = result
            }
        })
        waitFor { saved != null }
        assertEquals(false, saved)
        assertFalse(voice.saving.value)
    }
}
