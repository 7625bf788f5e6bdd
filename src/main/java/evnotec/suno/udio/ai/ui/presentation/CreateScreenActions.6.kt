package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.i
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.service.vo.tag
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel

// Card for the selected history song: a header row with its duration chip and an action chip,
// then the song's cover, title and tag.
@Composable
fun MusicHistoryItem(createUiState: CreateUiState, homeViewModel: HomeViewModel) {
    // Callers must only show this card while musicHistoryBean is set; a null value throws here.
    val historyBean = createUiState.musicHistoryBean!!
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(top = 16.dp)
            .background(
                color = AppColors.ColorSwatch7,
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp, shape = RoundedCornerShape(12.dp), color = AppColors.ColorSwatch27
            )
            .padding(start = 14.dp, end = 14.dp, top = 12.dp, bottom = 12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.historyCardTitle),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // continueAt is multiplied by 1000 before formatDuration, so a value of 95 is passed
            // as 95000.
            Text(
                text = createUiState.continueAt.times(1000).formatDuration(),
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(
                        color = AppColors.ColorSwatch49,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clickable {
                        // Tapping the duration chip only calls updatePrompt with an empty string.
                        homeViewModel.updatePrompt("")
                    }
            )

            // The weighted spacer takes the leftover width, which pushes the action chip to the
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(
                        color = AppColors.ColorSwatch49,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clickable {
                        // The action chip calls cancelExtend, and its whole padded content (icon
                        // and label) shares one tap handler.
                        homeViewModel.cancelExtend()
                    }
            ) {
                Image(painter = painterResource(R.drawable.historyCardActionIcon), contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.historyCardAction),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
        }

        Text(
            text = stringResource(R.string.historyCardCaption),
            fontSize = 10.sp,
            color = AppColors.ColorSwatch42,
            modifier = Modifier.padding(vertical = 8.dp)
        )

        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = AppColors.ColorSwatch49,
                    shape = RoundedCornerShape(9.dp)
                )
                .padding(8.dp)
        ) {
            // The placeholder and the error share one drawable, so a missing or failing cover
            // looks the same as one still loading.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(historyBean.imageUrl)
                    .g0(
                        i.d
                    ).build(),
                contentDescription = null,
                placeholder = painterResource(R.mipmap.coverPlaceholder),
                error = painterResource(R.mipmap.coverPlaceholder),
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(6.dp))
            )
            // The fixed height of 64 dp matches the cover size, so the title and tag line up with
            // the image's top and bottom edges.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .height(64.dp)
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 2.dp, bottom = 2.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null title shows as blank text, cut to one line with an ellipsis.
                    Text(
                        text = historyBean.title.orEmpty(),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(end = 10.dp)
                    )
                }

                // This weighted spacer pushes the tag to the bottom of the 64 dp column.
                Spacer(modifier = Modifier.weight(1f))
                // A null tag shows as blank, and a long tag is cut to two lines.
                Text(
                    text = historyBean.tag.orEmpty(),
                    color = AppColors.ColorSwatch42,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
