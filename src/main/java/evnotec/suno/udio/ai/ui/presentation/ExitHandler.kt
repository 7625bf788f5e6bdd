/*
 * Implements double-press-to-exit for the system back button. A remembered boolean state records
 * whether back was pressed recently. The first press launches a coroutine that shows a long toast,
 * sets the flag, waits two seconds and clears it. A press seen while the flag is set calls
 * exitProcess(0). The private helpers only read and write that state.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.ResourceIds
import kotlin.system.exitProcess

@Composable
fun ExitHandler() {
    val context = LocalContext.current
    val message = stringResource(R.string.press_back_again_to_exit)
    val backPressedOnce = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    BackHandler(enabled = true) {
        if (getBackPressedOnce(backPressedOnce)) {
            exitProcess(0)
        } else {
            coroutineScope.launch {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                updateBackPressedFlag(backPressedOnce, true)
                // This is the two-second window in which a second back press exits; after it, a
                // press only shows the toast again.
                delay(2000L)
                updateBackPressedFlag(backPressedOnce, false)
            }
        }
    }
}

private fun getBackPressedOnce(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBackPressedOnce(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun updateBackPressedFlag(state: MutableState<Boolean>, value: Boolean) { setBackPressedOnce(state, value) }
