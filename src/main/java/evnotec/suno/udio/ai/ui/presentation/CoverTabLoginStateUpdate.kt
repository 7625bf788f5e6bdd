/*
 * Reducer used by CoverTabClickAction; like CoverLoginPromptStateUpdate, it copies the state with
 * isShowSignUpDialog set to true.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState

object CoverTabLoginStateUpdate : (UserSystemState) -> UserSystemState {

    override fun invoke(state: UserSystemState): UserSystemState {
        return state.copy(
            isShowSignUpDialog = true
        )
    }


}
