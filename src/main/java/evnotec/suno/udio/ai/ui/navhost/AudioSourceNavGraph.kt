/*
 * Hosts audio-source navigation: four string routes open on select_audio_source, and three screens
 * share one lifecycle-aware snapshot of the cover-template state. Back presses pop the stack,
 * falling through to finishFunc once nothing is left to pop.
 */
package evnotec.suno.udio.ai.ui.navhost

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import evnotec.suno.udio.ai.ui.presentation.CoverTemplateScreen
import evnotec.suno.udio.ai.ui.presentation.UploadAudioScreen
import evnotec.suno.udio.ai.ui.presentation.CustomVoiceRecordScreen
import evnotec.suno.udio.ai.ui.presentation.SelectAudioSourceScreen
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel

// 将 NavController 放到 CompositionLocal 中
val LocalNavController = compositionLocalOf<NavHostController> {
    // Reading this local with no provider above it fails during composition rather than yielding a
    // null controller.
    error("NavController not provided")
}

@Composable
fun NavHostScreen(
    navController: NavHostController,
    coverTemplateViewModel: CoverTemplateViewModel,
    customVoiceViewModel: CustomVoiceViewModel,
    finishFunc: () -> Unit,
) {
    // popBackStack returns false on the start destination, so back there ends the host through
    // finishFunc.
    val backFunc = { if (!navController.popBackStack()) finishFunc() }

    // 读取 ViewModel 的状态
    val coverTemplateUiState by coverTemplateViewModel.getUiState().collectAsStateWithLifecycle()

    // Routes given to navigate must match these strings exactly.
    NavHost(navController, startDestination = "select_audio_source") {
        composable("select_audio_source") {
            SelectAudioSourceScreen(coverTemplateUiState, backFunc)
        }
        composable("upload_audio_screen") {
            UploadAudioScreen(coverTemplateUiState, backFunc)
        }
        composable("record_voice_screen") {
            CustomVoiceRecordScreen(coverTemplateUiState, customVoiceViewModel, backFunc) //录制声音页面
        }
        composable("custom_voice_screen") {
            // Duplicates backFunc's pop-or-finish rule inline.
            CoverTemplateScreen(coverTemplateViewModel) { if (!navController.popBackStack()) finishFunc() }
        }
    }
}
