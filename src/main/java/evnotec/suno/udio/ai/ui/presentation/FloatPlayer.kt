/*
 * Draws a floating music player bar in Compose that switches between a collapsed mini bar and a
 * full-width expanded bar. Both bars and the host read the same FloatViewModel state flow, each
 * collecting it on its own. Clicks feed back into that view model. The expand and collapse actions
 * flip isFloatViewClose, and the host then swaps bars on the next recomposition. The play control
 * updates isPlaying first and then calls AiMusicPlayHelper, so the icon changes at once. Cover art
 * loads through Coil, and a spinner sits over it while nothing is playing and showProgressBar is
 * set.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.util.UnstableApi
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Shows the mini player while the float view is closed, otherwise the expanded player.
 */
@UnstableApi
@Composable
fun FloatPlayerHost(
    floatViewModel: FloatViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsStateWithLifecycle gathers values only while the lifecycle is at least STARTED, so
    // the bar stops reacting to state changes while the screen is in the background.
    val state by floatViewModel.state.collectAsStateWithLifecycle()

    // Nothing is shown for the item with id "-10001"
    if (state.currentMusicItem.id == "-10001") return

    // The flag is true while collapsed, so true picks the mini bar; expandPlayer and
    // collapsePlayer below are the only places in this file that change it.
    if (state.isFloatViewClose) {
        MiniPlayer(
            floatViewModel = floatViewModel,
            modifier = modifier
        )
    } else {
        ExpandedPlayer(
            floatViewModel = floatViewModel,
            modifier = modifier
        )
    }
}

/**
 * The player sits inside a full-size Box because align is only available in a BoxScope, and that
 * is what pins the bar to the bottom-end corner.
 */
@OptIn(UnstableApi::class)
@Composable
fun FloatPlayerPreview(model: FloatViewModel = FloatViewModel()) {
    Box(Modifier.fillMaxSize()) {
        FloatPlayerHost(floatViewModel = model,modifier = Modifier.align(Alignment.BottomEnd))
    }
}

// ── Mini Player (collapsed) ───────────────────────────────────────────────────

@Composable
fun MiniPlayer(floatViewModel: FloatViewModel, modifier: Modifier) {
    // The mini bar collects state itself rather than taking it as a parameter, so it works the
    // same whether or not FloatPlayerHost calls it.
    val state by floatViewModel.state.collectAsStateWithLifecycle()
    val music = state.currentMusicItem

    // Padding comes before background and border in the chain, so the 14dp end and 5dp bottom
    // margins fall outside the rounded frame; the height is then fixed at 48dp while the width
    // wraps the content.
    Row(
        modifier = modifier
            .padding(start = 0.dp, top = 0.dp, end = 14.dp, bottom = 5.dp)
            .wrapContentSize()
            .height(48.dp)
            .background(AppColors.colorSwatch7, RoundedCornerShape(6.dp))
            .border(1.dp, AppColors.colorSwatch37, RoundedCornerShape(6.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Expand button
        Box(
            modifier = Modifier
                .padding(start = 6.dp)
                .clickable { expandPlayer(floatViewModel) }
        ) {
            Image(
                painter = painterResource(R.drawable.ic_expand),
                contentDescription = null
            )
        }

        // 12dp minus 10dp gives a 2dp gap between the expand icon and the cover.
        Spacer(modifier = Modifier.width(12.dp - 10.dp))

        // Music cover with progress overlay
        Box(
            modifier = Modifier
                .padding(end = 6.dp)
                .size(36.dp),
            contentAlignment = Alignment.Center
        ) {
            // The placeholder shows until the image loads or if it fails. Scale.FILL with
            // ContentScale.Crop fills the whole 36dp square and cuts off any overflow, and clip
            // rounds the corners to 3dp.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(music.imageUrl)
                    .placeholder(R.mipmap.img_cover_placeholder)
                    .scale(Scale.FILL)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(3.dp)),
                contentScale = ContentScale.Crop
            )

            // Progress indicator overlay (centered)
            if (!state.isPlaying && state.showProgressBar) {
                // With no progress value given, the spinner is indeterminate. It appears only if
                // isPlaying is false and showProgressBar is true. For example, isPlaying false and
                // showProgressBar true shows it, while isPlaying true hides it whatever
                // showProgressBar is.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = AppColors.colorSwatch35,
                    strokeWidth = 2.dp,
                    trackColor = AppColors.colorSwatch36
                )
            }
        }
    }
}

// ── Expanded Player ──────────────────────────────────────────────────────────

@UnstableApi
@Composable
fun ExpandedPlayer(floatViewModel: FloatViewModel, modifier: Modifier) {
    val state by floatViewModel.state.collectAsStateWithLifecycle()
    val music = state.currentMusicItem

    // The outer Box lets the thin progress line overlay the Row along the bottom edge. Its
    // progress lambda treats state.progress as a 0 to 100 percentage, so 45 becomes 0.45. The
    // lambda form lets progress changes be read at draw time.
    Box(
        modifier = modifier
            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp)
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.colorSwatch7, RoundedCornerShape(6.dp))
            .border(1.dp, AppColors.colorSwatch37, RoundedCornerShape(6.dp))
    ) {
        // 6dp of padding inside the 48dp height leaves exactly 36dp, which matches the cover size.
        Row(
            modifier = Modifier.padding(6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Music cover → show music detail
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clickable { onCoverClick(floatViewModel) },
                contentAlignment = Alignment.Center
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(music.imageUrl)
                        .placeholder(R.mipmap.img_cover_placeholder)
                        .scale(Scale.FILL)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(3.dp)),
                    contentScale = ContentScale.Crop
                )

                // This uses the same rule as the mini bar: the spinner shows only when not playing
                // and showProgressBar is set.
                if (!state.isPlaying && state.showProgressBar) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = AppColors.colorSwatch35,
                        strokeWidth = 2.dp,
                        trackColor = AppColors.colorSwatch36
                    )
                }
            }

            // Title & tags
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // A null title becomes an empty string, so the line keeps its place. Long titles
                // are cut to one line with an ellipsis, and tags get up to two lines.
                Text(
                    text = music.title ?: "",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = AppColors.colorSwatch40,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = music.tag.orEmpty(),
                    modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 0.dp),
                    color = AppColors.colorSwatch41,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }

            // Play/Pause
            val playIcon = if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
            // The click lambda reads state through the delegate, so it sees the value at the
            // moment of the click, not at composition. Pausing calls pausePlayback, and resuming
            // calls togglePlayback. In both cases the view model flag is set before the helper
            // call, so the icon flips without waiting on the player.
            Image(
                painter = painterResource(playIcon),
                contentDescription = null,
                modifier = Modifier.clickable {
                    if (state.isPlaying) {
                        floatViewModel.updateState { it.copy(isPlaying = false) }
                        AiMusicPlayHelper.pausePlayback()
                    } else {
                        floatViewModel.updateState { it.copy(isPlaying = true) }
                        AiMusicPlayHelper.togglePlayback()
                    }
                }
            )

            // These 12dp add to the collapse box's own 12dp start padding, giving 24dp before the
            // collapse icon.
            Spacer(modifier = Modifier.width(12.dp))

            // Collapse button
            Box(
                modifier = Modifier
                    .padding(start = 12.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                    .clickable { collapsePlayer(floatViewModel) }
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_collapse),
                    contentDescription = null
                )
            }
        }

        // Progress bar at bottom
        LinearProgressIndicator(
            progress = { state.progress.toFloat() / 100 },
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .height(2.dp)
                .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 6.dp, bottomStart = 6.dp)),
            color = AppColors.colorSwatch27,
            trackColor = AppColors.colorSwatch45
        )
    }
}

// ── Actions ───────────────────────────────────────────────────────────────────

private fun expandPlayer(floatViewModel: FloatViewModel) {
    // The event is logged before the flag is cleared. Once isFloatViewClose is false,
    // FloatPlayerHost shows ExpandedPlayer on its next recomposition.
    AnalyticsLogger.logEvent("expand_player")
    floatViewModel.updateFloatViewClose(false)
}

private fun collapsePlayer(floatViewModel: FloatViewModel) {
    // This mirrors expandPlayer. Setting the flag to true sends the host back to MiniPlayer.
    AnalyticsLogger.logEvent("collapse_player")
    floatViewModel.updateFloatViewClose(true)
}

/**
 * copy keeps every other field of the current state and changes only isShowMusicDetail, so
 * playback and progress values are untouched.
 */
private fun onCoverClick(floatViewModel: FloatViewModel) {
    // Marks the music detail as to be shown
    floatViewModel.updateState {
        it.copy(isShowMusicDetail = true)
    }
}
