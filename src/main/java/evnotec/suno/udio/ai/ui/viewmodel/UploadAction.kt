/*
 * Selects add or delete for the audio-source callback in CoverTemplateUiState.
 */
package evnotec.suno.udio.ai.ui.viewmodel

sealed class UploadAction {
    data object Add : UploadAction()
    data object Delete : UploadAction()
}
