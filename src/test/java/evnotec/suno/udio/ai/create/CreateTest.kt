package evnotec.suno.udio.ai.create

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions
import evnotec.suno.udio.ai.ui.presentation.HomeScreen
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The CREATE tab's jobs, driven as the screen drives them: the create button's handler and HomeViewModel. */
@RunWith(RobolectricTestRunner::class)
class CreateTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var vm: HomeViewModel
    private lateinit var user: BackendServer.User

    @Before
    fun logIn() {
        TestServer.start()
        val token = TestServer.backend.login("create-" + System.nanoTime(), "c@example.com")
        user = TestServer.backend.userByToken(token)
        UserHelper.saveToken(token)
        vm = HomeViewModel()
    }

    private fun loadUser() {
        vm.loadUserInfo()
        waitFor { vm.userState.value is UserSystemViewModel.Status.Success }
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun tapCreate(from: Context = context) =
        CreateScreenActions.handleCreateClick(from, vm.createState.value, vm, UserSystemViewModel())

    private fun songs() = TestServer.backend.songsOf(user)

    @Test
    fun simpleModeScreenCreatesSong() {
        loadUser()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { HomeScreen(viewModel = vm, userSystemViewModel = UserSystemViewModel(), draftViewModel = DraftViewModel(vm)) }
        compose.onNodeWithText(context.getString(R.string.song_description_hint)).performTextInput("a calm piano song")
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText(context.getString(R.string.bold_button_label)).performClick()
        waitFor { songs().isNotEmpty() }
        assertTrue(!vm.createState.value.isCustomMode)
        assertEquals("a calm piano song", songs()[0].tag)
        assertEquals("", songs()[0].lyric)
    }

    @Test
    fun customModeCreatesOnChosenEngineAndRefusesEmptyStyle() {
        loadUser()
        vm.updateCreateState { it.copy(isCustomMode = true, engineType = 2, udioLyrics = "la la", sunoLyrics = "no", title = "T") }
        tapCreate()
        assertEquals(context.getString(R.string.styleEmptyTip), ShadowToast.getTextOfLatestToast())
        vm.updateCreateState { it.copy(style = "rock") }
        tapCreate()
        waitFor { songs().isNotEmpty() }
        val song = songs().single()
        assertEquals(2, song.engineType)
        assertEquals("la la", song.lyric)
        assertEquals("T", song.title)
    }

    @Test
    fun randomLyricsFillsLyricsAndTitle() {
        vm.generateRandomLyrics()
        waitFor { vm.createState.value.title.isNotEmpty() }
        val state = vm.createState.value
        assertTrue(state.sunoLyrics.isNotEmpty() && state.udioLyrics.isNotEmpty() && state.style.isNotEmpty())
    }

    @Test
    fun extendCreatesExtension() {
        loadUser()
        vm.updateCreateState { it.copy(simpleDesc = "source song") }
        tapCreate()
        waitFor { songs().isNotEmpty() }
        songs()[0].status = 1
        val bean = runBlocking { ApiClient.createApiService().getGenerateList(pageNum = 1) }!!.data!!.first()
        vm.updateCreateState { it.copy(isCustomMode = true, style = "jazz", musicHistoryBean = bean, continueAt = 7) }
        tapCreate()
        waitFor { songs().size == 2 }
        val ext = songs().first { it.source == "extend" }
        assertEquals(bean.id, ext.parentId)
        assertEquals(7L, ext.continueAt)
    }

    @Test
    fun tooFewCreditsGetsThePrompt() {
        user.point = 5
        loadUser()
        vm.updateCreateState { it.copy(simpleDesc = "anything") }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        tapCreate(activity)
        assertEquals(MemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        user.expireTime = System.currentTimeMillis() + 86_400_000
        loadUser()
        tapCreate()
        assertTrue(vm.createState.value.isShowRechargeDialog)
        assertTrue(songs().isEmpty())
    }
}
