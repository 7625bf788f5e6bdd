/*
 * Replaces randomInspirations with a new empty list and leaves every other CreateUiState field
 * unchanged.
 */
package evnotec.suno.udio.ai.ui.viewmodel

object ClearRandomInspirationsUpdate : (CreateUiState) -> CreateUiState {
    override fun invoke(state: CreateUiState): CreateUiState {
        return state.copy(randomInspirations = arrayListOf())
    }
}
