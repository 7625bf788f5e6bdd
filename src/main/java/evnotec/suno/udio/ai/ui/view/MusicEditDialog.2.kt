package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@Composable
fun DraftPreviewDialog(
    draft: DraftEntity,
    onImport: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on Unit, so the popup view is logged once each time the dialog enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("draft_preview_popup")
    }
    // The dismiss handler never calls onCancel, so tapping outside or pressing back is not treated
    // as Cancel; only the three buttons below act on the draft.
    BasicAlertDialog(
        onDismissRequest = { returnUnit() },
        modifier = Modifier
            .border(3.dp, AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
            .background(AppColors.getColorSwatch7(), RoundedCornerShape(12.dp))
            .padding(24.dp),
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                androidx.compose.material3.Text(
                    text = draft.draftName,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.styleLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                // A null style renders as empty text, while its label above still shows; the same
                // applies to lyrics and title.
                androidx.compose.material3.Text(
                    text = draft.style ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.lyricsLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                // Lyrics get 10 lines, against 2 for style and title, before the ellipsis cuts
                // them off.
                androidx.compose.material3.Text(
                    text = draft.lyrics ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 10,
                    overflow = TextOverflow.Ellipsis
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.titleLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                androidx.compose.material3.Text(
                    text = draft.title ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                // The 43dp height with fillMaxHeight in each child gives both text buttons the
                // same height.
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .height(43.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Both text buttons use weight(1f), so they split equally whatever width is
                    // left after the delete icon's intrinsic size.
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable { onImport() }
                    ) {
                        // align(Center) overrides the Box's TopStart contentAlignment, so the
                        // label is centred within the 43dp-high button.
                        Text(
                            text = stringResource(R.string.importButton),
                            color = AppColors.getColorSwatch29(),
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    // The start padding comes before background and clickable, so the 16dp gap
                    // stays uncoloured and taps in it do not trigger onCancel.
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .background(AppColors.getColorSwatch61(), RoundedCornerShape(12.dp))
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable { onCancel() }
                    ) {
                        Text(
                            text = stringResource(R.string.cancelButton),
                            color = AppColors.getColorSwatch58(),
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    // Padding comes before clickable here too, so the 16dp gap left of the icon is
                    // not part of the delete tap area.
                    Image(
                        painter = painterResource(R.drawable.deleteIcon),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .clickable { onDelete() }
                    )
                }
            }
        }
    )
}
