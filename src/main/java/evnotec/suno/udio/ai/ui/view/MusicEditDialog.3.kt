package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Dialog for renaming a draft. The typed name goes to onConfirm, and Cancel calls onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenameDraftDialog(
    value: String,
    keepOriginalNameOnEmpty: Boolean = false,
    hint: String? = "",
    onConfirm: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so the click is logged once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logButtonClick("rename_draft")
    }
    // Starts with the cursor at the end of value. Because remember has no key, later changes to
    // value are ignored while the dialog stays shown.
    var name by remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    // Back presses and taps outside do nothing here, so only the two buttons react.
    BasicAlertDialog(
        onDismissRequest = { },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The platform width is turned off, so this 40dp outer padding sets the gap between the
        // card and the screen edges.
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .background(AppColors.colorSwatch7, RoundedCornerShape(9.dp))
                .border(1.dp, AppColors.colorSwatch40, RoundedCornerShape(9.dp))
                .padding(horizontal = 32.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.rename_draft),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            CreateScreenActions.HintedTextField(
                value = name,
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 29.dp)
                    .fillMaxWidth()
                    .border(1.dp, AppColors.colorSwatch17, RoundedCornerShape(9.dp))
                    .padding(12.dp),
                onValueChange = {
                    // Names are capped at 20 characters
                    name = if (it.text.length > 20) {
                        // Pasting 25 characters keeps only the first 20. The selection is carried
                        // over from the incoming value.
                        it.copy(text = it.text.substring(0, 20))
                    } else {
                        it
                    }
                },
                hint = hint
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        if (name.text.isEmpty()) {
                            // When the field is empty and this flag is false, the click does
                            // nothing. When it is true, the hint is passed instead, and it may be
                            // null.
                            if (keepOriginalNameOnEmpty) {
                                onConfirm(hint)
                            }
                        } else {
                            onConfirm(name.text)
                        }
                    },
                    modifier = Modifier
                        .background(AppColors.colorSwatch27, RoundedCornerShape(12.dp))
                        .weight(1f),
                ) {
                    Text(
                        text = stringResource(id = R.string.confirm),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.width(14.dp))

                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .background(AppColors.colorSwatch17, RoundedCornerShape(12.dp))
                        .weight(1f),
                ) {
                    Text(
                        text = stringResource(id = R.string.cancel),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
