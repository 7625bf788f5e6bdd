/*
 * Hosts a Compose navigation graph for cover creation and passes activity-scoped template and
 * voice view models into NavHostScreen. The nav controller is exposed to descendants through
 * LocalNavController, and a finish callback lets any screen in the graph close the activity.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import evnotec.suno.udio.ai.ui.navhost.LocalNavController
import evnotec.suno.udio.ai.ui.navhost.NavHostScreen
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel

class CoverActivity : BaseActivity() {
    /**
     * Both view models are scoped to this activity, so they survive configuration changes and
     * every destination in the graph shares the same instances.
     */
    private val templateViewModel by viewModels<CoverTemplateViewModel>()
    private val voiceViewModel by viewModels<CustomVoiceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()



            // Any composable under NavHostScreen can read this same controller without it being
            // passed down as a parameter.
            CompositionLocalProvider(LocalNavController provides navController) {
                NavHostScreen(
                    navController,
                    templateViewModel,
                    voiceViewModel,
                    finishFunc = { finish() }
                )
            }
        }
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    CoverActivity::class.java
                )
            )
        }
    }
}
