package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * Neither button closes the dialog by itself; the caller has to stop showing it. By default back
 * press and outside taps do not request a dismiss, so onDismiss runs only through the secondary
 * button, whose default is onDismiss. A null label drops that button, but an empty string still
 * shows one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActionDialog(
    title: String? = null,
    message: String? = null,
    primaryLabel: String? = null,
    secondaryLabel: String? = null,
    primaryBackground: Color = AppColors.getColorSwatch27(),
    primaryTextColor: Color = Color.Black,
    secondaryBackground: Color = AppColors.getColorSwatch17(),
    secondaryTextColor: Color = AppColors.getColorSwatch40(),
    orientation: Orientation = Orientation.Horizontal,
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    onPrimaryClick: () -> Unit = ::doNothing,
    onDismiss: () -> Unit = ::doNothingUnit,
    onSecondaryClick: () -> Unit = onDismiss
) {

    // Background is applied before padding, so the 24dp horizontal and 32dp vertical padding sit
    // inside the rounded panel.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(AppColors.getColorSwatch38(), RoundedCornerShape(14.dp))
            .padding(24.dp, 32.dp),
        properties = properties,
        content = {
            Column(
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (title != null) {
                    Text(
                        text = title,
                        fontSize = 18.sp,
                        color = AppColors.getColorSwatch40(),
                        fontWeight = FontWeight.Bold
                    )
                }
                if (message != null) {
                    // Lets the user select and copy the message text.
                    SelectionContainer {
                        Text(message, modifier = Modifier.padding(top = 24.dp))
                    }
                }

                // Side by side, each button takes weight(1f). With two labels they split the row
                // evenly, and a single button spans the whole row. The row stays 48dp tall even
                // when both labels are null.
                if (orientation == Orientation.Horizontal) {
                    Row(
                        Modifier
                            .padding(top = 24.dp)
                            .height(48.dp), verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        if (primaryLabel != null) {
                            TextButton(
                                onClick = { onPrimaryClick() },
                                modifier = Modifier
                                    .background(primaryBackground, RoundedCornerShape(12.dp))
                                    .weight(1f)
                                    .fillMaxHeight()
                            ) {
                                Text(text = primaryLabel, color = primaryTextColor)
                            }
                        }

                        // The gap is added only between two buttons, so a single button has no
                        // stray 14dp margin.
                        if (primaryLabel != null && secondaryLabel != null) {
                            Spacer(Modifier.width(14.dp))
                        }

                        if (secondaryLabel != null) {
                            TextButton(
                                onClick = { onSecondaryClick() },
                                modifier = Modifier
                                    .background(secondaryBackground, RoundedCornerShape(12.dp))
                                    .weight(1f)
                                    .fillMaxHeight()
                            ) {
                                Text(text = secondaryLabel, color = secondaryTextColor)
                            }
                        }

                    }
                } else {
                    // Buttons are stacked full width with primary on top. The column wraps its
                    // content, so with no labels only the 24dp top padding remains.
                    Column(
                        Modifier
                            .padding(top = 24.dp)
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        if (primaryLabel != null) {
                            TextButton(
                                onClick = { onPrimaryClick() },
                                modifier = Modifier
                                    .background(primaryBackground, RoundedCornerShape(12.dp))
                                    .fillMaxWidth()
                                    .height(48.dp)
                            ) {
                                Text(text = primaryLabel, color = primaryTextColor)
                            }
                        }

                        if (primaryLabel != null && secondaryLabel != null) {
                            Spacer(Modifier.height(12.dp))
                        }

                        if (secondaryLabel != null) {
                            TextButton(
                                onClick = { onSecondaryClick() },
                                modifier = Modifier
                                    .background(secondaryBackground, RoundedCornerShape(12.dp))
                                    .fillMaxWidth()
                                    .height(48.dp)
                            ) {
                                Text(text = secondaryLabel, color = secondaryTextColor)
                            }
                        }

                    }
                }

            }
        }
    )
}
