/*
 * Opens a screen that shows the history list through the Compose HistoryScreen, backed by a
 * HistoryViewModel built on a new HomeViewModel. After setting the content, it listens for the
 * "event_proofs_generated" bus event and refetches certificates each time one arrives while the
 * activity is at least CREATED.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.Lifecycle
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel

class MyProofsActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MyProofsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are constructed directly on each onCreate, so a recreated activity gets new
        // instances without the earlier ones' state.
        val homeViewModel = HomeViewModel()
        val historyViewModel = HistoryViewModel(homeViewModel)
        setContent {
            HistoryScreen(
                historyViewModel = historyViewModel,
                onBackClick = { finish() }
            )
        }
        // Reload the list whenever new proofs have been generated
        EventBus.getInstance().observe(Int::class.javaObjectType, this, "event_proofs_generated", Lifecycle.State.CREATED) {
            historyViewModel.fetchCertificates()
        }
    }
}
