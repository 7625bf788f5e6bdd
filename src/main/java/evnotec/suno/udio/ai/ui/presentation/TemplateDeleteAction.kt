/*
 * Delete handler that stores the template id in the shared deleteIdState, then applies
 * DeleteDialogStateUpdate, so the id is set before the dialog flag turns on.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.runtime.MutableIntState
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel

class TemplateDeleteAction(
    private val bean: CoverTemplateBean,
    private val coverViewModel: CoverViewModel,
    private val deleteIdState: MutableIntState
) : () -> Unit {

    fun onDeleteClicked() {
        deleteIdState.intValue = bean.id
        coverViewModel.updateState(DeleteDialogStateUpdate)
    }

    override fun invoke() {
        onDeleteClicked()
    }


}
