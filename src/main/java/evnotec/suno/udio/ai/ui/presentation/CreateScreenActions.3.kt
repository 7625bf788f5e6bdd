package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel

// Engine type 2 keeps its lyrics in the mash-up field; every other engine uses the plain lyrics field.
fun applyLyrics(createUiState: CreateUiState, lyrics: String, it: CreateUiState): CreateUiState {
    // The engine comes from createUiState, but the returned state is a copy of it.
    return if (createUiState.engineType == 2) {
        it.copy(mashUpLyrics = lyrics)
    } else {
        it.copy(lyrics = lyrics)
    }
}

fun updateHomeState(homeViewModel: HomeViewModel) {
    // Only opens the tag sheet; copy keeps the other create fields.
    homeViewModel.updateCreateState { it.copy(showTagBottomSheet = true) }
}

fun wrapTag(
    isStyleTag: Boolean,
    tag: String
): String {
    // For example, "chorus" becomes "[chorus]".
    return "[$tag]"
}
