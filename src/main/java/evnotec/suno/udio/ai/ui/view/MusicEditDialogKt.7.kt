package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.getTag
import evnotec.suno.udio.ai.ui.presentation.renderMusicTypeBadge
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * One history row, set 24.dp below the previous one.
 */
@Composable
fun MusicHistoryItem(item: MusicHistoryBean, showBadge: Boolean = false) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .padding(top = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // One drawable serves as both placeholder and error image, so a failed load looks the same
        // as one still in progress.
        val placeholderId = R.drawable.w
        val errorId = R.drawable.w
        val placeholderPainter = painterResource(placeholderId)
        val errorPainter = painterResource(errorId)
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(item.imageUrl)
                .g0(coil.size.i.d)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .size(70.dp)
                .clip(RoundedCornerShape(8.dp)),
            placeholder = placeholderPainter,
            error = errorPainter,
            contentScale = ContentScale.Crop
        )

        // Fixed to the 70.dp cover height so the text column lines up with the image; weight(1f)
        // gives it all the width left after the cover.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .height(70.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null title shows as an empty line instead of failing.
                val titleText = item.title ?: ""
                // weight(1f) lets the badge keep its natural width while a long title ellipsizes
                // to one line.
                Text(
                    text = titleText,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (showBadge) {
                    item.renderMusicTypeBadge()
                }
            }

            // A null tag falls back to empty; up to two lines fit below the title.
            val tagText = item.getTag() ?: ""
            Text(
                text = tagText,
                modifier = Modifier.padding(top = 4.dp),
                color = AppColors.colorSwatch25,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
