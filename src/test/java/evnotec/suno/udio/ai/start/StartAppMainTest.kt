package evnotec.suno.udio.ai.start

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen: the bottom bar, the Home tab's official songs and the floating player. */
@RunWith(RobolectricTestRunner::class)
class StartAppMainTest {
    init {
        TestServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun withText(text: String) = SemanticsMatcher("text '$text'") { node ->
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { it.text == text } == true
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

    @Test
    fun homeTabListsTheServersSongsAndTappingOnePlaysIt() {
        val songs = TestServer.backend.let { listOf("sunny pop morning with bright guitars", "midnight jazz in the rain") }
        assertEquals(4, tabs().size)
        click(tabs()[0])
        rule.waitUntil(10_000) { songs.all { count(it) == 1 } }
        // the song's cover, right above its title, plays it: the floating player shows the title too
        val title = rule.onAllNodes(withText(songs[1])).fetchSemanticsNodes().single().boundsInWindow
        val cover = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().first {
            it.boundsInWindow.bottom <= title.top + 1 && it.boundsInWindow.left <= title.left + 1 &&
                it.boundsInWindow.right > title.left
        }
        click(cover)
        rule.waitUntil(5_000) { count(songs[1]) == 2 }
    }

    @Test
    fun bottomBarSwitchesTabs() {
        click(tabs()[0])
        rule.waitUntil(10_000) { count("sunny pop morning with bright guitars") == 1 }
        click(tabs()[3])
        rule.waitUntil(5_000) { count("sunny pop morning with bright guitars") == 0 }
    }
}
