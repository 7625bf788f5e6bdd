package evnotec.suno.udio.ai.ui.numberpicker

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * The range is turned into a list on every call, and itemCount is passed on as given rather than
 * taken from that list, so the two can disagree.
 */
@Composable
fun NumberPicker(
    modifier: Modifier = Modifier,
    itemLabel: (Int) -> String = { i -> i.toString() },
    itemCount: Int,
    onValueChange: (Int) -> Unit,
    dividerSpacing: Color = MaterialTheme.colorScheme.primary,
    range: Iterable<Int>,
    textStyle: TextStyle = LocalTextStyle.current
) = numberPickerContent(
    modifier = modifier,
    itemLabel = itemLabel,
    itemCount = itemCount,
    items = range.toList(),
    onValueChange = onValueChange,
    dividerSpacing = dividerSpacing,
    textStyle = textStyle
)
