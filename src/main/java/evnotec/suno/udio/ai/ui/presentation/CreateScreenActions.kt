package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.ui.text.input.TextFieldValue
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

private fun onTextFieldChange(homeViewModel: HomeViewModel, textFieldValue: TextFieldValue) {
    homeViewModel.updateCreateState { 
        withTextValue(textFieldValue, it)
    }
}

private fun onSwitchInspiration(createViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("simple_switch_inspiration")
    createViewModel.loadRandomMusic()
}

private fun onRandomMusic(homeViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("random_music")
    homeViewModel.generateRandomLyrics()
}

private fun onSimpleInspirationImport(createViewModel: HomeViewModel, textFieldValue: TextFieldValue) {
    AnalyticsLogger.logEvent("simple_inspiration_import")
    createViewModel.updateCreateState {
        it.withText(textFieldValue)
    }
}

private fun CreateUiState.withClearedStyle(): CreateUiState {
    // Clearing sets style to an empty string, not null.
    return this.copy(style = "")
}

private fun CreateUiState.withStyle(newStyle: String): CreateUiState {
    return this.copy(style = newStyle)
}

private fun CreateUiState.withInspiration(isCustomMode: Boolean): CreateUiState {
    return this.copy(isCustomMode = isCustomMode)
}

private fun CreateUiState.withText(textFieldValue: TextFieldValue): CreateUiState {
    // Only the plain text is stored; the selection and composition of the field value are dropped.
    return this.copy(text = textFieldValue.text)
}

private fun CreateUiState.withMusicTag(musicItem: MusicItem): CreateUiState {
    // A null tag replaces the text with an empty string; the tag goes into text, not style.
    return this.copy(text = musicItem.tag ?: "")
}

private fun onClearStyle(homeViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("clear_style")
    homeViewModel.updateCreateState { it.withClearedStyle() }
}

private fun onSelectMusicTag(createViewModel: HomeViewModel, musicItem: MusicItem) {
    createViewModel.updateCreateState { it.withMusicTag(musicItem) }
}

private fun updateStyle(homeViewModel: HomeViewModel, newStyle: String) {
    homeViewModel.updateCreateState { it.withStyle(newStyle) }
}

/**
 * The first tag is returned unchanged and later ones get a ", " prefix, so "rock", then "pop" with
 * isFirst false, concatenate to "rock, pop".
 */
private fun String.appendTag(isFirst: Boolean): String {
    return if (isFirst) this else ", $this"
}
