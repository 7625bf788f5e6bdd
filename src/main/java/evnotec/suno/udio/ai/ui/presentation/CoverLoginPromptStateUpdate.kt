/*
 * Reducer that copies a UserSystemState with isShowSignUpDialog set to true, other fields
 * unchanged.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState

object CoverLoginPromptStateUpdate : (UserSystemState) -> UserSystemState {

    override fun invoke(state: UserSystemState): UserSystemState {
        return state.copy(isShowSignUpDialog = true)
    }


}
