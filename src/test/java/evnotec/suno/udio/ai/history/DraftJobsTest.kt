/*
 * Checks that a draft saved through one DraftViewModel is read back by a fresh one, then renamed
 * and deleted, with each step confirmed by a new view model reading Room again. Every view-model
 * call finishes asynchronously, so the test polls uiState through waitFor, which runs the main
 * looper between checks.
 */
package evnotec.suno.udio.ai.history

import android.os.Looper
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drafts kept in Room through DraftViewModel. */
@RunWith(RobolectricTestRunner::class)
class DraftJobsTest {
    /**
     * Polls cond for up to 10 seconds. Each pass idles Robolectric's main looper so that posted
     * work and coroutines resumed there can run, and sleeps 20 ms to give background threads time.
     * The check throws with the label once the deadline has passed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun savedDraftSurvivesANewViewModelAndRenames() {
        val first = DraftViewModel(HomeViewModel())
        first.addDraft(DraftEntity(name = "Night draft", musicTitle = "Moon", musicStyle = "jazz", lyrics = "la la"))
        // insertResultValue is a pair: its first part flags success and its second holds the saved
        // entity, whose id is compared below.
        waitFor("insert") { first.uiState.value.insertResultValue?.first == true }
        val saved = first.uiState.value.insertResultValue!!.second

        // A new view model starts with empty state, so the draft it lists can only come from the
        // database, not from the first one's memory.
        val second = DraftViewModel(HomeViewModel())
        second.loadDrafts()
        waitFor("drafts") { second.uiState.value.draftsValue.isNotEmpty() }
        val loaded = second.uiState.value.draftsValue.single()
        assertEquals(listOf("Night draft", "Moon", "jazz", "la la"), listOf(loaded.name, loaded.musicTitle, loaded.musicStyle, loaded.lyrics))
        assertEquals(saved.id, loaded.id)

        // copy keeps the id, so saveDraft updates the same row; the single() calls below would
        // throw if a second row had been added.
        second.saveDraft(loaded.copy(name = "Renamed draft"))
        waitFor("update") { second.uiState.value.updateResultValue?.first == true }
        val third = DraftViewModel(HomeViewModel())
        third.loadDrafts()
        waitFor("renamed") { third.uiState.value.draftsValue.singleOrNull()?.name == "Renamed draft" }
        third.deleteDraft(third.uiState.value.draftsValue.single())
        // The delete result and an emptied list are both awaited, so the view model's own list
        // must be cleared, not only the row.
        waitFor("deleted") { third.uiState.value.deleteResultValue?.first == true && third.uiState.value.draftsValue.isEmpty() }
    }
}
