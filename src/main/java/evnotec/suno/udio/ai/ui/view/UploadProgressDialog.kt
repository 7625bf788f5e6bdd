/*
 * Renders a modal dialog that reports an upload's progress, with an icon, a title, caller-supplied
 * status text, a progress bar with a percentage label and a hint line. The caller owns both values
 * and recomposes with new ones as the upload advances. The dialog ignores dismiss requests, so it
 * stays visible until the caller stops composing it. A popup-view analytics event is logged when
 * it first appears.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.theme.getColorSwatch25
import evnotec.suno.udio.ai.ui.theme.getColorSwatch27
import evnotec.suno.udio.ai.ui.theme.getColorSwatch38
import evnotec.suno.udio.ai.ui.theme.getColorSwatch40
import evnotec.suno.udio.ai.ui.theme.getColorSwatch42
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@Composable
fun ProgressDialog(progressText: String, progress: Int) {
    // Keyed on Unit, this effect runs once when the dialog enters composition. Later
    // recompositions with new progress values do not log again, so each showing gives a single
    // event.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("custom_voice_upload_popup")
    }
    // Dismiss requests from a back press or an outside tap do nothing here. The only way to close
    // the dialog is for the caller to stop calling ProgressDialog.
    Dialog(
        onDismissRequest = { /* 空实现 */ }
    ) {
        Column(
            modifier = Modifier
                .background(
                    getColorSwatch38(),
                    RoundedCornerShape(16.dp)
                )
                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_voice_upload),
                contentDescription = null
            )
            Text(
                text = stringResource(id = R.string.voice_upload_title),
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The status text is shown exactly as the caller passes it, between the fixed title
            // and the progress row.
            Text(
                text = progressText,
                modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                color = getColorSwatch40(),
                fontSize = 14.sp
            )
            Row(
                modifier = Modifier.padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weight makes the bar fill whatever width the percentage label leaves in the
                // row. With progress 45 the bar draws 0.45 of its track.
                LinearProgressIndicator(
                    // progress is a percentage (0..100); the indicator expects 0..1
                    progress = { progress / 100f },
                    modifier = Modifier.weight(1f),
                    color = getColorSwatch27(),
                    trackColor = getColorSwatch42(),
                    strokeCap = StrokeCap.Round,
                )

                // Shows the raw integer with a percent sign, so 45 becomes "45%". This label keeps
                // its natural width, and the bar takes the rest.
                Text(
                    text = "$progress%",
                    modifier = Modifier.padding(start = 10.dp),
                    color = getColorSwatch25(),
                    fontSize = 10.sp
                )
            }
            Text(
                text = stringResource(id = R.string.voice_upload_hint),
                modifier = Modifier.padding(top = 16.dp),
                color = getColorSwatch25(),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Renders the dialog with sample text and zero progress, which shows an empty bar labelled "0%".
 */
@Composable
fun ProgressDialogPreview() {
    ProgressDialog(
        "dfas", 0
    )
}
