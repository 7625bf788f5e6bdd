/*
 * Renders the tab chip at a given index of a lazy list and marks it selected when curTabIndex in
 * the cover state equals that index. A click goes to CoverTabClickAction, which either switches
 * tabs or, for the custom category while the user is signed out, shows the sign-up dialog.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import evnotec.suno.udio.ai.bean.CoverTemplateTabBean
import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

class TabItemComposable(
    private val tabs: List<Any?>,
    private val state: State<CoverUiState>,
    private val userSystemViewModel: UserSystemViewModel,
    private val coverViewModel: CoverViewModel
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Every entry in tabs must be a CoverTemplateTabBean, or the cast throws.
        val bean = tabs[index] as CoverTemplateTabBean
        CoverTabChip(
            isSelected = state.readCoverUiState().curTabIndex == index,
            coverTemplateTabBean = bean,
            onTabSelected = CoverTabClickAction(
                index = index,
                userSystemViewModel = userSystemViewModel,
                coverViewModel = coverViewModel
            )
        )
    }


}
