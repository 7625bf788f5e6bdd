/*
 * Draws a vertical picker showing the selected list item, with one neighbour above and one below,
 * and dividers around the selected row. NumberPicker turns an Int range into a list and passes it
 * to numberPickerContent, which does all the work. The caller owns the value: a drag step or a tap
 * only calls onValueChange, and the picker moves once the caller recomposes it with the new value.
 * A remembered drag offset carries movement between drag events and is turned into whole-row
 * steps.
 */
package evnotec.suno.udio.ai.ui.numberpicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * The range is turned into a list on every call; value is the selected item of that list.
 */
@Composable
@JvmName("NumberPicker")
fun NumberPicker(
    modifier: Modifier = Modifier,
    label: (Int) -> String = { i -> i.toString() },
    value: Int,
    onValueChange: (Int) -> Unit,
    dividersColor: Color = MaterialTheme.colorScheme.primary,
    range: Iterable<Int>,
    textStyle: TextStyle = LocalTextStyle.current
) = numberPickerContent(
    modifier = modifier,
    label = label,
    value = value,
    items = range.toList(),
    onValueChange = onValueChange,
    dividersColor = dividersColor,
    textStyle = textStyle
)

/**
 * List picker: the selected item between two dividers, its neighbours above and below. A vertical
 * drag moves one item per row height; tapping a neighbour selects it. A value outside the list
 * shows the nearest end.
 */
@Composable
fun <T> numberPickerContent(
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    value: T,
    onValueChange: (T) -> Unit,
    dividersColor: Color = MaterialTheme.colorScheme.primary,
    items: List<T>,
    textStyle: TextStyle = LocalTextStyle.current
) {
    // An empty list draws nothing, and returning here also keeps coerceIn(0, -1) in select from
    // throwing.
    if (items.isEmpty()) return
    val rowHeight = 36.dp
    // One row height in pixels is the drag distance for one step; 36dp at density 2.5 is 90px.
    val rowPx = with(LocalDensity.current) { rowHeight.toPx() }
    // A value missing from the list falls back to the last item, even below the start: 0 or 50 in
    // 1..10 both show 10.
    val index = items.indexOf(value).let { if (it < 0) items.lastIndex else it }
    // The pointerInput block is keyed on Unit and never restarts, so it reads index and items
    // through these updated states.
    val currentIndex by rememberUpdatedState(index)
    val currentItems = rememberUpdatedState(items)
    val dragged = remember { mutableFloatStateOf(0f) }
    // Clamping makes a drag past either end select the first or last item again.
    val select: (Int) -> Unit = { i -> onValueChange(currentItems.value[i.coerceIn(0, currentItems.value.lastIndex)]) }
    Column(
        modifier = modifier.pointerInput(Unit) {
            // onDragEnd clears the leftover offset so the next drag starts from zero.
            detectVerticalDragGestures(onDragEnd = { dragged.floatValue = 0f }) { _, dy ->
                dragged.floatValue += dy
                // Dragging up gives negative dy and so positive steps toward higher indices; toInt
                // truncates, so -200px at 90px per row gives 2.
                val steps = (-dragged.floatValue / rowPx).toInt()
                if (steps != 0) {
                    // The consumed rows are removed and the rest is kept: -200 + 2 × 90 leaves -20
                    // for the next event.
                    dragged.floatValue += steps * rowPx
                    select(currentIndex + steps)
                }
            }
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Offsets -1, 0 and 1 draw the item above, the selected item and the item below.
        for (offset in -1..1) {
            val i = index + offset
            if (offset == 0) HorizontalDivider(color = dividersColor)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .alpha(if (offset == 0) 1f else 0.4f)
                    .clickable(enabled = offset != 0 && i in items.indices) { select(i) },
                contentAlignment = Alignment.Center
            ) {
                // A neighbour slot past either end stays blank but keeps its height, so the
                // selected row stays in the middle.
                if (i in items.indices) Text(text = label(items[i]), style = textStyle)
            }
            if (offset == 0) HorizontalDivider(color = dividersColor)
        }
    }
}
