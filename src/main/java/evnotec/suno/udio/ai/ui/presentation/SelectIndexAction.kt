/*
 * Click handler that passes a SelectedIndexStateUpdate for its fixed index to
 * CoverViewModel.updateState, which sets curItemIndex, the value the grid compares to mark a card
 * as selected.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel

class SelectIndexAction(
    private val coverViewModel: CoverViewModel,
    private val index: Int
) : () -> Unit {

    fun selectIndex() {
        coverViewModel.updateState(
            SelectedIndexStateUpdate(
                index
            )
        )
    }

    override fun invoke() {
        selectIndex()
    }


}
