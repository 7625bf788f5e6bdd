/*
 * Draws a compact counter badge: a black row holding a rounded, swatch-coloured pill with a badge
 * icon laid over its left edge, plus an optional trailing icon. When UserHelper.isInfinitePoint()
 * returns true, the pill shows an image instead of the given text. A separate helper cuts text to
 * a fixed length, and a preview function renders the badge with its default arguments.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.theme.AppColors

@Composable
fun TrackBadge(
    modifier: Modifier = Modifier,
    text: String = "0",
    showIcon: Boolean = true
) {
    Row(
        modifier = modifier.background(Color.Black),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            // The Box is laid out from this modifier, so it is shared by either branch below. The
            // outer 12dp and inner 18dp start padding put the pill's content 30dp in from the
            // Box's left edge, which leaves room for the badge icon.
            val badgeModifier = Modifier
                .padding(start = 12.dp)
                .background(AppColors.getColorSwatch30(), RoundedCornerShape(3.dp))
                .padding(start = 18.dp, end = 8.dp).align(Alignment.Center)

            // The image branch ignores the text parameter entirely.
            if (UserHelper.isInfinitePoint()) {
                Image(
                    painter = painterResource(R.mipmap.infiniteIcon),
                    contentDescription = null,
                    modifier = badgeModifier
                )
            } else {
                Text(
                    text = text,
                    color = Color.White,
                    fontSize = 10.sp,
                    modifier = badgeModifier.padding(vertical = 2.dp)
                )
            }
            // Box draws later children on top, so this icon is painted over the pill's left side
            // rather than under it.
            Image(
                painter = painterResource(R.mipmap.badgeIcon),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterStart)
            )
        }


        // When showIcon is false, the row ends after the badge.
        if (showIcon) {
            Box(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .background(AppColors.getColorSwatch30()),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.trailingIcon),
                    contentDescription = null,
                )

            }
        }
    }

}

@Composable
fun TruncatedText(text: String, maxLength: Int) {
    // No ellipsis is added: ("abcdef", 3) gives "abc", while ("abc", 3) is returned unchanged.
    Text(text = if (text.length > maxLength) text.take(maxLength) else text)
}

@Composable
fun TrackBadgePreview() {
    // Renders the count "0" with the trailing icon shown.
    TrackBadge()

}
