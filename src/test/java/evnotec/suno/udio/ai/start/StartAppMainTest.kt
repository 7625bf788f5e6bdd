package evnotec.suno.udio.ai.start

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.test.platform.app.InstrumentationRegistry
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.time.Duration

/** The main screen: the bottom bar, tab events, back, the Home tab's official songs played in the floating player. */
@RunWith(RobolectricTestRunner::class)
class StartAppMainTest {
    init {
        TestServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun withText(text: String) = textWhere("'$text'") { it == text }

    private fun textWhere(name: String, p: (String) -> Boolean) = SemanticsMatcher("text $name") { node ->
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { p(it.text) } == true
    }

    private fun count(text: String) = rule.onAllNodes(withText(text)).fetchSemanticsNodes().size

    private fun click(node: SemanticsNode) =
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()

    /** The bottom bar's four buttons, left to right: HOME, CREATE, COVER, HISTORY. */
    private fun tabs(): List<SemanticsNode> {
        val bottom = rule.activity.window.decorView.height
        val clickable = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        return clickable.filter { it.boundsInWindow.bottom == lowest && lowest > bottom / 2 }
            .sortedBy { it.boundsInWindow.left }
    }

    private val songs = listOf("sunny pop morning with bright guitars", "midnight jazz in the rain")

    /** On the Home tab, taps the second song's cover, right above its title. */
    private fun playSecondSong() {
        click(tabs()[0])
        rule.waitUntil(10_000) { songs.all { count(it) == 1 } }
        val title = rule.onAllNodes(withText(songs[1])).fetchSemanticsNodes().single().boundsInWindow
        val cover = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().first {
            it.boundsInWindow.bottom <= title.top + 1 && it.boundsInWindow.left <= title.left + 1 &&
                it.boundsInWindow.right > title.left
        }
        click(cover)
    }


    @Test
    fun homeTabListsTheServersSongsAndTappingOnePlaysIt() {
        assertEquals(4, tabs().size)
        playSecondSong()
        // the floating player shows the title too
        rule.waitUntil(5_000) { count(songs[1]) == 2 }
    }

    @Test
    fun bottomBarSwitchesTabs() {
        click(tabs()[0])
        rule.waitUntil(10_000) { count(songs[0]) == 1 }
        click(tabs()[3])
        rule.waitUntil(5_000) { count(songs[0]) == 0 && count("Drafts") == 1 }
        click(tabs()[2])
        rule.waitUntil(5_000) { count("Drafts") == 0 && count("Create cover") == 1 }
    }

    @Test
    fun eventsSwitchTabs() {
        val history = rule.activity.javaClass.getDeclaredField("historyViewModel")
            .apply { isAccessible = true }.get(rule.activity) as HistoryViewModel
        // a song created (HomeViewModel), then a cover created (CoverViewModel): the History tab
        EventBus.getInstance().post(String::class.java, "event_create_music_succeed", "event_create_music_succeed")
        rule.waitUntil(5_000) { count("Drafts") == 1 }
        assertEquals(0, history.uiStateFlow.value.tabIndex)
        EventBus.getSender().post(String::class.java, "event_create_cover_music_succeed", "event_create_cover_music_succeed")
        rule.waitUntil(5_000) { history.uiStateFlow.value.tabIndex == 1 }
        // a custom voice created (CoverTemplateScreen): its event, then MainActivity.start(ctx, 2)
        // into the running (singleTask) activity
        EventBus.getInstance().postEvent(String::class.java, "event_refresh_cover_template", "event_refresh_cover_template")
        MainActivity.start(rule.activity, 2)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent)
        rule.waitUntil(5_000) { count("Drafts") == 0 && count("Create cover") == 1 }
    }

    @Test
    fun backPressedTwiceExitsOnceDoesNot() {
        val back = rule.activity.onBackPressedDispatcher
        rule.runOnIdle { back.onBackPressed() }
        rule.waitForIdle()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(rule.activity.isFinishing)
        // the second press ends the process (exitProcess): caught here as the exit check's refusal
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { back.onBackPressed() }
        } finally {
            System.setSecurityManager(null)
        }
    }

    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    @Config(qualifiers = "w411dp-h1400dp") // the play page's controls on screen
    fun floatPlayerOpensThePlayPagePausesAndResumes() {
        playSecondSong()
        rule.waitUntil(5_000) { count(songs[1]) == 2 }
        // the floating player's buttons are the lowest above the bottom bar: the leftmost, its cover, opens the play page
        val bar = tabs()[0].boundsInWindow.top
        val above = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.boundsInWindow.bottom < bar }
        click(above.filter { it.boundsInWindow.bottom == above.maxOf { n -> n.boundsInWindow.bottom } }.minBy { it.boundsInWindow.left })
        rule.waitUntil(5_000) { count("Prompt") == 1 }
        // it plays to its end (the stand-in's tone lasts seconds, and Robolectric's audio track takes it at once)
        val player = AiMusicPlayHelper.player!!
        rule.waitUntil(10_000) { tick(); player.playbackState == Player.STATE_ENDED && player.currentPosition > 0 }
        // the page's play/pause button: the nearest button left of (and above) the elapsed time
        val time = rule.onAllNodes(hasAnyAncestor(isDialog()) and textWhere("a time") { Regex("\\d+:\\d\\d").matches(it) })
            .fetchSemanticsNodes().minBy { it.boundsInWindow.left }.boundsInWindow
        val toggle = rule.onAllNodes(hasAnyAncestor(isDialog()) and hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInWindow.right <= time.left && it.boundsInWindow.top < time.bottom }.maxBy { it.boundsInWindow.top }
        // Media3's own thread held, so the button's commands are seen as sent: again from the start, pause, resume
        val playback = shadowOf(player.playbackLooper).apply { pause() }
        try {
            click(toggle)
            assertTrue(player.playWhenReady && player.currentPosition == 0L)
            click(toggle)
            assertFalse(player.playWhenReady)
            click(toggle)
            assertTrue(player.playWhenReady)
        } finally {
            playback.unPause()
        }
        rule.waitUntil(10_000) { tick(); player.playbackState == Player.STATE_ENDED && player.currentPosition > 0 }
    }
}
