package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.getTag
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

// Bottom dialog that shows one music history item with its cover, title and tag,
// the user's points and the get-more and continue actions.
@Composable
fun ShowHistoryItemDialog(
    item: MusicHistoryBean,
    userSystemViewModel: UserSystemViewModel,
    onDismiss: () -> Unit,
    onGetMore: () -> Unit,
    onContinue: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the sheet span the full screen width instead of the
    // platform's capped dialog width. Back press and outside taps only call onDismiss, so the
    // caller must stop composing this dialog to close it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LaunchedEffect(Unit) {
        }
        // Collection pauses while the lifecycle is below STARTED and resumes after, so the point
        // balance refreshes whenever the view model emits a new state.
        val uiState = userSystemViewModel.uiState.collectAsStateWithLifecycle()
        val context = LocalContext.current
        // The full-size Box together with BottomCenter alignment pins the sheet to the bottom of
        // the screen, and wrapContentHeight keeps it only as tall as its content.
        Box(Modifier.fillMaxSize()) {
            // Background comes before padding so the color and rounded top corners cover the
            // padded area, while the content sits 14dp inside it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.BottomCenter)
                    .background(
                        color = AppColors.getColorSwatch7(),
                        shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)
                    )
                    .padding(14.dp),
                Arrangement.Bottom,
                Alignment.Start
            ) {
                Row() {
                    Text(
                        text = stringResource(id = R.string.c5),
                        color = AppColors.getColorSwatch40(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The weighted spacer takes up all the leftover width, which pushes the close
                    // icon to the far end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // The close icon calls the same onDismiss that back and outside taps use.
                    Image(
                        painter = painterResource(id = R.drawable.t),
                        contentDescription = null,
                        modifier = Modifier.clickable { onDismiss() }
                    )
                }
                Row(
                    Modifier.padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.G3),
                        color = AppColors.getColorSwatch13(),
                        fontSize = 14.sp
                    )
                    // If either userInfo or separatePoint is null, the balance shows "0" rather
                    // than a blank.
                    Text(
                        text = uiState.value.userInfo?.separatePoint?.toString() ?: "0",
                        Modifier.padding(start = 8.dp),
                        color = AppColors.getColorSwatch27(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // No explicit size is set here, so the Text's 8dp by 6dp padding determines
                    // the pill's size and therefore its touch area.
                    Box(
                        Modifier
                            .padding(start = 16.dp)
                            .background(
                                color = AppColors.getColorSwatch27(),
                                shape = RoundedCornerShape(9.dp)
                            )
                            .clickable {
                                // Only the callback runs here, and the dialog stays open. Any
                                // dismissal is up to the caller.
                                onGetMore()
                            }
                    ) {
                        Text(
                            text = stringResource(id = R.string.m1) + " +",
                            Modifier
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            color = AppColors.getColorSwatch7(),
                            fontSize = 12.sp
                        )
                    }
                }
                Column(
                    Modifier
                        .padding(top = 16.dp, bottom = 24.dp)
                        .background(
                            color = AppColors.getColorSwatch11(),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(12.dp),
                    Arrangement.Top,
                    Alignment.Start
                ) {
                    Row() {
                        // The cover is fixed at 64dp and cropped to fill. Placeholder and error
                        // use the same drawable, so a loading, missing or failed image all look
                        // the same.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .j(item.imageUrl)
                                .g0(coil.size.i.d)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(64.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(id = R.mipmap.w),
                            error = painterResource(id = R.mipmap.w),
                            contentScale = ContentScale.Crop
                        )
                        // The fixed 64dp height matches the cover, so the weighted spacer below
                        // pushes the tag down to line up with the cover's bottom edge. Both texts
                        // must share these 64dp.
                        Column(
                            Modifier
                                .weight(1f)
                                .height(64.dp)
                                .padding(start = 8.dp),
                            Arrangement.Top,
                            Alignment.Start
                        ) {
                            // A null title shows as empty text.
                            Text(
                                text = item.title ?: "",
                                color = AppColors.getColorSwatch40(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // A null tag shows as empty text. Long tags are cut to two lines with
                            // an ellipsis.
                            Text(
                                text = getTag(item) ?: "",
                                Modifier.padding(top = 4.dp, bottom = 16.dp),
                                color = AppColors.getColorSwatch13(),
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                    Column(
                        Modifier
                            .padding(top = 8.dp)
                            .background(
                                color = AppColors.getColorSwatch7(),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        Arrangement.Top,
                        Alignment.Start
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(
                                painter = painterResource(id = R.drawable.K0),
                                contentDescription = null
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(id = R.string.e5),
                                color = AppColors.getColorSwatch13(),
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(
                                painter = painterResource(id = R.drawable.g0),
                                contentDescription = null
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(id = R.string.E1),
                                color = AppColors.getColorSwatch13(),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                // clickable comes after the size modifiers, so the whole 48dp-high, full-width bar
                // is tappable, not just the label.
                Box(
                    Modifier
                        .background(
                            color = AppColors.getColorSwatch27(),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable {
                            // As with get-more, continuing does not dismiss the dialog by itself.
                            onContinue()
                        }
                ) {
                    Text(
                        text = stringResource(id = R.string.G),
                        Modifier.align(Alignment.Center),
                        color = AppColors.getColorSwatch29(),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
