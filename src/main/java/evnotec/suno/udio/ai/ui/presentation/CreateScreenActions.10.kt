package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * The caller owns the text and must store each value passed to onValueChange, or typing will not
 * show. Passing any modifier replaces the whole default, including fillMaxWidth and the 8.dp
 * padding.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun hintedTextField(
    textFieldValue: TextFieldValue,
    hintValue: String,
    textColor: Color = AppColors.colorSwatch56,
    hintColor: Color = AppColors.colorSwatch40,
    textSize: TextUnit = 14.sp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth().padding(8.dp)
) {
    // DecorationBox shows the hint only while textFieldValue.text is empty, so the text passed to
    // it must be the same text the field edits. The cursor uses the text color.
    BasicTextField(
        value = textFieldValue,
        onValueChange = { onValueChange(it) },
        modifier = modifier,
        textStyle = TextStyle(
            color = textColor,
            fontSize = textSize
        ),
        cursorBrush = SolidColor(textColor),
        decorationBox = { innerTextField ->
            val interactionSource = remember { MutableInteractionSource() }

            TextFieldDefaults.DecorationBox(
                value = textFieldValue.text,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = false,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                placeholder = { Text(text = hintValue, color = hintColor, fontSize = textSize) },
                contentPadding = contentPadding,
                // No filled container behind the field
                container = {}
            )
        }
    )
}

// Rounded box showing a lyric; the border is highlighted when selected
@Composable
fun lyricLabel(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    lyric: String
) {
    // When unselected, the 1.dp border takes the background color, so it is hidden but still
    // drawn, and selection changes only its color. There is no horizontal padding, so the width
    // comes from the caller's modifier.
    Box(
        modifier = modifier
            .background(AppColors.labelBackground, RoundedCornerShape(9.dp))
            .border(
                1.dp,
                if (selected) AppColors.colorSwatch56 else AppColors.labelBackground,
                RoundedCornerShape(9.dp)
            )
            .padding(vertical = 10.dp)
    ) {
        Text(
            text = lyric,
            modifier = Modifier.align(Alignment.Center),
            color = AppColors.colorSwatch56,
            fontSize = 14.sp
        )
    }
}
