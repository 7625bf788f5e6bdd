/*
 * Exercises CustomVoiceViewModel and CoverTemplateViewModel directly under Robolectric. Before
 * every test, the server is started and a freshly logged-in user is given one template point. Each
 * test starts work on a view model and then polls with waitFor, which drains the main looper
 * between short sleeps until a condition holds or the time runs out. The microphone is swapped per
 * test through AudioRecord shadows named in @Config. Uploads are checked against the backend's
 * templates and objects maps.
 */
package evnotec.suno.udio.ai.cover

import android.app.Application
import android.media.AudioRecord
import android.os.Looper
import android.os.Parcel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel
import kotlinx.coroutines.job
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Through the view models: recording (empty save, a recorder that fails to start, pause and resume)
 * and voice templates uploaded to the server's S3 stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CustomVoiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun logIn() {
        TestServer.start()
        // The nanoTime suffix keeps every login name distinct across tests and within a test.
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "v@example.com")
        TestServer.backend.userByToken(token).templatePoint = 1
        UserHelper.saveToken(token)
    }

    /**
     * Polls cond until it holds. Once seconds × 1000 ms of wall time pass, check throws
     * IllegalStateException("timed out"); the default 10 gives a 10,000 ms budget. Draining the
     * main looper on each pass lets updates posted there run.
     */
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
        // The file is never written by the test. The callback must report false, and saving must
        // be back to false afterwards.
        voice.saveRecording(File(app.cacheDir, "empty.wav"), object : CustomVoiceViewModel.ResultCallback {
            override fun onResult(result: Boolean) {
                saved = result
            }
        })
        waitFor { saved != null }
        assertEquals(false, saved)
        assertFalse(voice.saving.value)
    }

    @Test
    @Config(shadows = [DeadMicShadow::class])
    fun aRecorderThatFailsToStartIsNotShownRecording() {
        val voice = CustomVoiceViewModel()
        voice.startRecording()
        // Waits until the view model's scope has no child job left, meaning startRecording's work
        // has ended, before reading recording.
        waitFor { voice.viewModelScope.coroutineContext.job.children.none() }
        assertFalse(voice.recording.value)
    }

    @Test
    @Config(shadows = [MicShadow::class])
    fun pauseAndResumeWithinASecondTicksOncePerSecond() {
        val voice = CustomVoiceViewModel()
        voice.startRecording()
        waitFor { voice.recording.value }
        Thread.sleep(300)
        voice.pauseRecording()
        Thread.sleep(300)
        val resumed = System.nanoTime()
        voice.startRecording()
        waitFor(15) { voice.elapsedSeconds.value >= 4 }
        voice.stopRecording()
        // Requires at least 3,900 ms between resuming and elapsedSeconds reaching 4, so the ~300
        // ms recorded before the pause must not bring the ticks forward. With that 300 ms carried
        // over, 4 would be reached about 3,700 ms after resuming and fail.
        assertTrue((System.nanoTime() - resumed) / 1_000_000 >= 3_900)
    }

    /** A voice template from a cover image and one audio file, as the create button starts it. */
    private fun upload(audio: File, title: String) = CoverTemplateViewModel().apply {
        // Rewrites the same 64×64 JPEG cover.jpg on every call.
        val image = File(app.cacheDir, "cover.jpg").also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        uploadTemplate(image, arrayListOf(audio.path), title)
    }

    /**
     * Writes 3000 bytes, all equal to fill, into <dir>/Audio-1.wav. Two users' files therefore
     * share the name Audio-1.wav but differ in content.
     */
    private fun audio(dir: String, fill: Byte) =
        File(app.cacheDir, dir).apply { mkdirs() }.resolve("Audio-1.wav").apply { writeBytes(ByteArray(3000) { fill }) }

    @Test
    fun sameNamedRecordingsOfTwoUsersKeepTheirOwnAudio() {
        val first = audio("a", 1)
        val title = "First " + System.nanoTime()
        upload(first, title)
        waitFor(20) { TestServer.backend.templates.values.any { it.name == title } }
        // The second user logs in only after the first template exists on the server, so the first
        // upload ran entirely under the first token.
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "w@example.com")
        TestServer.backend.userByToken(token).templatePoint = 1
        UserHelper.saveToken(token)
        val second = "Second " + System.nanoTime()
        upload(audio("b", 2), second)
        waitFor(20) { TestServer.backend.templates.values.any { it.name == second } }
        // The first template's single audio key must match exactly one stored object by suffix.
        // That object must hold the first user's bytes (all 1s), not the second user's same-named
        // file (all 2s).
        val key = TestServer.backend.templates.values.single { it.name == title }.audioKeys.single()
        assertArrayEquals(first.readBytes(), TestServer.backend.objects.entries.single { it.key.endsWith(key) }.value)
    }

    @Test
    fun aFailedAudioUploadClearsTheLoading() {
        val objects = TestServer.backend.objects.size
        val model = upload(audio("c", 3), "Lapsed")
        // The cover goes up first; the audio follows only once the main looper hands on its completion.
        val end = System.currentTimeMillis() + 20_000
        // This wait sleeps without draining the looper, so the audio upload queued behind the
        // cover's completion stays pending while the credentials are cleared.
        while (TestServer.backend.objects.size == objects) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
        // the upload credentials lapse in between
        synchronized(TestServer.backend) {
            // Both sets are cleared while holding the backend object's lock. The field names are
            // looked up by reflection, so renaming them in BackendServer breaks this test only at
            // run time.
            ReflectionHelpers.getField<MutableSet<String>>(TestServer.backend, "sessionTokens").clear()
            ReflectionHelpers.getField<MutableSet<String>>(TestServer.backend, "accessKeys").clear()
        }
        // Draining the looper now lets the audio upload start with the lapsed credentials. The
        // failed-upload dialog flag must rise and isLoading must end false.
        waitFor(20) { model.getUiState().value.showUploadFailedDialog }
        assertFalse(model.getUiState().value.isLoading)
    }
}

/** A microphone that can't be opened: the recorder is left uninitialised. */
@Implements(AudioRecord::class)
class DeadMicShadow {
    /**
     * Robolectric runs this in place of AudioRecord's native setup. The parameter list has to
     * match that native method on the SDK under test, or the shadow is not applied.
     */
    @Implementation
    fun native_setup(
        self: Any?, attributes: Any?, sampleRate: IntArray?, channelMask: Int, channelIndexMask: Int, audioFormat: Int,
        buffSizeInBytes: Int, sessionId: IntArray?, attributionSource: Parcel?, nativeRecord: Long, maxHistoryMs: Int, halFlags: Int
    ): Int = AudioRecord.ERROR

    companion object {
        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int): Int =
            sampleRate / 10 * channelCount * 2
    }
}
