/*
 * Shows a modal dialog that asks for a name of at most 15 characters and hands it back to the
 * caller. When composed, it logs one popup view to analytics. The typed text lives in saveable
 * state inside the dialog. The caller owns visibility: back press, outside taps and the Cancel
 * button all go through onDismiss. Confirm calls onDismiss and then onConfirm with the text, and
 * does so only when the text is non-empty.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * The dialog never hides itself, so the caller must stop composing it when onDismiss fires. If the
 * caller leaves it in composition, it stays on screen.
 */
@Composable
fun NameDialog(onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // Keyed on Unit, so this runs once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // The popup name is a fixed literal, so every showing of this dialog is logged under the
        // same name.
        AnalyticsLogger.logPopupView("username_popup")
    }
    // Passing onDismiss straight through means back presses and outside taps close the dialog just
    // like Cancel does, with no name returned.
    Dialog(onDismissRequest = onDismiss) {
        // Survives configuration changes such as rotation, but starts empty each time the dialog
        // is newly shown.
        var input by rememberSaveable { mutableStateOf("") }
        // Background comes before padding in the modifier chain, so the rounded colored area
        // covers the padding as well as the content.
        Column(
            Modifier
                .background(AppColors.getDialogBackgroundColor(), RoundedCornerShape(16.dp))
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.username_dialog_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // Input longer than 15 characters is cut to its first 15, so pasting a 20-character
            // string keeps characters 0 to 14. Length counts String chars.
            TextField(
                value = input,
                onValueChange = {
                    input = if (it.length > 15) it.substring(0, 15) else it
                },
                modifier = Modifier
                    .padding(vertical = 24.dp)
                    .background(AppColors.getColorSwatch33(), RoundedCornerShape(12.dp)),
                textStyle = TextStyle(
                  color = AppColors.getColorSwatch25(), fontSize =  14.sp),
                placeholder = {
                },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    cursorColor = AppColors.getColorSwatch25(),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
            // Both buttons take weight 1f, so they split the row width equally around the 16dp
            // spacer.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Only dismisses; no text is passed back.
                TextButton(
                    onClick = {
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(AppColors.getColorSwatch17(), RoundedCornerShape(12.dp)),
                ) {
                    Text(stringResource(R.string.cancel), color = Color.White)
                }
                Spacer(modifier = Modifier.width(16.dp))
                // Only emptiness is checked, so a name made only of spaces such as "  " is
                // accepted. When the text is empty, a tap does nothing and the dialog stays open.
                TextButton(
                    onClick = {
                        if (input.isNotEmpty()) {
                            // onDismiss is called before onConfirm receives the name.
                            onDismiss()
                            // onConfirm receives the trimmed-to-15 text exactly as typed. No
                            // further trimming or validation happens here.
                            onConfirm(input)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp)),
                ) {
                    Text(stringResource(R.string.confirm), color = Color.White)
                }
            }
        }
    }
}
