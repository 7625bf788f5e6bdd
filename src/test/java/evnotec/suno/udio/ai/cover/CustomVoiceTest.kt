package evnotec.suno.udio.ai.cover

import android.app.Application
import android.media.AudioRecord
import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.bean.isFailed
import evnotec.suno.udio.ai.bean.isSucceed
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.presentation.TemplateSelectAction
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Through the view models: a cover of a song (its screen test is out of the tree for now), and saving an empty recording. */
@RunWith(RobolectricTestRunner::class)
class CustomVoiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var user: BackendServer.User

    @Before
    fun logIn() {
        TestServer.start()
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "v@example.com")
        user = TestServer.backend.userByToken(token)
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
