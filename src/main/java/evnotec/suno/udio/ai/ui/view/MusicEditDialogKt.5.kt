package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * The dash pattern is strokeWidth drawn, then gap skipped, along the line; dashLength is passed as
 * the line's thickness.
 */
fun DrawScope.drawDashedLine2(strokeWidth: Float, gap: Float, color: Color, dashLength: Float) {
    // The line runs along the top edge; its thickness is centred on y = 0, so half of it falls
    // above the draw area.
    val y = 0f
    val startPoint = Offset(0f, y)
    val endPoint = Offset(size.width, y)
    val pathEffect = PathEffect.dashPathEffect(floatArrayOf(strokeWidth, gap), 0f)
    drawLine(
        color = color,
        start = startPoint,
        end = endPoint,
        strokeWidth = dashLength,
        cap = StrokeCap.Butt,
        pathEffect = pathEffect
    )
}

/**
 * With the default no-op onDismiss, back and outside taps leave the dialog up while show stays
 * true.
 */
@Composable
fun showLoadingDialog(
    show: Boolean,
    onDismiss: () -> Unit = {}
) {
    if (show) {
        Dialog(onDismissRequest = onDismiss) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}

/**
 * The dialog is always shown once composed; the caller decides whether to call this at all.
 */
@Composable
fun showDraftDialog(
    showOverwrite: Boolean,
    onNewDraft: () -> Unit,
    onOverwriteDraft: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        // Modifier order matters: the first 40dp padding sits outside the background as a margin,
        // and the last 12dp sits inside the border.
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth()
                .background(AppColors.getDialogBackgroundColor(), shape = RoundedCornerShape(9.dp))
                .border(1.dp, AppColors.getColorSwatch40(), RoundedCornerShape(9.dp))
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Padding comes before clickable, so the 12dp above and below the text is not part of
            // the tap target.
            Row(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .clickable(onClick = onNewDraft),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.new_draft),
                    color = Color.White,
                    fontSize = 14.sp
                )
                // The weighted spacer pushes the arrow to the row's trailing edge.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.ic_arrow_right),
                    contentDescription = null
                )
            }

            // The divider and the overwrite row appear only when showOverwrite is true.
            if (showOverwrite) {
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(color = AppColors.getColorSwatch40())
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                        .clickable(onClick = onOverwriteDraft),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.overwrite_draft),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Image(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = null
                    )
                }
            }
        }
    }
}
