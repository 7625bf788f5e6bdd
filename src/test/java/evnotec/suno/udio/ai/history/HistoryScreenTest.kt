package evnotec.suno.udio.ai.history

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.database.DatabaseHolder
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

/** The HISTORY tab from MainActivity against the stand-in server: songs, their actions, covers, drafts. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val user: BackendServer.User

    init {
        val uid = "history-${System.nanoTime()}"
        UserHelper.saveToken(TestServer.start().login(uid, "$uid@test.io"))
        user = TestServer.backend.userByUid(uid).also { it.point = 1000 }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun str(id: Int) = app.getString(id)
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size
    private fun waitShown(vararg texts: String) = rule.waitUntil(15_000) { texts.all { count(it) > 0 } }
    private fun tap(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun tapInDialog(text: String) =
        rule.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
    private fun tapMore() = rule.onAllNodes(SemanticsMatcher("more") { n ->
        n.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription) { null }
            ?.contains(str(R.string.more_actions)) == true
    }).onFirst().performClick()
    private fun songs() = TestServer.backend.songsOf(user).sortedBy { it.id }
    private fun makeSongs(n: Int): List<BackendServer.Song> = runBlocking {
        repeat(n) { ApiClient.createApiService().create(CreateRequest(tag = "song number $it", customMode = 0)) }
        songs().onEach { it.status = 1 }
    }

    /** The bottom bar's 4th button is HISTORY; the sub-tabs are History, Cover, Drafts. */
    private fun openHistory(subTab: Int = R.string.tabHistory) {
        val bottom = rule.activity.window.decorView.height
        val clickable = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        click(clickable.filter { it.boundsInWindow.bottom == lowest && lowest > bottom / 2 }.sortedBy { it.boundsInWindow.left }[3])
        waitShown(str(subTab))
        click(rule.onAllNodes(hasText(str(subTab))).fetchSemanticsNodes().minBy { it.boundsInWindow.top })
    }

    private fun click(node: SemanticsNode) =
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()

    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun twoSongsShowThePendingOneIsPolledToDoneAndADoneOnePlays() {
        val (done, pending) = makeSongs(2)
        pending.status = 3
        openHistory()
        waitShown(done.title, pending.title)
        rule.waitUntil(15_000) { pending.status == 1 && count(str(R.string.shareText)) == 2 }
        rule.onAllNodes(hasText(done.title)).onFirst().performClick()
        rule.waitUntil(10_000) { count(done.title) >= 2 }
    }

    @Test
    fun renameReachesTheServerAndChangingTheCoverIsForVips() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        tapMore()
        tap(str(R.string.feedback))
        rule.onNode(hasSetTextAction()).performTextReplacement("Renamed song")
        tapInDialog(str(R.string.confirm))
        rule.waitUntil(10_000) { song.title == "Renamed song" && count("Renamed song") > 0 }

        if (count(str(R.string.feedback)) == 0) tapMore()
        tap(str(R.string.feedback))
        tap(str(R.string.cover_hint))
        assertTrue(MemberActivity::class.java.name in started())
        user.forever = true
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { count(str(R.string.upgrade_hint)) == 0 }
        tap(str(R.string.cover_hint))
        val activity = shadowOf(rule.activity)
        val picker = activity.nextStartedActivityForResult.intent
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picked/1")))
        val crop = activity.nextStartedActivityForResult.intent
        val cropped = File(app.cacheDir, "cropped.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cropped)))
        val oldImage = song.imageUrl
        tapInDialog(str(R.string.confirm))
        rule.waitUntil(10_000) { song.imageUrl != oldImage }
    }

    @Test
    fun pageOneAndPageTwoLoad() {
        val songs = makeSongs(12)
        openHistory()
        waitShown(songs.last().title)
        val list = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        // scrolls to the last loaded row each time, so page 2 is asked for and then shown
        rule.waitUntil(20_000) {
            (20 downTo 0).first { runCatching { list.performScrollToIndex(it) }.isSuccess }
            count(str(R.string.no_more_songs)) > 0
        }
        assertTrue(count(songs.first().title) > 0)
    }

    @Test
    fun coverTabListsCoverSongsAndDeletesOne() {
        val (done, failed) = makeSongs(2).onEach { it.generateType = 1 }
        failed.status = 2
        openHistory(R.string.tabCover)
        waitShown(done.title, str(R.string.generateFailedTitle))
        tap(str(R.string.deleteText))
        tapInDialog(str(R.string.delete))
        rule.waitUntil(10_000) { songs().size == 1 && count(str(R.string.generateFailedTitle)) == 0 }
        assertEquals(done.id, songs().single().id)
    }

    @Test
    fun draftIsListedRenamedSurvivesARestartImportsAndDeletes() {
        val drafts = DraftViewModel(HomeViewModel())
        drafts.addDraft(DraftEntity(name = "Night draft", musicTitle = "Moon", musicStyle = "jazz", lyrics = "la la"))
        rule.waitUntil(10_000) { drafts.uiState.value.insertResultValue != null }
        openHistory(R.string.tabDrafts)
        waitShown("Night draft", "jazz")
        // the row's icons, left to right: rename, import, delete
        fun icons(): List<SemanticsNode> {
            val name = rule.onAllNodes(hasText("Night draft").or(hasText("Renamed draft")), useUnmergedTree = true)
                .fetchSemanticsNodes().first().boundsInWindow
            return rule.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes()
                .filter { it.boundsInWindow.left >= name.right && it.boundsInWindow.top < name.bottom + 80 && it.boundsInWindow.bottom > name.top }
                .sortedBy { it.boundsInWindow.left }
        }
        click(icons()[0])
        rule.onNode(hasSetTextAction()).performTextReplacement("Renamed draft")
        tapInDialog(str(R.string.confirm))
        waitShown("Renamed draft")

        rule.activityRule.scenario.recreate()
        openHistory(R.string.tabDrafts)
        waitShown("Renamed draft")
        click(icons()[1])
        waitShown("Moon", "la la")

        openHistory(R.string.tabDrafts)
        waitShown("Renamed draft")
        click(icons()[2])
        tapInDialog(str(R.string.delete_draft))
        waitShown(str(R.string.draft_empty_tip))
        var left = -1
        thread { left = DatabaseHolder.getDatabase().draftDao().getAll().size }.join()
        assertEquals(0, left)
    }
}
