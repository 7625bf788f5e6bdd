/*
 * Drives MainActivity's HISTORY tab under Robolectric against the in-process TestServer backend.
 * Each test creates songs on the server or drafts in Room, opens a sub-tab, taps Compose semantics
 * nodes, then checks both the screen and the server's or database's state. Every test instance
 * logs in a fresh user with 1000 points before the activity rule launches. Waits advance the main
 * looper in 100 ms steps so that polling and coroutines resumed there move on. Toasts and started
 * activities are read from Robolectric's shadows.
 */
package evnotec.suno.udio.ai.history

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import evnotec.suno.udio.ai.ui.activity.CertificateActivity
import androidx.lifecycle.Lifecycle
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.database.DatabaseHolder
import evnotec.suno.udio.ai.utils.AppFileStore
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File
import kotlin.concurrent.thread

/** The HISTORY tab from MainActivity against the stand-in server: songs, their actions, covers, drafts. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val user: BackendServer.User

    /**
     * JUnit builds a new instance for each test, so the nanoTime uid gives each test its own
     * account and songs. The token is saved before the rule starts MainActivity, so the app calls
     * the server as this user.
     */
    init {
        val uid = "history-${System.nanoTime()}"
        UserHelper.saveToken(TestServer.start().login(uid, "$uid@test.io"))
        // The account's points are set on the server record before any screen reads them.
        user = TestServer.backend.userByUid(uid).also { it.point = 1000 }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun str(id: Int) = app.getString(id)
    private fun count(text: String) = count(hasText(text))
    private fun count(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().size
    /**
     * Returns only once every given text is on screen at least once.
     */
    private fun waitShown(vararg texts: String) = waitFor { texts.all { count(it) > 0 } }
    private fun tap(text: String) = tapFirst(hasText(text) and hasClickAction())
    /**
     * Limiting matches to nodes under a dialog keeps a button with the same label behind the
     * dialog from being tapped.
     */
    private fun tapInDialog(text: String) = tapFirst(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))
    /**
     * The more button is found by a content description that contains the more_actions string.
     * With several rows, the first match in tree order is tapped.
     */
    private fun tapMore() = tapFirst(SemanticsMatcher("more") { n ->
        n.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null }
            ?.contains(str(R.string.more_actions)) == true
    })
    /**
     * Waits for any editable field, then replaces its text. onNode fails if more than one field
     * matches, so exactly one must be shown.
     */
    private fun typeName(name: String) =
        waitFor { count(hasSetTextAction()) > 0 }.also { rule.onNode(hasSetTextAction()).performTextReplacement(name) }
    private fun tapFirst(matcher: SemanticsMatcher) =
        waitFor { count(matcher) > 0 }.also { rule.onAllNodes(matcher).onFirst().performClick() }
    /**
     * Sorting by id gives the songs in creation order, which the tests' destructuring relies on.
     */
    private fun songs() = TestServer.backend.songsOf(user).sortedBy { it.id }
    /**
     * Creates n songs through the app's ApiClient, so they belong to the logged-in user, then sets
     * each server record to status 1. The tests treat 1 as finished, 2 as failed and 3 as pending.
     */
    private fun makeSongs(n: Int): List<BackendServer.Song> = runBlocking {
        repeat(n) { ApiClient.createApiService().create(CreateRequest(tag = "tune$it", customMode = 0)) }
        // onEach returns the same server objects, so later field writes in a test change what the
        // server answers.
        songs().onEach { it.status = 1 }
    }

    /** The bottom bar's 4th button is HISTORY; the sub-tabs are History, Cover, Drafts. */
    private fun openHistory(subTab: Int = R.string.tabHistory) {
        // The bottom bar is found by position: the clickable nodes whose bottom edge is the lowest
        // of all and lies in the lower half of the window, sorted left to right. Index 3 is the
        // fourth button. For example, in a window 800 px tall the lowest bottom edge must be above
        // 400.
        val bottom = rule.activity.window.decorView.height
        val clickable = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        click(clickable.filter { it.boundsInWindow.bottom == lowest && lowest > bottom / 2 }.sortedBy { it.boundsInWindow.left }[3])
        waitShown(str(subTab))
        // The sub-tab's label may also appear elsewhere on screen, so the topmost node with that
        // text is taken as the tab.
        click(rule.onAllNodes(hasText(str(subTab))).fetchSemanticsNodes().minBy { it.boundsInWindow.top })
    }

    /**
     * Clicks through a matcher on the semantics id, because a fetched SemanticsNode has no click
     * action of its own.
     */
    private fun click(node: SemanticsNode) =
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()

    /**
     * Each poll advances the main looper by 100 ms of virtual time before testing cond, so app
     * delays elapse. waitUntil fails after 15 seconds.
     */
    private fun waitFor(cond: () -> Boolean) =
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }
    /**
     * Walks the TextViews of custom toast views and adds the text of the latest plain toast, so
     * both kinds of toast are found.
     */
    private fun toasts() = shadowOf(app).shownToasts.flatMap { texts(it.view) } + listOfNotNull(ShadowToast.getTextOfLatestToast())
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /** Buttons whose only text is [text] (a row's title line also holds its type label). */
    private fun buttons(text: String) = rule.onAllNodes(hasClickAction() and SemanticsMatcher(text) {
        // Compares the whole Text list, so a node that holds extra text beside the label does not
        // match.
        it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.map { t -> t.text } == listOf(text)
    })
    /**
     * Matches nodes inside the dialog that contains text, which tells dialogs apart when more than
     * one is shown.
     */
    private fun inDialogWith(text: String) = hasAnyAncestor(isDialog() and hasAnyDescendant(hasText(text)))

    /**
     * Drains Robolectric's queue of started activities. Each call consumes the queue, so a later
     * call only sees activities started after it.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun twoSongsShowThePendingOneIsPolledToDoneAndADoneOnePlays() {
        val (done, pending) = makeSongs(2)
        // Leaves the second song unfinished. The wait below needs its server record to become 1
        // and both rows to show the share action.
        pending.status = 3
        openHistory()
        waitShown(done.title, pending.title)
        rule.waitUntil(15_000) { pending.status == 1 && count(str(R.string.shareText)) == 2 }
        rule.onAllNodes(hasText(done.title)).onFirst().performClick()
        // Tapping the title opens the play view, which shows the title a second time.
        rule.waitUntil(10_000) { count(done.title) >= 2 }
    }

    @Test
    fun certificateIconOnlyBesideASongWithACertificate() {
        val (plain, proven) = makeSongs(2)
        // A certificate id is set only on the second song; the first keeps the value makeSongs
        // left.
        proven.certificateId = "CERT-X"
        openHistory()
        waitShown(plain.title, proven.title)
        // the icon stands before the title, so only the proven song's title starts further right
        fun left(title: String) = rule.onAllNodes(hasText(title), useUnmergedTree = true).fetchSemanticsNodes().single().boundsInWindow.left
        assertTrue(left(proven.title) > left(plain.title))
    }

    @Test
    fun renameReachesTheServerAndChangingTheCoverIsForVips() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        tapMore()
        // In this flow, the menu entry labelled with the feedback string opens the rename dialog.
        tap(str(R.string.feedback))
        typeName("Renamed song")
        tapInDialog(str(R.string.confirm))
        // Waits on the server record, so the new name must have gone through the API and not only
        // onto the screen.
        rule.waitUntil(10_000) { song.title == "Renamed song" && count("Renamed song") > 0 }

        // The menu is reopened only if its entries are no longer shown.
        if (count(str(R.string.feedback)) == 0) tapMore()
        tap(str(R.string.feedback))
        // For a non-VIP account, the cover hint starts MemberActivity instead of a picker.
        tap(str(R.string.cover_hint))
        assertTrue(MemberActivity::class.java.name in started())
        user.forever = true
        // Cycling the activity through STARTED back to RESUMED runs its resume work again after
        // the account was made lifetime. The wait below then expects the upgrade hint to be gone.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { count(str(R.string.upgrade_hint)) == 0 }
        tap(str(R.string.cover_hint))
        val activity = shadowOf(rule.activity)
        // Robolectric records the picker intent instead of launching it. receiveResult hands back
        // a content URI, and the app then starts a crop for result.
        val picker = activity.nextStartedActivityForResult.intent
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picked/1")))
        val crop = activity.nextStartedActivityForResult.intent
        // A three-byte file serves as the crop output, passed back as a file URI in the result
        // extra.
        val cropped = File(app.cacheDir, "cropped.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cropped)))
        val oldImage = song.imageUrl
        tapInDialog(str(R.string.confirm))
        // The changed image URL on the server record shows that the upload arrived.
        rule.waitUntil(10_000) { song.imageUrl != oldImage }
    }

    @Test
    fun pageOneAndPageTwoLoad() {
        // Twelve songs: the test expects the oldest to appear only after page 2, and the newest to
        // show first.
        val songs = makeSongs(12)
        openHistory()
        waitShown(songs.last().title)
        val list = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        // scrolls to the last loaded row each time, so page 2 is asked for and then shown
        rule.waitUntil(20_000) {
            (20 downTo 0).first { runCatching { list.performScrollToIndex(it) }.isSuccess }
            count(str(R.string.no_more_songs)) > 0
        }
        // The first-created, oldest song proves that page 2 was shown.
        assertTrue(count(songs.first().title) > 0)
    }

    @Test
    fun aFailedPageIsLoadedAgainOnlyByTheLoadMoreTap() {
        val songs = makeSongs(12)
        openHistory()
        waitShown(songs.last().title)
        // with a null certificate id the stand-in's list answers HTTP 500, so page 2 fails
        songs.first().certificateId = null
        val list = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        fun toLastRow() = (20 downTo 0).first { runCatching { list.performScrollToIndex(it) }.isSuccess }
        rule.waitUntil(20_000) { toLastRow(); count(str(R.string.load_more)) > 0 }
        // With the id non-null again, a new request for page 2 could succeed. The loop below
        // checks that the screen does not send one by itself.
        songs.first().certificateId = ""
        // the last row is composed again (scrolled away and back) and still offers "Load more"
        list.performScrollToIndex(0)
        // Twenty rounds of scrolling to the end with the looper run give any automatic retry time
        // to happen. Had one happened, Load more would be gone.
        repeat(20) { toLastRow(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rule.waitForIdle(); Thread.sleep(50) }
        assertTrue(count(str(R.string.load_more)) > 0)
        tap(str(R.string.load_more))
        // After the tap, page 2 loads: the oldest song and the end-of-list text both show.
        rule.waitUntil(20_000) { toLastRow(); count(songs.first().title) > 0 && count(str(R.string.no_more_songs)) > 0 }
    }

    @Test
    fun coverTabListsCoverSongsDeletesOneAndPlaysTheOtherWithItsLyrics() {
        // Both songs get generateType 1, which the test expects to list them on the Cover sub-tab;
        // they come in creation order.
        val (done, failed) = makeSongs(2).onEach { it.generateType = 1 }
        // Status 2 makes the second song show as a failed generation that offers a delete action.
        failed.status = 2
        done.lyric = "Cover lyric line"
        openHistory(R.string.tabCover)
        waitShown(done.title, str(R.string.generateFailedTitle))
        tap(str(R.string.deleteText))
        tapInDialog(str(R.string.delete))
        // The server list must have shrunk and the failed row must be gone.
        rule.waitUntil(10_000) { songs().size == 1 && count(str(R.string.generateFailedTitle)) == 0 }
        assertEquals(done.id, songs().single().id)
        // a cover's play page shows its lyrics under the prompt
        rule.onAllNodes(hasText(done.title)).onFirst().performClick()
        waitShown(done.lyric)
    }

    @Test
    fun draftIsListedRenamedSurvivesARestartImportsAndDeletes() {
        // A separate DraftViewModel writes to the same Room database that the Drafts tab reads.
        val drafts = DraftViewModel(HomeViewModel())
        drafts.addDraft(DraftEntity(name = "Night draft", musicTitle = "Moon", musicStyle = "jazz", lyrics = "la la"))
        // Waits for any insert result, whatever its success flag.
        rule.waitUntil(10_000) { drafts.uiState.value.insertResultValue != null }
        openHistory(R.string.tabDrafts)
        waitShown("Night draft", "jazz")
        // the row's icons, left to right: rename, import, delete
        fun icons(): List<SemanticsNode> {
            // Matches either name, so the helper works before and after the rename. The unmerged
            // tree gives the name text its own bounds.
            val name = rule.onAllNodes(hasText("Night draft").or(hasText("Renamed draft")), useUnmergedTree = true)
                .fetchSemanticsNodes().first().boundsInWindow
            // Keeps tap targets to the right of the name whose vertical span overlaps its line,
            // with 80 px of slack below, sorted left to right.
            return rule.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes()
                .filter { it.boundsInWindow.left >= name.right && it.boundsInWindow.top < name.bottom + 80 && it.boundsInWindow.bottom > name.top }
                .sortedBy { it.boundsInWindow.left }
        }
        click(icons()[0])
        typeName("Renamed draft")
        tapInDialog(str(R.string.confirm))
        waitShown("Renamed draft")

        // recreate destroys and rebuilds the activity, so the renamed draft shown afterwards has
        // been reloaded from storage.
        rule.activityRule.scenario.recreate()
        openHistory(R.string.tabDrafts)
        waitShown("Renamed draft")
        click(icons()[1])
        // After the import tap, the draft's title and lyrics are expected on the screen that
        // opens.
        waitShown("Moon", "la la")

        // The import leaves the Drafts tab, so the tab is opened again.
        openHistory(R.string.tabDrafts)
        waitShown("Renamed draft")
        click(icons()[2])
        tapInDialog(str(R.string.delete_draft))
        waitShown(str(R.string.draft_empty_tip))
        var left = -1
        // Room rejects queries on the main thread by default, so getAll runs on a new thread,
        // which is joined before left is read.
        thread { left = DatabaseHolder.getDatabase().draftDao().getAll().size }.join()
        assertEquals(0, left)
    }

    @Test
    fun aLongDraftNameLeavesItsRenameIconATap() {
        val drafts = DraftViewModel(HomeViewModel())
        // Ten repeats give a name long enough to crowd the icons to the edge of the row.
        val long = "A draft with a long name, ".repeat(10).trim()
        drafts.addDraft(DraftEntity(name = long, musicTitle = "Moon", musicStyle = "jazz", lyrics = "la la"))
        rule.waitUntil(10_000) { drafts.uiState.value.insertResultValue != null }
        openHistory(R.string.tabDrafts)
        waitShown("jazz")
        drafts.deleteDraft(drafts.uiState.value.insertResultValue!!.second) // from Room only: the list stays shown
        rule.waitUntil(10_000) { drafts.uiState.value.deleteResultValue != null }
        // the rename icon is the first tap target right of the name, on its line
        val name = rule.onAllNodes(hasText(long), useUnmergedTree = true).fetchSemanticsNodes().single().boundsInWindow
        // Unlike icons() in the draft test, there is no slack below the name: only targets
        // overlapping its line count, and the leftmost is taken.
        val rename = rule.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.boundsInWindow.left >= name.right && it.boundsInWindow.top < name.bottom && it.boundsInWindow.bottom > name.top }
            .minBy { it.boundsInWindow.left }
        click(rename)
        // A text field inside a dialog shows that the rename dialog opened.
        waitFor { count(hasSetTextAction() and hasAnyAncestor(isDialog())) > 0 }
    }

    @Test
    fun deleteFromTheMenuRemovesTheSongOnTheServerAndInTheList() {
        val (older, newer) = makeSongs(2)
        openHistory()
        waitShown(older.title, newer.title)
        tapMore() // the newest song is listed first
        tap(str(R.string.delete_music))
        tapInDialog(str(R.string.delete))
        waitFor { count(newer.title) == 0 && count(older.title) > 0 }
        // The server now holds only the older song.
        assertEquals(listOf(older.id), songs().map { it.id })
    }

    @Test
    fun shareFromTheMenuCopiesTheServersLink() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        tapMore()
        tapInDialog(str(R.string.share))
        waitShown(str(R.string.share_dialog_title))
        // the first icon copies the link; it lies below Robolectric's small screen, so its click action is called
        rule.onAllNodes(hasClickAction() and inDialogWith(str(R.string.share_dialog_title))).onFirst()
            .performSemanticsAction(SemanticsActions.OnClick)
        // The toast confirms the copy; the clipboard is then read through the system service.
        waitFor { str(R.string.share_link_toast) in toasts() }
        val link = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied link must begin with the backend's base URL followed by share/.
        assertTrue(link, link.startsWith(TestServer.backend.baseUrl() + "share/"))
    }

    @Test
    fun downloadWithProofOpensTheCertificateWithoutProofSavesTheAudio() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        // buttons() skips the row's title line, so only the download action matches.
        buttons(str(R.string.downloadText)).onFirst().performClick()
        // In this test, the negative button of the proof dialog starts CertificateActivity and the
        // positive one saves the audio.
        tapInDialog(str(R.string.proofDialogNegative))
        assertTrue(CertificateActivity::class.java.name in started())
        buttons(str(R.string.downloadText)).onFirst().performClick()
        tapInDialog(str(R.string.proofDialogPositive))
        waitFor { str(R.string.operation_title) in toasts() }
        // The audio must land, non-empty, at the path AppFileStore builds from the song's id and
        // title.
        assertTrue(AppFileStore.getMusicFile(song.id, song.title).length() > 0)
    }

    @Test
    fun aFailedDownloadSaysSo() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        song.status = 2 // the server no longer serves its audio
        buttons(str(R.string.downloadText)).onFirst().performClick()
        tapInDialog(str(R.string.proofDialogPositive))
        waitFor { str(R.string.operation_failed) in toasts() }
        // said once: opening the menu draws the dialogs again without a second toast
        val shown = ShadowToast.shownToastCount()
        tapMore()
        waitShown(str(R.string.delete_music))
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun vocalSeparationShowsTheNoticeFirstThenMakesATrack() {
        val song = makeSongs(1).single()
        openHistory()
        waitShown(song.title)
        buttons(str(R.string.vocalSeparationText)).onFirst().performClick()
        // The first confirm only shows the notice toast; the server still holds a single song.
        tapInDialog(str(R.string.G))
        waitFor { str(R.string.NOTICE_FIRST) in toasts() }
        assertEquals(1, songs().size)
        buttons(str(R.string.vocalSeparationText)).onFirst().performClick()
        tapInDialog(str(R.string.G))
        // The second confirm creates the separated track, listed under the song's title with a
        // vocals suffix.
        waitShown(song.title + " (vocals)")
    }

    @Test
    fun extendTraceShowsTheSongAndTheExtensionGetsTheWholeSong() {
        val (first, extended) = makeSongs(2)
        // Type 3 with parentId set marks the second song as an extension of the first.
        extended.type = 3
        extended.parentId = first.id
        openHistory()
        waitShown(first.title, extended.title)
        // newest first: the plain song's trace is only shown, the extension's can be joined
        buttons(str(R.string.extendText)).onLast().performSemanticsAction(SemanticsActions.OnClick) // below the screen
        waitShown(str(R.string.extend_trace_title))
        // The trace dialog lists the first song while its row is still shown, so its title appears
        // twice.
        assertEquals(2, count(first.title))
        // The first clickable inside the trace dialog closes it, as the wait below expects.
        rule.onAllNodes(hasClickAction() and inDialogWith(str(R.string.extend_trace_title))).onFirst().performClick()
        waitFor { count(str(R.string.extend_trace_title)) == 0 }
        // The newest row, the extension, offers the whole-song dialog from its extend button.
        buttons(str(R.string.extendText)).onFirst().performClick()
        waitShown(str(R.string.get_whole_song_tip))
        tapInDialog(str(R.string.get_whole_song))
        // A type-5 song on the server marks the joined song; its row repeats the extension's
        // title, so that title appears twice.
        waitFor { songs().any { it.type == 5 } && count(extended.title) == 2 } // the whole song is listed
    }
}
