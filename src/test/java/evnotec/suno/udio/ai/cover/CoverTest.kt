package evnotec.suno.udio.ai.cover

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.net.Uri
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.yalantis.ucrop.UCrop
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.CreateTemplateBean
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.CoverActivity
import evnotec.suno.udio.ai.ui.activity.CoverPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The COVER tab from the main screen: a failed voice template is deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MicShadow::class], qualifiers = "w411dp-h891dp")
class CoverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val user: BackendServer.User

    init {
        TestServer.start()
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "v@example.com")
        user = TestServer.backend.userByToken(token)
        user.templatePoint = 1
        UserHelper.saveToken(token)
        // a finished song of the user's own to cover; it leaves the user 10 credits
        runBlocking { ApiClient.createApiService().create(CreateRequest(tag = "folk", title = "Source")) }
        TestServer.backend.songsOf(user).single().status = 1
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun withText(text: String) = SemanticsMatcher("text '$text'") { node ->
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { it.text == text } == true
    }

    private fun count(text: String) = rule.onAllNodes(withText(text)).fetchSemanticsNodes().size

    private fun waitUntil(seconds: Int = 10, cond: () -> Boolean) = rule.waitUntil(seconds * 1000L, cond)

    private fun tap(text: String) {
        waitUntil(30) { count(text) > 0 }
        rule.onAllNodes(withText(text)).onFirst().performClick()
    }

    private fun click(node: SemanticsNode) =
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id && it.root === node.root }).performClick()

    private fun templates() = TestServer.backend.templates.values.filter { it.userId == user.id }

    private fun openCoverTab() {
        val bottom = rule.activity.window.decorView.height
        val clickable = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        click(clickable.filter { it.boundsInWindow.bottom == lowest && lowest > bottom / 2 }.sortedBy { it.boundsInWindow.left }[2])
        waitUntil { count("Warm Alto") == 1 && count("Female") == 1 }
    }

    @Test
    fun failedTemplateIsDeleted() {
        runBlocking { ApiClient.createApiService().createTemplate(CreateTemplateBean(arrayListOf("custom_template/a.wav"), null, "Old", 0)) }
        templates().single().status = 2
        openCoverTab()
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(withText("Female"))).performScrollToNode(withText("Mine"))
        tap("Mine")
        waitUntil { count("Failed") == 1 }
        tap("Delete")
        rule.onNode(withText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitUntil { templates().isEmpty() && count("Failed") == 0 }
    }
}

/**
 * The microphone: stereo 16-bit samples at 44.1 kHz, delivered in real time. (Robolectric's own
 * AudioRecord shadow gives a stereo 16-bit buffer size that is no whole number of frames, which the
 * constructor refuses.)
 */
@Implements(AudioRecord::class)
class MicShadow {
    @Implementation
    fun native_start(syncEvent: Int, sessionId: Int): Int = AudioRecord.SUCCESS

    @Implementation
    fun native_read_in_byte_array(b: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
        Thread.sleep(size * 1000L / 176_400)
        return size
    }

    companion object {
        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int): Int =
            sampleRate / 10 * channelCount * 2
    }
}
