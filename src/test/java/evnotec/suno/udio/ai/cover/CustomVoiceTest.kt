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

/** The COVER jobs not yet driven from the screens, through their view models: cover a song, a template from a file and from a recording, code 2, an empty recording. */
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

    private fun templates() = TestServer.backend.templates.values.filter { it.userId == user.id }

    /** An image for the cover and a short audio file, as the pickers would hand them over. */
    private fun coverImage() = File(app.cacheDir, "cover.png").also {
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    private fun uploadAndCreate(audio: File, title: String): CoverTemplateViewModel {
        val vm = CoverTemplateViewModel()
        vm.uploadTemplate(coverImage(), arrayListOf(audio.absolutePath), title)
        waitFor(20) { vm.getUiState().value.createTemplateResult != null }
        assertEquals(Triple(true, 0, null), vm.getUiState().value.createTemplateResult)
        assertTrue(TestServer.backend.objects.containsKey("example-bucket/custom_template/" + audio.name))
        return vm
    }

    @Test
    fun coverOfSongIsCreatedAndPolledToDone() {
        runBlocking { ApiClient.createApiService().create(CreateRequest(tag = "folk", title = "Source")) }
        TestServer.backend.songsOf(user).single().status = 1
        val song = runBlocking { ApiClient.createApiService().getFinishList() }!!.data!!.single()
        val vm = CoverViewModel()
        vm.fetchCoverTemplates()
        waitFor { vm.getUiState().value.templateList.isNotEmpty() }
        val state = vm.getUiState().value
        assertEquals(CoverViewModel.DEFAULT_TEMPLATE, state.templateList[0])
        val template = state.templateList[state.curItemIndex]
        val points = user.point
        vm.createCoverMusic(template.id, song.id)
        waitFor { TestServer.backend.songsOf(user).size == 2 }
        vm.loadPage(1)
        waitFor { vm.getUiState().value.historyList.isNotEmpty() }
        val cover = vm.getUiState().value.historyList.single()
        assertEquals(1, cover.generateType)
        waitFor(20) { vm.getUiState().value.historyList.single().status == 1 }
        assertEquals(points - BackendServer.COST, user.point)
    }

    @Test
    fun templateFromFileIsUploadedCreatedAndPolledReady() {
        user.templatePoint = 1
        val audio = File(app.cacheDir, "voice-file.mp3").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        uploadAndCreate(audio, "My Voice")
        val created = templates().single()
        assertEquals("My Voice", created.name)
        assertTrue(audio.readBytes().contentEquals(TestServer.backend.objects["example-bucket/custom_template/voice-file.mp3"]))
        val cover = CoverViewModel()
        cover.fetchCoverTemplates()
        waitFor(25) { cover.getUiState().value.customTemplateList.any { it.id == created.id && it.isSucceed } }
    }

    @Test
    @Config(shadows = [MicShadow::class])
    fun templateFromRecording() {
        user.templatePoint = 1
        val voice = CustomVoiceViewModel()
        voice.startRecording()
        waitFor(45) { voice.elapsedSeconds.value >= 30 }
        voice.stopRecording()
        val file = File(app.cacheDir, "Audio-rec.wav")
        var saved: Boolean? = null
        voice.saveRecording(file, object : CustomVoiceViewModel.ResultCallback {
            override fun onResult(result: Boolean) {
                saved = result
            }
        })
        waitFor { saved != null }
        assertEquals(true, saved)
        val wav = file.readBytes()
        assertEquals("RIFF", String(wav, 0, 4))
        assertTrue(wav.size > 25 * 176_400)
        assertEquals(0L, voice.elapsedSeconds.value)
        uploadAndCreate(file, "Recorded")
        assertEquals("Recorded", templates().single().name)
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

    @Test
    fun failedTemplateIsDeletedAndMissingPointsGiveCode2() {
        val vm = CoverTemplateViewModel()
        vm.createTemplate("custom_template/c.jpg", arrayListOf("custom_template/a.wav"), "Voice", 0)
        waitFor { vm.getUiState().value.createTemplateResult != null }
        assertEquals(2, vm.getUiState().value.createTemplateResult!!.second)
        vm.updateState { it.copy(createTemplateResult = null) }
        user.templatePoint = 1
        vm.createTemplate("custom_template/c.jpg", arrayListOf("custom_template/a.wav"), "Voice", 0)
        waitFor { vm.getUiState().value.createTemplateResult != null }
        val made = templates().single()
        made.status = 2
        val cover = CoverViewModel()
        cover.fetchCoverTemplates()
        waitFor { cover.getUiState().value.customTemplateList.any { it.id == made.id } }
        val failed = cover.getUiState().value.customTemplateList.single { it.id == made.id }
        assertTrue(failed.isFailed)
        cover.stopModelPolling()
        // The card's delete stores the template's id and raises the dialog; its confirm deletes that id.
        val deleteId = mutableIntStateOf(-1)
        TemplateSelectAction(failed, cover, deleteId)()
        assertTrue(cover.getUiState().value.showDeleteDialog)
        cover.removeTemplateById(deleteId.intValue)
        waitFor { templates().isEmpty() }
        waitFor { cover.getUiState().value.customTemplateList.none { it.id == made.id } }
    }
}
