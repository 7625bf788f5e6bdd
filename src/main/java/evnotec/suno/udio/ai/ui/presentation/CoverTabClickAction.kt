/*
 * Tab click handler: tapping the tab at CoverViewModel.customCategoryIndex while signed out shows
 * the sign-up dialog instead of switching tabs, and any other tap calls selectTab with that index.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

class CoverTabClickAction(
    private val index: Int,
    private val userSystemViewModel: UserSystemViewModel,
    private val coverViewModel: CoverViewModel
) : () -> Unit {

    fun onTabClicked() {
        if (index == CoverViewModel.customCategoryIndex && !UserHelper.isLoggedIn()) {
            userSystemViewModel.updateUiState(CoverTabLoginStateUpdate)
        } else {
            coverViewModel.selectTab(index)
        }
    }

    override fun invoke() {
        onTabClicked()
    }


}
