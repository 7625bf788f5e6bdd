/*
 * Renders the home screen as a top bar over a two-column grid of music items taken from the home
 * view model, outlining and tinting whichever item the float view model reports as currently
 * playing. State flows from the home, float, history and cover view models are collected on each
 * recomposition, and the derived loading, route and pending-task values feed TopBar and the
 * loading dialog. Tapping a cover logs a "play_music" analytics event and then asks the float view
 * model to play that item. When the list is empty and no home load is running, an empty-state
 * message with a reload action replaces the grid.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.os.Bundle
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * A gradient whose two stops are both transparent, so unselected covers get a border brush that
 * draws nothing and one border call can serve both states.
 */
val transparentBrush: Brush = Brush.linearGradient(
    colors = arrayListOf(Color.Transparent, Color.Transparent)
)

/**
Home Page
 */
@Composable
fun HomeContent(
    homeViewModel: HomeViewModel = HomeViewModel(),
    userViewModel: UserSystemViewModel,
    floatViewModel: FloatViewModel = FloatViewModel(),
    historyViewModel: HistoryViewModel = HistoryViewModel(homeViewModel),
    coverViewModel: CoverViewModel = CoverViewModel()
) {
    ExitHandler()
    // Each collectAsStateWithLifecycle read subscribes this composable, so a new emission from any
    // of these flows recomposes the whole screen; .value is the current snapshot.
    val data = homeViewModel.musicItems.collectAsStateWithLifecycle().value
    val playData = floatViewModel.state.collectAsStateWithLifecycle().value
    val loadingState = homeViewModel.loadingStateFlow.collectAsStateWithLifecycle().value
    val route = homeViewModel.routeState.collectAsStateWithLifecycle().value
    val historyState = historyViewModel.uiStateFlow.collectAsStateWithLifecycle().value
    val coverState = coverViewModel.getUiState().collectAsStateWithLifecycle().value
    // loadingState pairs a key with a flag, and only a running load keyed "HOME" counts. For
    // example ("HOME", true) gives true, while ("HOME", false) or any other key with true gives
    // false.
    val isHomeLoading = (loadingState.first == "HOME" && loadingState.second)
    // true while any history or cover entry has status 1
    val hasPendingTask = historyState.historyList.any { it.status == 1 } ||
            coverState.historyList.any { it.status == 1 }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //Custom TopAppBar
        TopBar(homeViewModel, userViewModel, route, hasPendingTask)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The empty state appears only after loading ends. During the first load an empty list
            // falls through to an empty grid under the dialog. Box is inline, so the return below
            // exits HomeContent itself, skipping the grid and the showDialog call.
            if (data.isEmpty() && !isHomeLoading) {
                MessageWithButton(R.drawable.emptyStateIcon, stringResource(R.string.emptyStateMessage), stringResource(R.string.emptyStateAction), {
                    // The action button reloads official audio through the home view model, which
                    // should refill musicItems and bring the grid back.
                    homeViewModel.loadOfficialAudio()
                })
                return
            }
            // The grid state is held by the home view model, so the scroll position stays with
            // that view model instance rather than with this composition.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                state = homeViewModel.gridState,
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are given by count and looked up by index, with no key, so cells are
                // identified by position in the list.
                items(data.size) { index ->
                    val item = data[index]
                    // Selection is an id match against the float view model's current item, so
                    // every item sharing that id is highlighted.
                    val isSelected = playData.currentMusicItem.id == item.id
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Box(
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                                    .clickable {
                                        // These analytics parameters tag the play as coming from
                                        // the home page with a template track.
                                        val bundle = Bundle().apply {
                                            putString("pageName", "home_page")
                                            putString("musicType", "template")
                                        }
                                        AnalyticsLogger.logEvent("play_music", bundle)
                                        // The event is logged before playback is requested, so it
                                        // is recorded whatever play does with the item.
                                        floatViewModel.play(item)
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The image is requested with FILL scaling and cropped into a
                                // square. The placeholder mipmap shows both while loading and on
                                // failure. A selected item gets a 3dp swatch border, and any other
                                // item gets a 0dp transparent one.
                                AsyncImage(
                                    model = ImageRequest.Builder(
                                        LocalContext.current
                                    ).data(item.imageUrl).scale(Scale.FILL).build(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxWidth()
                                        .aspectRatio(1f)
                                        .border(
                                            if (isSelected) 3.dp else 0.dp,
                                            if (isSelected) SolidColor(AppColors.colorSwatch27) else transparentBrush,
                                            RoundedCornerShape(14.dp)
                                        )
                                        .clip(RoundedCornerShape(14.dp)),
                                    placeholder = painterResource(R.mipmap.coverPlaceholder),
                                    error = painterResource(R.mipmap.coverPlaceholder),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            // A null title shows as an empty line. The title is kept to one
                            // ellipsized line and turns the swatch colour when selected.
                            Text(
                                item.title ?: "",
                                modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 12.dp, bottom = 8.dp),
                                color = if (isSelected) AppColors.colorSwatch27 else Color.White,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // A null tag becomes an empty string, shown on one ellipsized line in
                            // a fixed secondary colour.
                            Text(
                                item.tag.orEmpty(),
                                color = AppColors.colorSwatch41,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                        }//--- Column ---
                        // Only the final item gets 50dp of extra space below it. With an even
                        // count, the other cell in that last row gets none, so that row's height
                        // follows the taller cell.
                        if (index == data.size - 1) {
                            Spacer(Modifier.height(50.dp))
                        }
                    }
                }//--- items ---
            }//--- LazyVerticalGrid ---
            // This is composed after the grid inside the same Box, so it draws above the grid. Its
            // visibility follows isHomeLoading.
            showDialog(isHomeLoading)
        }
    }
}
