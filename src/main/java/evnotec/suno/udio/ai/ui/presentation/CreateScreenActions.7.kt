package evnotec.suno.udio.ai.ui.presentation

import android.os.Bundle
import androidx.compose.runtime.State
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

internal fun onSaveDraftClick(
    homeViewModel: HomeViewModel,
    draftViewModel: DraftViewModel,
    createUiState: State<CreateUiState>
) {
    AnalyticsLogger.logEvent("save_draft", Bundle().apply {
        putString("saveDraftType", "overwriteDraft")
    })
    // The dialog is closed and draftSaved set before submitting, so this update has already
    // happened even if submitDraft throws.
    homeViewModel.updateCreateState {
        it.copy(showSaveDraftPromptDialog = false, draftSaved = true)
    }
    submitDraft(unwrapCreateUiState(createUiState), draftViewModel)
}
internal fun onClearPromptClick(
    homeViewModel: HomeViewModel
) {
    homeViewModel.updateCreateState {
        it.copy(showClearPromptDialog = true)
    }
}
internal fun onBackClick(
    homeViewModel: HomeViewModel
) {
    homeViewModel.updateCreateState {
        it.copy(showSaveDraftPromptDialog = false)
    }
}
internal fun onExtendClearClick(
    homeViewModel: HomeViewModel
) {
    AnalyticsLogger.logButtonClick("extend_clear_button")
    homeViewModel.updateCreateState {
        // Both are reset together, so leaving extend mode also drops the chosen song.
        it.copy(isExtendMode = false, extendSong = null)
    }
}
internal fun onTextSubmitted(
    tab: Int,
    homeViewModel: HomeViewModel,
    submitted: String
) {
    // Only tab 2 writes straight to the lyrics field; every other tab index, including unexpected
    // ones, goes through withText.
    if (tab == 2) {
        // Write the text to the lyrics field and clear its error flag
        homeViewModel.updateCreateState {
            it.copy(
                lyricsPrompt = submitted,
                lyricsError = false,
            )
        }
    } else {
        homeViewModel.updateCreateState {
            withText(submitted, it)
        }
    }
}
