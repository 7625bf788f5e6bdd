/*
 * A transformer passed to updateCreateState. It replaces engineBeanList with the list given at
 * construction and leaves all other fields unchanged.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.bean.EngineBean

class SetEngineBeansUpdate(val engineBeans: ArrayList<EngineBean>) :
    (CreateUiState) -> CreateUiState {
    override fun invoke(state: CreateUiState): CreateUiState {
        return state.copy(engineBeanList = engineBeans)
    }
}
