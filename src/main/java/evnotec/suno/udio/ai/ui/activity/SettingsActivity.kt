/*
 * Shows the settings screen through UserSystemScreen, passing it a flag taken from the launching
 * intent. launch writes the "canShowProof" extra that onCreate reads back. The activity logs a
 * page event, then watches the view model's actionResult. Success shows a toast and closes the
 * activity, while failure shows a different toast and keeps it open. User info is reloaded
 * whenever "event_refresh_user" is posted on the bus.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

class SettingsActivity : BaseActivity() {
    companion object {
        fun launch(context: Context, canShowProof: Boolean) {
            context.startActivity(Intent(context, SettingsActivity::class.java).apply {
                putExtra("canShowProof", canShowProof)
            })
        }
    }

    private val userSystemViewModel: UserSystemViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without this extra, such as one started without launch, yields false.
        val canShowProof = intent.getBooleanExtra("canShowProof", false)
        setContent {
            UserSystemScreen(
                viewModel = userSystemViewModel,
                canShowProof = canShowProof,
                onBack = { finish() }
            )
        }
        AnalyticsLogger.logEvent("settings_page")
        userSystemViewModel.actionResult.observe(this) { success ->
            if (success) {
                showToast(R.string.settings_action_succeeded)
                finish()
            } else {
                showToast(R.string.settings_action_failed)
            }
        }
        // Refresh user data when another screen signals a change
        EventBus.getInstance().observe(String::class.java, this, "event_refresh_user", Lifecycle.State.CREATED) {
            userSystemViewModel.loadUserInfo()
        }
    }
}
