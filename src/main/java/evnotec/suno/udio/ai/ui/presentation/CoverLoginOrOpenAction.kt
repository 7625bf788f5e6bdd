/*
 * Click handler that, for a signed-out user, passes CoverLoginPromptStateUpdate to
 * UserSystemViewModel to show the sign-up dialog, and otherwise calls CoverActivity.start with the
 * stored context; invoke only forwards to onOpenClicked.
 */
package evnotec.suno.udio.ai.ui.presentation

import android.content.Context
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.activity.CoverActivity
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

class CoverLoginOrOpenAction(
    private val userSystemViewModel: UserSystemViewModel,
    private val context: Context
) : () -> Unit {

    fun onOpenClicked() {
        if (!UserHelper.isLoggedIn()) {
            userSystemViewModel.updateUiState(
                CoverLoginPromptStateUpdate
            )
        } else {
            CoverActivity.start(context)
        }
    }

    override fun invoke() {
        onOpenClicked()
    }


}
