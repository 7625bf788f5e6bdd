package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Whether onItemSelected is null picks the popup variant. It sets the title, the analytics name,
 * the flag passed to each item, and whether the button and tip are shown.
 */
@Composable
fun showHistoryPopup(
    list: List<MusicHistoryBean>,
    onItemSelected: ((MusicHistoryBean) -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // An empty list shows nothing and never calls onDismiss. This guard also keeps list.last()
    // below from throwing NoSuchElementException.
    if (list.isEmpty()) return
    // Reports which variant of the popup was shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this logs once each time the dialog enters composition, not on every
        // recomposition.
        AnalyticsLogger.logPopupView(if(onItemSelected == null) "extend_trace_popup" else "get_whole_song_popup")
    }
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(
                    AppColors.colorSwatch7,
                    RoundedCornerShape(24.dp)
                )
                .border(
                    3.dp,
                    AppColors.colorSwatch27,
                    RoundedCornerShape(24.dp)
                )
                .padding(start = 24.dp, top = 27.dp, end = 24.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(if(onItemSelected == null) R.string.extend_trace_title else R.string.get_whole_song),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The weighted spacer pushes the close icon to the row's end.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        // The close icon goes through the same onDismiss as a back press or
                        // outside tap. The dialog stays up until the caller removes it from
                        // composition.
                        onDismiss.invoke()
                    }
                )
            }
            // Each item gets the same flag that decides whether the button below is shown.
            list.forEach { item ->
                MusicHistoryItem(item, onItemSelected != null)
            }
            if (onItemSelected != null) {
                // The button hands back the last item of the list
                Box(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .background(
                            AppColors.colorSwatch27,
                            RoundedCornerShape(12.dp)
                        )
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable {
                            // This relies on the empty-list return above, and onItemSelected is
                            // smart-cast non-null inside the enclosing check.
                            onItemSelected.invoke(list.last())
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = stringResource(R.string.get_whole_song),
                        modifier = Modifier.align(Alignment.Center),
                        color = AppColors.colorSwatch7,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = stringResource(R.string.get_whole_song_tip),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp),
                    color = Color.White, fontSize = 12.sp
                )
            }
        }
    }
}
