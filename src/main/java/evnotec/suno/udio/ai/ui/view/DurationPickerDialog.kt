/*
 * Shows a dialog with two number pickers for choosing a minutes:seconds time no longer than a
 * given duration in seconds, and reports the choice back in seconds. The duration is split into
 * minute and second parts. The selected values live in Compose state outside the dialog, while the
 * picker limits live inside it. Each picker's change handler stores the new value and then narrows
 * or widens the other picker's range. The confirm button joins the two selections back into
 * seconds for onConfirm, and closing the dialog calls onDismiss.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.numberpicker.NumberPicker
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * The opt-in is needed because BasicAlertDialog is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showDurationPicker(duration: Int, onConfirm: (Int) -> Unit, onDismiss: () -> Unit) {
   // A zero or negative duration renders nothing at all, so neither callback can fire.
   if (duration <= 0) return
    // Example: 125 seconds gives 2 minutes and 5 seconds. These parts are also the upper bounds
    // used by the pickers below.
    val minute = duration / 60
    val second = duration % 60
    // remember without keys keeps the user's choice across recompositions, so a new duration
    // argument does not reset a picker that is already shown.
    val selectedMinute = remember { mutableIntStateOf(minute) }
    val selectedSecond = remember { mutableIntStateOf(second) }
    val backgroundColor = Color(0xFF1A1D25)
    // Keyed on onDismiss, so the lambda passed to the dialog stays the same object until the
    // callback itself changes.
    val onDismissRequest = remember(onDismiss) { { onDismiss() } }

    // These local helpers only assign or read intValue. Reading it during composition makes the
    // pickers recompose whenever the value changes.
    fun writeMaxMinute(
        state: MutableIntState,
        value: Int
    ) {
        state.intValue = value
    }

    fun readMinuteMax(state: MutableIntState): Int = state.intValue

    fun writeMaxSecond(
        state: MutableIntState,
        value: Int
    ) {
        state.intValue = value
    }

    fun readSecondMax(state: MutableIntState): Int = state.intValue

    fun readSelectedMinute(state: MutableIntState): Int = state.intValue
    fun writeSelectedMinute(state: MutableIntState, value: Int) {
        state.intValue = value
    }
    fun readSelectedSecond(state: MutableIntState): Int = state.intValue
    fun writeSelectedSecond(state: MutableIntState, value: Int) {
        state.intValue = value
    }

    val onConfirmClick: () -> Unit = remember(onConfirm) {
        {
            // Reads the state when the button is clicked, not during composition, so the latest
            // picker positions are sent: 1 minute and 30 seconds yields 90.
            onConfirm(readSelectedMinute(selectedMinute) * 60 + readSelectedSecond(selectedSecond))
        }
    }
    // Tapping outside or pressing back calls onDismissRequest. Only the confirm button calls
    // onConfirm.
    BasicAlertDialog(onDismissRequest) {
        // Both limits start at the full duration's parts, because the initial selection equals the
        // maximum.
        val maxMinute = remember { mutableIntStateOf(minute) }
        val maxSecond = remember { mutableIntStateOf(second) }

        // Limits of the two pickers follow each other so the chosen time never exceeds the duration.
        val onMinuteChanged: (Int) -> Unit = remember(minute, second) {
            { value ->
               writeSelectedMinute(selectedMinute, value)
                // With 125 seconds, picking minute 2 caps the seconds at 5, while minute 0 or 1
                // allows 0 to 59.
                if (readSelectedMinute(selectedMinute) == minute) {
                   writeMaxSecond(maxSecond, second)
                } else {
                   writeMaxSecond(maxSecond, 59)
                }
            }
        }
        val onSecondChanged: (Int) -> Unit = remember(second, minute) {
            { value ->
                writeSelectedSecond(selectedSecond, value)
                // With 125 seconds, choosing second 30 lowers the minute cap to 1, since 2:30
                // would exceed the duration. Seconds of 5 or less restore the cap to 2.
                if (readSelectedSecond(selectedSecond) > second) {
                   writeMaxMinute(maxMinute, minute - 1)
                } else {
                   writeMaxMinute(maxMinute, minute)
                }
            }
        }

        // The background and border use the same rounded shape, so the outline lines up with the
        // fill.
        val modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(24.dp))
            .border(width = 3.dp, AppColors.getColorSwatch27(), RoundedCornerShape(24.dp))
            .padding(24.dp)

        (Column(modifier = modifier, content = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                content = {
                    val modifier = Modifier.width(80.dp)
                    NumberPicker(
                        modifier = modifier,
                        value = readSelectedMinute(selectedMinute),
                        onValueChange = onMinuteChanged,
                        dividersColor = AppColors.getColorSwatch13(),
                        range = 0..readMinuteMax(maxMinute),
                        textStyle = TextStyle(color = Color.White, fontSize = 14.sp)
                    )
                    Text(
                        text = ":",
                        fontSize = 20.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                    NumberPicker(
                        modifier = modifier,
                        value = readSelectedSecond(selectedSecond),
                        onValueChange = onSecondChanged,
                        dividersColor = AppColors.getColorSwatch13(),
                        range = 0..readSecondMax(maxSecond),
                        textStyle = TextStyle(color = Color.White, fontSize = 14.sp)
                    )
                })
            val backgroundModifier = Modifier
                .padding(top = 24.dp)
                .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
                .fillMaxWidth()
                .height(42.dp)
                .then(Modifier.clickable(onClick = onConfirmClick))

            Box(contentAlignment = Alignment.TopStart, modifier = backgroundModifier, content = {
                val modifier = Modifier.align(Alignment.Center)
                Text(
                    text = stringResource(R.string.confirm),
                    color = AppColors.getColorSwatch31(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = modifier
                )
            })
        }))
    }
}
