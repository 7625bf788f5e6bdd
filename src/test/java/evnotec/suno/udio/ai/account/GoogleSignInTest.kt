package evnotec.suno.udio.ai.account

import android.app.Activity
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.view.UserSystemContent
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun googleButtonRunsAndUnavailableServiceTakesTheFailurePath() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val vm = UserSystemViewModel()
        vm.setFlaggedState()
        activity.setContent {
            val state by vm.uiState.collectAsStateWithLifecycle()
            UserSystemContent(state, vm)
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.continue_with_google)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(app.getString(R.string.continue_with_google)).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        println("DBG started=" + started?.intent + " status=" + vm.status.value)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
        println("DBG after status=" + vm.status.value + " loading=" + vm.loading.value)
        assertTrue(vm.status.value.toString(), vm.status.value is UserSystemViewModel.Status.Error)
    }
}
