/*
 * Drives the CREATE tab of MainActivity through Compose semantics under Robolectric on a tall
 * w411dp-h1400dp screen, with a user logged in on the test server before the activity starts. Many
 * icons carry no text, so nodes are found by text, by click or set-text actions, and by their
 * window bounds. The helpers compare vertical centres to pick nodes on one row. Each test opens
 * the tab with openCreate, acts by tapping and typing, and then checks the server's songs for the
 * user, the Room drafts or the latest toast. Every waitFor allows 20 s.
 */
package evnotec.suno.udio.ai.create

import android.os.Looper
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.database.DatabaseHolder
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.concurrent.thread

/** The CREATE tab's jobs from MainActivity, a logged-in user, the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CreateTest {
    /**
     * As a property initialiser, this runs when JUnit constructs the test instance, before the
     * compose rule launches MainActivity. The saved token is therefore already in place at
     * startup.
     */
    private val user: BackendServer.User = TestServer.backend.let { b ->
        b.userByToken(b.login("create-" + System.nanoTime(), "c@example.com").also { UserHelper.saveToken(it) })
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun s(id: Int) = rule.activity.getString(id)
    private fun songs() = TestServer.backend.songsOf(user)
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(20_000, cond)

    /**
     * Text is a list because merged nodes gather their children's texts. A node without it gives
     * an empty list rather than null.
     */
    private fun texts(n: SemanticsNode) = n.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text }
    /**
     * Gives an empty string for a node that is not editable.
     */
    private fun edited(n: SemanticsNode) = n.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text.orEmpty()
    private fun all(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes()
    private fun withText(t: String) = SemanticsMatcher("text '$t'") { t in texts(it) }
    /**
     * Turns an already fetched node back into an interaction by matching its semantics id, so
     * tests can act on nodes picked by computed bounds.
     */
    private fun at(n: SemanticsNode) = rule.onNode(SemanticsMatcher("node ${n.id}") { it.id == n.id })
    private fun tap(n: SemanticsNode) = at(n).performClick()
    /**
     * Prefers a clickable node carrying the text and falls back to any node with it. first()
     * throws if neither exists yet, so text that appears late is waited for before tapping.
     */
    private fun tap(t: String) = tap((all(withText(t) and hasClickAction()) + all(withText(t))).first())
    private fun type(hint: Int, t: String) = rule.onNodeWithText(s(hint)).performTextInput(t)
    /**
     * The regex must match a whole text. For example, \d\d:\d\d matches 01:05 but not 1:05.
     */
    private fun matching(r: Regex) = SemanticsMatcher("text $r") { n -> texts(n).any { r.matches(it) } }
    /**
     * Two nodes count as one row when their vertical centres differ by under 30 px. Centres at 400
     * and 425 pass; 400 and 431 do not.
     */
    private fun row(of: Rect, n: SemanticsNode) = Math.abs(n.boundsInWindow.center.y - of.center.y) < 30

    /** The bottom bar's four buttons, left to right: HOME, CREATE, COVER, HISTORY. */
    private fun tabs(): List<SemanticsNode> {
        // The bar is taken as the clickable nodes whose bottom equals the lowest bottom on screen.
        // Sorting by left makes index 1 CREATE and index 3 HISTORY. Any other clickable node
        // ending exactly that low would join the list.
        val clickable = all(hasClickAction())
        val lowest = clickable.maxOf { it.boundsInWindow.bottom }
        return clickable.filter { it.boundsInWindow.bottom == lowest }.sortedBy { it.boundsInWindow.left }
    }

    private fun openCreate(custom: Boolean) {
        // both user loads of the start (the home screen's and onResume's) are back, so none lands after a test's own refresh
        val home = ReflectionHelpers.getField<HomeViewModel>(rule.activity, "homeViewModel")
        val users = ViewModelProvider(rule.activity)[UserSystemViewModel::class.java]
        waitFor { listOf(home.settingsState.value, users.uiState.value).all { it.userInfo?.getUserid() == "${user.id}" } }
        tap(tabs()[1])
        if (custom) tap(s(R.string.endModeLabel))
    }

    @Test
    fun simpleSongIsMadeShowsInHistoryAndIsPolledToDone() {
        openCreate(false)
        type(R.string.song_description_hint, "a calm piano song")
        // onNode needs exactly one toggleable node on screen; a second one would make this throw.
        rule.onNode(isToggleable()).performClick()
        tap(s(R.string.bold_button_label))
        waitFor { songs().isNotEmpty() }
        // A simple song carries no lyric, so the server's record holds an empty one.
        assertEquals("", songs()[0].lyric)
        // Waits until the description is shown in the list and the server's record reaches status
        // 1, the value the client polling test also expects once a song is done.
        waitFor { all(withText("a calm piano song")).isNotEmpty() && songs()[0].status == 1 }
        waitFor { all(withText(s(R.string.extendText))).isNotEmpty() }
    }

    @Test
    fun customSongOnTheServersEngineAndEmptyStyleRefused() {
        // Picks the engine whose nested value map holds 0 and renames it on the server. The
        // finally block restores "S 3" so later tests see the old name.
        val engine = TestServer.backend.engineTypes.first { (it["value"] as Map<*, *>)["value"] == 0 }
        engine["name"] = "S 3 from server"
        try {
            // Reloads the common config, so the renamed engine is known before the tab opens.
            ConfigLoader.loadCommonConfig()
            openCreate(true)
            waitFor { all(withText("S 3.5")).isNotEmpty() }
            tap("S 3.5")
            waitFor { all(withText("S 3 from server")).isNotEmpty() }
            tap("S 3 from server")
            type(R.string.lyrics_hint, "la la la")
            type(R.string.title_hint, "My Title")
            tap(s(R.string.bold_button_label))
            // With lyrics and title but no style, submitting shows styleEmptyTip as a toast. The
            // next submit, with style "rock", must then create exactly one song.
            assertEquals(s(R.string.styleEmptyTip), ShadowToast.getTextOfLatestToast())
            type(R.string.style_hint, "rock")
            tap(s(R.string.bold_button_label))
            waitFor { songs().isNotEmpty() }
            val song = songs().single()
            assertEquals(listOf(0, "la la la", "My Title", "rock"), listOf(song.engineType, song.lyric, song.title, song.tag))
        } finally {
            engine["name"] = "S 3"
        }
    }

    @Test
    fun randomLyricsFillsLyricsTitleAndStyle() {
        openCreate(true)
        tap(s(R.string.infoLabel))
        // Random lyrics must fill every editable field of the custom form: exactly three set-text
        // nodes, none of them empty.
        waitFor { all(hasSetTextAction()).map { edited(it) }.let { f -> f.size == 3 && f.all { it.isNotEmpty() } } }
    }

    @Test
    fun lyricsEditorEditsTheEnginesLyrics() {
        openCreate(true)
        type(R.string.lyrics_hint, "first line")
        val label = all(withText(s(R.string.lyrics))).first().boundsInWindow
        // Text-less clickable nodes on the lyrics label's row, ordered left to right. The one
        // second from the right opens the full-screen editor.
        val icons = all(hasClickAction()).filter { row(label, it) && texts(it).isEmpty() }.sortedBy { it.boundsInWindow.left }
        tap(icons[icons.size - 2])
        // Two editable nodes showing "first line" means the editor opened with the form's lyrics
        // copied in. The editor is taken as the taller of them.
        waitFor { all(hasSetTextAction() and SemanticsMatcher("lyrics") { edited(it) == "first line" }).size == 2 }
        val editor = all(hasSetTextAction()).maxBy { it.boundsInWindow.height }
        at(editor).performTextClearance()
        at(editor).performTextInput("edited in full screen")
        tap(s(R.string.confirm))
        // After confirming, the form's three fields read, in order: empty, the edited lyrics,
        // empty.
        waitFor { all(hasSetTextAction()).map { edited(it) } == listOf("", "edited in full screen", "") }
    }

    @Test
    fun tooFewCreditsSendsToMembershipOrOffersPoints() {
        openCreate(false)
        // The point change is made on the server record and pulled into the app by posting
        // event_refresh_user. The wait makes sure UserHelper sees 5 before submitting.
        user.point = 5
        EventBus.getInstance().post(String::class.java, "event_refresh_user", "event_refresh_user")
        waitFor { UserHelper.getPoint() == 5 }
        tap(s(R.string.bold_button_label))
        val started = mutableListOf<String?>()
        // nextStartedActivity gives null once its queue is empty, which ends generateSequence.
        // Each poll appends whatever started since the last one, because reading an entry removes
        // it from the queue.
        waitFor { started += generateSequence { shadowOf(rule.activity).nextStartedActivity }.map { it.component?.className }; MemberActivity::class.java.name in started }
        // 86,400,000 ms is one day, so the user becomes a member while still holding 5 points. The
        // submit must now show out_of_points, and no song may be created.
        user.expireTime = System.currentTimeMillis() + 86_400_000
        EventBus.getInstance().post(String::class.java, "event_refresh_user", "event_refresh_user")
        waitFor { UserHelper.isVip() }
        tap(s(R.string.bold_button_label))
        waitFor { all(withText(s(R.string.out_of_points))).isNotEmpty() }
        assertTrue(songs().isEmpty())
    }

    @Test
    fun extendFromThePlayPageAtAChosenSecond() {
        openCreate(false)
        type(R.string.song_description_hint, "source song")
        tap(s(R.string.bold_button_label))
        // HISTORY polls every 10 s: let the clock run
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); all(withText(s(R.string.extendText))).isNotEmpty() }
        val source = songs().single()
        // the song's row in HISTORY opens the play page, whose Extend brings the song to CREATE
        tap(source.title)
        waitFor { all(withText(s(R.string.aiCover))).isNotEmpty() }
        val cover = all(withText(s(R.string.aiCover))).first().boundsInWindow
        // Extend is taken only from the aiCover label's row, so no other Extend text on the page
        // is tapped.
        tap(all(withText(s(R.string.extend))).first { row(cover, it) })
        waitFor { all(withText(s(R.string.historyCardTitle))).isNotEmpty() }
        val card = all(withText(s(R.string.historyCardTitle))).first().boundsInWindow
        // The mm:ss chip on the history card's row gives the start second, and takeLast(2) reads
        // only its seconds. For example, 00:30 gives 30, so 29 is picked in the dialog and must
        // come back as continueAt.
        val chip = all(matching(Regex("\\d\\d:\\d\\d")) and hasClickAction()).first { row(card, it) }
        val seconds = texts(chip).first().takeLast(2).toInt()
        tap(chip)
        waitFor { all(withText(s(R.string.confirm))).isNotEmpty() }
        tap((seconds - 1).toString())
        tap(s(R.string.confirm))
        type(R.string.style_hint, "jazz")
        type(R.string.title_hint, "Extended one")
        tap(s(R.string.bold_button_label))
        waitFor { songs().size == 2 }
        val ext = songs().first { it.source == "extend" }
        assertEquals(listOf(source.id, seconds - 1L), listOf(ext.parentId, ext.continueAt))
        // The new title is matched outside any editable node, so it must appear in the list and
        // not just in the title field.
        waitFor { all(withText("Extended one") and !hasSetTextAction()).isNotEmpty() }
    }

    @Test
    fun inspirationSongsShowAndTappingOneFillsTheDescription() {
        openCreate(false)
        // top and bottom are lambdas, so the bounds are read again on every poll instead of being
        // fixed once.
        val top = { all(withText(s(R.string.switch_inspiration))).first().boundsInWindow.bottom }
        val bottom = { all(withText(s(R.string.bold_button_label))).first().boundsInWindow.top }
        // the server's random songs, one row each (the start's offer dialog aside)
        val rows = { all(hasClickAction() and !hasAnyAncestor(isDialog())).filter { it.boundsInWindow.top > top() && it.boundsInWindow.bottom < bottom() } }
        waitFor { rows().size == 6 }
        // The third row's only text serves as the tag. Tapping the row must leave that tag as the
        // content of the single editable field.
        val tag = texts(rows()[2]).single()
        tap(rows()[2])
        waitFor { all(hasSetTextAction()).map { edited(it) } == listOf(tag) }
    }

    @Test
    fun draftSavedFromCreateNamedThenOverwritten() {
        var drafts = listOf<DraftEntity>()
        // Room rejects queries on the main thread by default, so the DAO is read on a worker
        // thread that is joined at once. The rows are reduced to name and style pairs.
        val room = { thread { drafts = DatabaseHolder.getDatabase().draftDao().getAll() }.join(); drafts.map { it.name to it.musicStyle } }
        // Each poll moves the main looper 100 ms, so saves and toasts posted there get to run.
        val idle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        openCreate(true)
        type(R.string.lyrics_hint, "draft lyrics")
        type(R.string.style_hint, "folk")
        type(R.string.title_hint, "Draft Title")
        tap(s(R.string.save_draft))
        tap(s(R.string.new_draft))
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("My draft")
        tap(s(R.string.confirm))
        // Both must hold together: the draft_saved toast, and exactly one stored draft, "My draft"
        // with style "folk".
        waitFor { idle(); ShadowToast.getTextOfLatestToast() == s(R.string.draft_saved) && room() == listOf("My draft" to "folk") }
        assertTrue(all(withText(s(R.string.new_draft))).isEmpty())
        val style = all(hasSetTextAction()).first { edited(it) == "folk" }
        at(style).performTextClearance()
        at(style).performTextInput("blues")
        tap(s(R.string.save_draft))
        // Overwriting changes the stored draft in place: still one row, now with style "blues".
        tap(s(R.string.overwrite_draft))
        waitFor { idle(); room() == listOf("My draft" to "blues") }
        tap(s(R.string.save_draft))
        tap(s(R.string.new_draft))
        // Replacement clears whatever the name field holds, where the first save only typed into
        // it.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Other draft")
        tap(s(R.string.confirm))
        waitFor { idle(); room().map { it.first }.sorted() == listOf("My draft", "Other draft") }
        tap(tabs()[3])
        waitFor { all(withText(s(R.string.tabDrafts))).isNotEmpty() }
        tap(s(R.string.tabDrafts))
        waitFor { all(withText("My draft")).isNotEmpty() && all(withText("blues")).isNotEmpty() && all(withText("Other draft")).isNotEmpty() }
        // one of two deleted: the row's icons, left to right, are rename, import, delete
        val name = rule.onAllNodes(withText("My draft"), useUnmergedTree = true).fetchSemanticsNodes().single().boundsInWindow
        tap(all(hasClickAction()).filter { it.boundsInWindow.left >= name.right && it.boundsInWindow.top < name.bottom + 80 && it.boundsInWindow.bottom > name.top }
            .maxBy { it.boundsInWindow.left })
        // single() fails if the delete text appears on more than one clickable node inside the
        // dialog.
        tap(all(withText(s(R.string.delete_draft)) and hasClickAction() and hasAnyAncestor(isDialog())).single())
        waitFor { idle(); all(withText("My draft")).isEmpty() && all(withText("Other draft")).isNotEmpty() }
        assertEquals(listOf("Other draft"), room().map { it.first })
    }
}
