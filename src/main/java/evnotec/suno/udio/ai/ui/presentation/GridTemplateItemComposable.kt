/*
 * Renders one cover template cell of a lazy grid as a CoverTemplateCard and connects its three
 * callbacks to action objects. An item click selects that index in CoverViewModel. The add-voice
 * click goes through the login check in CoverLoginOrOpenAction. Delete stores the template id in
 * the shared deleteIdState before it opens the delete dialog.
 */
package evnotec.suno.udio.ai.ui.presentation

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

class GridTemplateItemComposable(
    private val items: List<Any?>,
    private val state: State<CoverUiState>,
    private val coverViewModel: CoverViewModel,
    private val userSystemViewModel: UserSystemViewModel,
    private val context: Context,
    private val deleteIdState: MutableIntState
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The cast assumes every entry in items is a CoverTemplateBean, and any other type throws
        // ClassCastException.
        val bean = items[index] as CoverTemplateBean
        val size = state.readCoverUiState().templateList.size
        // This divides by the three columns and rounds up: 6 templates give 8/3 = 2 rows, and 0
        // templates give 0.
        val innerGridSize = (size + 2) / 3
        // hasBottomOffset is true only in the last row: with 7 templates, index 6 gives 6/3+1 = 3,
        // matching 3 rows.
        CoverTemplateCard(
            hasBottomOffset = (index / 3 + 1) == innerGridSize,
            isSelected = state.readCoverUiState().curItemIndex == index,
            coverTemplateBean = bean,
            onItemClick = SelectIndexAction(
                coverViewModel = coverViewModel,
                index = index
            ),
            onAddVoiceClick = CoverLoginOrOpenAction(
                userSystemViewModel = userSystemViewModel,
                context = context
            ),
            onDelete = TemplateDeleteAction(
                bean = bean,
                coverViewModel = coverViewModel,
                deleteIdState = deleteIdState
            )
        )
    }


}
