/*
 * Shows the credits usage history in Compose, backed by an activity-scoped view model, and logs an
 * analytics event when the activity is created.
 */
package evnotec.suno.udio.ai.ui.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import evnotec.suno.udio.ai.ui.presentation.CreditsHistoryContent
import evnotec.suno.udio.ai.ui.viewmodel.CreditsHistoryViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

class CreditsUsageHistoryActivity : BaseActivity() {
    private val viewModel: CreditsHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CreditsHistoryContent(
                onBack = {
                    finish()
                },
                viewModel = viewModel
            )
        }

        // This runs in onCreate, so it logs again whenever the activity is recreated, for example
        // on rotation.
        AnalyticsLogger.logEvent("points_history_page")
    }
}
