package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.theme.AppColors

@Composable
fun ActionDialog(
    list: List<Pair<String, () -> Unit>>,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap anywhere outside the sheet closes the dialog, along with the dialog's
                    // own back and outside-click handling.
                    detectTapGestures { onDismiss() }
                }
        ) {
            Column(
                modifier = Modifier
                    .background(
                        color = AppColors.colorSwatch7,
                        shape = RoundedCornerShape(
                            topStart = 14.dp,
                            topEnd = 14.dp
                        )
                    )
                    .padding(
                        start = 14.dp,
                        end = 14.dp,
                        top = 16.dp,
                        bottom = 16.dp
                    )
                    .align(Alignment.BottomCenter)
                    .wrapContentHeight()
                    // Swallows taps so they don't reach the dismissing backdrop
                    .pointerInput(Unit) {
                        detectTapGestures { }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .background(
                            AppColors.colorSwatch40,
                            RoundedCornerShape(3.dp)
                        )
                        .size(width = 40.dp, height = 3.dp)
                        .align(Alignment.CenterHorizontally)
                        .pointerInput(Unit) {
                            // Any downward movement on the handle dismisses, not a full swipe.
                            // onDismiss can run several times in one drag, until the dialog leaves
                            // composition, so it must tolerate repeat calls.
                            detectVerticalDragGestures { change, dragAmount ->
                                if (dragAmount > 0) {
                                    onDismiss()
                                }
                                // Every move is consumed, upward ones included, so the drag is not
                                // handled again by other gesture detectors.
                                change.consume()
                            }
                        }
                )

                // Rows are laid out in list order, one fixed 48 dp row per pair.
                list.forEach { (label, action) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable {
                                // The sheet is dismissed before the row's action runs, for every
                                // row.
                                onDismiss()
                                action()
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = label,
                            color = AppColors.colorSwatch13,
                            fontSize = 14.sp
                        )
                        // The weighted spacer pushes the arrow to the trailing edge, however short
                        // the label is.
                        Spacer(Modifier.weight(1f))
                        Image(
                            painter = painterResource(R.drawable.icon_arrow),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(color = AppColors.colorSwatch13)
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ItemDropdownMenu(
    list: List<String>,
    isVisible: Boolean,
    onItemClick: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // An empty list renders nothing, not even a closed menu, whatever isVisible says.
    if (list.isEmpty()) return
    // The surface override applies only inside this block, so the rest of the screen keeps its
    // colour scheme.
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            surface = AppColors.colorSwatch49
        )
    ) {
        DropdownMenu(
            expanded = isVisible,
            onDismissRequest = onDismiss,
            modifier = Modifier
                .background(
                    color = AppColors.colorSwatch49,
                    shape = RoundedCornerShape(9.dp)
                ),
            offset = DpOffset(
                x = 36.dp,
                y = 4.dp
            ),
        ) {
            DropdownMenuContent(list, onItemClick)
        }
    }
}
