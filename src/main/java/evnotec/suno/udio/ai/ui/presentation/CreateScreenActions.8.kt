package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors

// Labeled input field: a label row with icon, optional switch and buttons, the hinted text
// field with its counter, and an optional row of chips.
@Composable
fun LabeledInputField(
    iconRes: Int,
    label: String,
    value: String,
    hintValue: String,
    iconTint: Color,
    showCounter: Boolean = true,
    maxLength: Int = 0,
    modifier: Modifier = Modifier,
    trailingText: String? = null,
    switchChecked: Boolean = false,
    topPadding: Dp = 14.dp,
    labelSize: TextUnit = 14.sp,
    isChipVisible: Boolean = false,
    chips: List<String>? = null,
    onChipClick: (String) -> Unit = ::noOpText,
    itemLabel: (Boolean, String) -> String = ::joinItem,
    listState: LazyListState = LazyListState(),
    onClear: () -> Unit,
    onInfoClick: (() -> Unit)? = null,
    onTrailingClick: (() -> Unit)? = null,
    onSwitchChange: (Boolean) -> Unit = ::ignoreToggle,
    onValueChange: (TextFieldValue) -> Unit,
) {
    val context = LocalContext.current
    // Remembered without a key, so the initial value is read only once; later changes from the
    // caller reach the field through the LaunchedEffect below. The cursor starts at the end of the
    // text.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }

    // Keep the local field in sync when the caller changes the value
    LaunchedEffect(value) {
        // Replaces the field only when the caller's text differs from the local one. An echo of
        // what was just typed leaves the selection alone, so the cursor does not jump to the end
        // on every keystroke.
        if (value != readTitleField(textFieldValue).text) {
            writeTitleField(
                textFieldValue,
                readTitleField(textFieldValue).copy(text = value, selection = TextRange(value.length)),
            )
        }
    }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = topPadding)
                .background(AppColors.getColorSwatch7(), RoundedCornerShape(9.dp))
                .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top Row with label and optional switch
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.width(8.dp))
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                colorFilter = ColorFilter.tint(iconTint),
            )
            Text(
                text = label,
                color = AppColors.getColorSwatch40(),
                fontSize = labelSize,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
            // Takes the remaining width, which pushes the switch, the buttons and the clear icon
            // to the right edge.
            Spacer(Modifier.weight(1f))
            // The label and switch appear only when trailingText is given; without it there is no
            // way to toggle the switch from this row.
            if (trailingText != null) {
                Text(
                    text = trailingText,
                    color = AppColors.getColorSwatch40(),
                    fontSize = 14.sp,
                )
                Spacer(Modifier.width(8.dp))
                // scale only shrinks the drawing, not the measured size. The fixed 24.dp box is
                // what keeps the row from reserving the switch's full width.
                Box(
                    modifier =
                        Modifier
                            .scale(0.6f)
                            .size(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Switch(
                        checked = switchChecked,
                        onCheckedChange = onSwitchChange,
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = AppColors.getColorSwatch40(),
                                checkedTrackColor = AppColors.getColorSwatch46(),
                                uncheckedThumbColor = AppColors.getColorSwatch40(),
                                uncheckedTrackColor = AppColors.getColorSwatch42(),
                            ),
                    )
                }
            }
            // The bordered info button is shown only when a handler is given.
            if(onInfoClick != null) {
                Row(
                    modifier =
                        Modifier
                            .clickable(onClick = { invokeAction(onInfoClick) })
                            .border(
                                BorderStroke(1.dp, AppColors.getColorSwatch40()),
                                RoundedCornerShape(9.dp),
                            ).padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.infoIcon),
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.infoLabel),
                        color = AppColors.getColorSwatch40(),
                        fontSize = 12.sp,
                    )
                }
            }
            if (onTrailingClick != null) {
                // Trailing icon (left of clear icon)
                Image(
                    painter = painterResource(R.drawable.trailingIcon),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(start = 8.dp)
                            .clickable(onClick = { invokeCallback(onTrailingClick) })
                            .padding(6.dp),
                )
            } else {
                // With no trailing icon, this keeps a small gap before the clear icon.
                Spacer(Modifier.width(6.dp))
            }
            // Clear icon
            Image(
                painter = painterResource(R.drawable.clearIcon),
                contentDescription = null,
                modifier =
                    Modifier.clickable(onClick = {
                        runOnClear(onClear)
                    }).padding(horizontal = 8.dp),
                colorFilter = ColorFilter.tint(AppColors.getColorSwatch40()),
            )
        }

        // The switch hides the field: it shows when the switch is off, or when isChipVisible
        // forces it. switchChecked applies here even when trailingText is null and no switch is
        // drawn.
        if (isChipVisible || !switchChecked) {
            val currentValue = getTextFieldValue(textFieldValue)
            // The caller's modifier goes to the text field, not to the outer column.
            hintedTextField(
                value = currentValue,
                hint = hintValue,
                modifier = modifier,
                onValueChange = { newValue ->
                    limitTextLength(maxLength, onValueChange, context, textFieldValue, newValue)
                },
            )

            // A maxLength of 0, the default, means no counter. The count uses the caller's value,
            // not the local field, and turns red only at exactly the limit, for example "50 / 50".
            if (showCounter && maxLength > 0) {
                Text(
                    text = "${value.length} / $maxLength",
                    color = if (value.length == maxLength) Color.Red else AppColors.getColorSwatch40(),
                    fontSize = 10.sp,
                    modifier =
                        Modifier
                            .wrapContentSize()
                            .align(Alignment.End)
                            .padding(end = 8.dp),
                )
            }
        }

        // Chips row (optional)
        if (!chips.isNullOrEmpty() && (isChipVisible || !switchChecked)) {
            // Chips follow the same visibility rule as the field and also need a non-empty list.
            LazyRow(
                state = listState,
                modifier = Modifier.padding(start = 8.dp, top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                buildChipRow(chips, itemLabel, value, maxLength, onChipClick, textFieldValue, this)
            }
        }
    }
}
