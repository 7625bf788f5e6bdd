/*
 * Shows the full-width music play page in a dialog whenever the float state holds a real music
 * item and its detail flag is set. Both ways of closing it, the dialog's dismiss request and the
 * page's own close callback, clear that flag through updateState.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ui.presentation.MusicPlayPage
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

@Composable
fun floatDialog(floatViewModel: FloatViewModel, historyViewModel: HistoryViewModel, coverViewModel: CoverViewModel, userSystemViewModel: UserSystemViewModel) {
  // The state is collected only while the lifecycle is at least STARTED, and each new value
  // recomposes this function.
  val state = floatViewModel.state.collectAsStateWithLifecycle()

  // The item must differ from the EMPTY_MUSIC_ITEM sentinel, so a set detail flag without a loaded
  // item shows nothing.
  if(state.value.currentMusicItem != FloatViewModel.EMPTY_MUSIC_ITEM && state.value.isShowMusicDetail) {
    Dialog(
      properties = DialogProperties(
        usePlatformDefaultWidth = false
      ),
      onDismissRequest = {
        floatViewModel.updateState { it.copy(isShowMusicDetail = false) }
      },
    ) {
      MusicPlayPage(floatViewModel, historyViewModel, coverViewModel, userSystemViewModel) {
        floatViewModel.updateState { it.copy(isShowMusicDetail = false) }
      }
    }
  }
}
