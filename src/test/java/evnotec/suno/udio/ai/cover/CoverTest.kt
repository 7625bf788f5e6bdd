/*
 * Drives the COVER tab and the custom voice screen of the main activity against the in-process
 * test server, finding Compose nodes by exact text and by their position on screen. The
 * constructor creates a user with one template point and one finished song before the rule's
 * activity starts. Helpers then tap through the screens and answer the picker and crop requests
 * that a screen starts for a result. They also poll while advancing the main looper. Microphone
 * input comes from MicShadow, which paces reads to real time.
 */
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
import androidx.compose.ui.test.ExperimentalTestApi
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
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.CreateTemplateBean
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.CoverActivity
import evnotec.suno.udio.ai.ui.activity.CoverPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import android.os.Looper
import java.time.Duration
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

/** The COVER tab from the main screen: cover a song, make a voice template from a file and from a recording, delete a failed one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MicShadow::class], qualifiers = "w411dp-h891dp")
class CoverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val user: BackendServer.User

    /**
     * Kotlin runs this block before the rule field declared below is initialised, so the server,
     * the user and the saved token are in place for the activity.
     */
    init {
        TestServer.start()
        val token = TestServer.backend.login("cover-" + System.nanoTime(), "v@example.com")
        user = TestServer.backend.userByToken(token)
        // One template point, which the file test below lowers to zero to get the refusal and then
        // restores.
        user.templatePoint = 1
        UserHelper.saveToken(token)
        // a finished song of the user's own to cover; it leaves the user 10 credits
        runBlocking { ApiClient.createApiService().create(CreateRequest(tag = "folk", title = "Source")) }
        // The created song is the user's only one, and status 1 marks it finished so it can be
        // picked as a source.
        TestServer.backend.songsOf(user).single().status = 1
    }

    // effects on a standard dispatcher: flows collected on IO threads while the main thread composes lost the picker's list now and then
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    /**
     * Matches a node whose Text entries include exactly this string. A longer text that contains
     * it, such as "Source (Warm Alto)", does not match "Source".
     */
    private fun withText(text: String) = SemanticsMatcher("text '$text'") { node ->
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { it.text == text } == true
    }

    private fun count(text: String) = rule.onAllNodes(withText(text)).fetchSemanticsNodes().size

    /** Waits on [cond], moving the main looper on meanwhile (Handler posts, Dispatchers.Main). */
    private fun waitUntil(seconds: Int = 10, cond: () -> Boolean) =
        rule.waitUntil(seconds * 1000L) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rule.waitForIdle(); cond() }

    private fun tap(text: String) {
        waitUntil { count(text) > 0 }
        rule.onAllNodes(withText(text)).onFirst().performClick()
    }

    /**
     * Matches by semantics id and root together, so a node with the same id under another window
     * is not taken.
     */
    private fun click(node: SemanticsNode) =
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id && it.root === node.root }).performClick()

    /** The tappable node of [activity] right under the text (for the image-only buttons). */
    private fun below(activity: Activity, text: String): SemanticsNode {
        var found: SemanticsNode? = null
        waitUntil {
            // Only the text in the given activity's window counts, since the main screen can show
            // the same text.
            val t = rule.onAllNodes(withText(text)).fetchSemanticsNodes().firstOrNull { (it.root as? ViewRootForTest)?.view?.context === activity }?.boundsInWindow
            // Candidates start at or below the text's bottom edge, with 1 pixel of slack, and
            // overlap it horizontally. The one whose top is highest is taken.
            found = t?.let { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter {
                val b = it.boundsInWindow
                (it.root as? ViewRootForTest)?.view?.context === activity && b.top >= t.bottom - 1 && b.left < t.right && b.right > t.left
            }.minByOrNull { it.boundsInWindow.top } }
            found != null
        }
        return found!!
    }

    /** Answers the activity the screen started for a result, as the picker or the crop screen would. */
    private fun answer(activity: Activity, result: Intent) {
        // plain starts (request code -1) are in Robolectric's list too: skip them
        var asked: Intent? = null
        // Each call takes the next queued request off the list, so looping drains plain starts
        // until one with a request code appears.
        waitUntil { asked = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 }?.intent; asked != null }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result)
    }

    /**
     * Consumes the app's started-activity queue up to the first match, or all of it when none
     * matches.
     */
    private fun started(cls: Class<*>) = generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == cls.name }

    private fun templates() = TestServer.backend.templates.values.filter { it.userId == user.id }

    /** The bottom bar's buttons, left to right: HOME, CREATE, COVER, HISTORY. */
    private fun openTab(index: Int) {
        val bottom = rule.activity.window.decorView.height
        val clickable = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        // The bar row is the set of clickable nodes with the lowest bottom edge, used only when
        // that edge lies in the lower half of the window. The nodes are ordered by their left edge
        // and then indexed.
        click(clickable.filter { it.boundsInWindow.bottom == lowest && lowest > bottom / 2 }.sortedBy { it.boundsInWindow.left }[index])
    }

    private fun openCoverTab() {
        openTab(2)
        // Each of the two texts showing exactly once means the voice grid has loaded.
        waitUntil { count("Warm Alto") == 1 && count("Female") == 1 }
    }

    /** The "add voice" card, first in the grid, opens the custom voice screen. */
    private fun openCustomVoice(): CoverActivity {
        openCoverTab()
        val alto = rule.onNode(withText("Warm Alto")).fetchSemanticsNode().boundsInWindow
        // The add card sits left of Warm Alto in the same row, and of the clickables in that strip
        // the smallest by area is taken.
        click(rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter {
            val b = it.boundsInWindow
            b.right <= alto.left && b.top >= alto.top - 1 && b.bottom <= alto.bottom + 1
        }.minBy { it.size.width * it.size.height })
        // The click only queues the intent. Other starts ahead of it are skipped, and Robolectric
        // builds the custom voice screen from it.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == CoverActivity::class.java.name }
        return Robolectric.buildActivity(CoverActivity::class.java, intent).setup().get()
    }

    /** From the audio list: a picked and cropped cover image, a name, then create. */
    private fun nameAndCreate(cover: CoverActivity, name: String) {
        tap("Next")
        waitUntil { count("Create voice") == 1 }
        // the cover image area: the big square tap target
        click(rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().first { it.size.width == it.size.height && it.size.width > 100 && (it.root as? ViewRootForTest)?.view?.context === cover })
        // A blank 64 by 64 PNG serves both as the picked image and as the crop output.
        val image = File(app.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The picker is answered first and the crop screen second, in the order the screen asks
        // for them.
        answer(cover, Intent().setData(Uri.fromFile(image)))
        answer(cover, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(image)))
        rule.onNode(hasSetTextAction()).performTextInput(name)
        tap("Create voice")
    }

    /** Back on the main screen the user's templates are polled until the new one is ready. */
    private fun polledReady(name: String) {
        waitUntil(30) { templates().any { it.name == name } }
        // Ready means the name shows once, no Processing label remains, and the server's single
        // template has status 1.
        waitUntil(40) { count(name) == 1 && count("Processing") == 0 && templates().single().status == 1 }
    }

    @Test
    fun coverOfASongIsCreatedAndPolledToDoneInHistory() {
        openCoverTab()
        tap("Warm Alto")
        tap("Pick song")
        tap("Source")
        tap("Confirm")
        waitUntil { count("Source") == 1 && count("Confirm") == 0 }
        tap("Generate cover")
        waitUntil { count("Source (Warm Alto)") == 1 }
        val done = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        // The cover is the user's second song. It is done when the server sets its status to 1 and
        // no indeterminate progress bar remains on screen.
        waitUntil(40) { TestServer.backend.songsOf(user)[1].status == 1 && rule.onAllNodes(done).fetchSemanticsNodes().isEmpty() }
        // Creating the cover spends COST credits from the 10 left after the source song.
        assertEquals(10 - BackendServer.COST, user.point)
    }

    @Test
    fun anExtendedSongsCoverMusicInHistoryIsCoveredOnTheCoverTab() {
        // Marking the source as an extended song makes History's more-actions menu offer to cover
        // it.
        TestServer.backend.songsOf(user).single().type = MusicHistoryBean.EXTEND_MUSIC
        openTab(3)
        waitUntil { count("Source") == 1 }
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(app.getString(R.string.more_actions)))).performClick()
        tap(app.getString(R.string.cover_music))
        // The COVER tab opens with the song already chosen, so the Pick song button is not shown.
        waitUntil { count("Warm Alto") == 1 && count("Source") == 1 && count("Pick song") == 0 }
        tap("Warm Alto")
        tap("Generate cover")
        waitUntil { count("Source (Warm Alto)") == 1 }
        val cover = TestServer.backend.songsOf(user)[1]
        // A cover started from History is stored with generate type 1.
        assertEquals(1, cover.generateType)
        waitUntil(40) { cover.status == 1 }
    }

    @Test
    fun templateFromAFileAfterTheTemplatePointPrompt() {
        // Every audio file reports a duration of 45 seconds, which the screen shows as 00:45.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(45_000, 0) }
        val cover = openCustomVoice()
        tap("Upload audio")
        // The file holds 3000 bytes of a counting pattern, and the upload is later found among the
        // server's objects by these exact bytes.
        val audio = File(app.cacheDir, "voice.mp3").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        answer(cover, Intent().setData(Uri.fromFile(audio)))
        waitUntil { count("00:45") == 1 }
        // With no template points the create is refused: the purchase screen starts and a toast
        // explains why.
        user.templatePoint = 0
        nameAndCreate(cover, "My Voice")
        waitUntil(20) { started(CoverPurchaseActivity::class.java) }
        assertEquals("Not enough voice template points", ShadowToast.getTextOfLatestToast())
        // With the point restored, the same form is submitted again.
        user.templatePoint = 1
        tap("Create voice")
        polledReady("My Voice")
        assertTrue(TestServer.backend.objects.values.any { it.contentEquals(audio.readBytes()) })
    }

    @Test
    fun templateFromARecordingOfAtLeast30Seconds() {
        // Granted up front so that recording can start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val cover = openCustomVoice()
        tap("Record voice")
        // The record button sits under the 0:00 timer.
        click(below(cover, "0:00"))
        waitUntil { count("0:01") == 1 }
        // Submitting after one second is refused with a toast.
        click(below(cover, "Submit"))
        assertEquals("Record at least 30 seconds", ShadowToast.getTextOfLatestToast())
        // MicShadow paces reads in real time, so reaching 0:30 takes about 30 real seconds.
        waitUntil(45) { count("0:30") == 1 }
        click(below(cover, "Submit"))
        nameAndCreate(cover, "Recorded")
        polledReady("Recorded")
        // The upload is a WAV file (RIFF header) longer than 25 seconds at 176,400 bytes a second.
        assertTrue(TestServer.backend.objects.values.any { String(it, 0, 4) == "RIFF" && it.size > 25 * 176_400 })
    }

    @Test
    fun failedTemplateIsDeleted() {
        // A template made through the API and then set to status 2, which the grid shows as
        // Failed.
        runBlocking { ApiClient.createApiService().createTemplate(CreateTemplateBean(arrayListOf("custom_template/a.wav"), null, "Old", 0)) }
        templates().single().status = 2
        openCoverTab()
        // The list that holds the Female filter is scrolled until its Mine entry is in view.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(withText("Female"))).performScrollToNode(withText("Mine"))
        tap("Mine")
        waitUntil { count("Failed") == 1 }
        tap("Delete")
        // Delete appears both on the item and in the confirmation dialog, and only the dialog's
        // button confirms.
        waitUntil { rule.onAllNodes(withText("Delete") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(withText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // Done when the server has no templates left for the user and the Failed label is gone.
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
    /**
     * Starting always succeeds without any native recorder.
     */
    @Implementation
    fun native_start(syncEvent: Int, sessionId: Int): Int = AudioRecord.SUCCESS

    @Implementation
    fun native_read_in_byte_array(b: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
        // Sleeps as long as the bytes last at 176,400 bytes a second (44,100 frames of 2 channels
        // by 2 bytes each), so 17,640 bytes take 100 ms. The buffer is left as passed, and its
        // full size is reported as read.
        Thread.sleep(size * 1000L / 176_400)
        return size
    }

    companion object {
        /**
         * Gives a tenth of a second of audio in bytes. At 44,100 Hz and 2 channels that is 4,410 ×
         * 2 × 2 = 17,640, a whole number of 4-byte frames.
         */
        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int): Int =
            sampleRate / 10 * channelCount * 2
    }
}
