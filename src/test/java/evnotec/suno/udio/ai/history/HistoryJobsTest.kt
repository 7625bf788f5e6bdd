package evnotec.suno.udio.ai.history

import android.os.Looper
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.viewmodel.HistoryUiState
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The History tab's jobs through HistoryViewModel against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    private lateinit var user: BackendServer.User
    private lateinit var vm: HistoryViewModel

    @Before
    fun login() {
        val uid = "history-${System.nanoTime()}"
        UserHelper.saveToken(TestServer.start().login(uid, "$uid@test.io"))
        user = TestServer.backend.userByUid(uid)
        user.point = 1000
        vm = HistoryViewModel(HomeViewModel())
    }

    private fun makeSongs(n: Int, status: Int = 1) = runBlocking {
        repeat(n) { ApiClient.createApiService().create(CreateRequest(tag = "song number $it", customMode = 0)) }
        TestServer.backend.songsOf(user).onEach { it.status = status }
    }

    private fun state(): HistoryUiState = vm.uiStateFlow.value

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun loadFirstPage() {
        vm.loadPage(1)
        waitFor("page 1") { !state().loadState.isRefresh && !state().shouldReloadList }
    }

    @Test
    fun pageOneAndPageTwoLoad() {
        makeSongs(12)
        loadFirstPage()
        assertEquals(10, state().historyList.size)
        assertTrue(state().loadState.canLoadMore)
        vm.loadPage(2)
        waitFor("page 2") { state().pageNum == 2 && !state().loadState.isLoading }
        assertEquals(12, state().historyList.map { it.id }.toSet().size)
        assertFalse(state().loadState.canLoadMore)
    }

    @Test
    fun deleteRemovesTheSongOnServerAndList() {
        val (a, b) = makeSongs(2)
        loadFirstPage()
        vm.deleteMusic(a.id)
        waitFor("song gone") { state().historyList.none { it.id == a.id } }
        assertEquals(listOf(b.id), TestServer.backend.songsOf(user).map { it.id })
    }

    @Test
    fun separationShowsTheNoticeFirstThenMakesATrack() {
        val song = makeSongs(1).single()
        vm.separateMusic(song.id)
        val notice = RuntimeEnvironment.getApplication().getString(R.string.NOTICE_FIRST)
        waitFor("203 notice") { ShadowToast.getTextOfLatestToast() == notice }
        assertEquals(1, TestServer.backend.songsOf(user).size)
        vm.separateMusic(song.id)
        waitFor("reload flag") { state().shouldReloadList && TestServer.backend.songsOf(user).size == 2 }
        loadFirstPage()
        assertTrue(state().historyList.any { it.type == 7 })
    }

    @Test
    fun failedDownloadGivesAnErrorMessage() {
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "missing.mp3")
        vm.downloadFile(TestServer.backend.baseUrl() + "no/such/file.mp3", target)
        waitFor("error state") { state().userState is UserSystemViewModel.Status.Error }
        assertEquals("download error", (state().userState as UserSystemViewModel.Status.Error).error)
    }
}
