/*
 * Draws the History tab's lists of generated songs for CoverScreen and HistoryScreen. Each screen
 * collects its view model's state flow into a pull-to-refresh LazyColumn: when the list is empty
 * it shows one full-height item, and otherwise one row per song. HistoryItem picks its layout from
 * bean.status. Finished songs can be played and get four actions, failed songs show a reason and a
 * Delete action, and generating songs show a spinner and no action bar. Row actions only write
 * selectedMusic plus a flag into HistoryViewModel state, and playback goes through toMusicItem
 * into FloatViewModel, whose currentMusicItem decides which row is highlighted.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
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
import evnotec.suno.udio.ai.ext.formatDate
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.service.vo.getTag
import evnotec.suno.udio.ai.service.vo.displayPrompt
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.LoadState
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import okhttp3.internal.toLongOrDefault

/**
 * Three flows feed this screen: the cover list state, the home route, and the float player's
 * current item. Loading is driven by effects keyed on those values rather than by direct calls in
 * the layout code.
 */
@kotlin.OptIn(ExperimentalMaterialApi::class)
@Composable
fun CoverScreen(
    coverViewModel: CoverViewModel,
    historyViewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    floatViewModel: FloatViewModel
) {


    // Reading .value of these State objects during composition makes the screen recompose whenever
    // the matching flow emits, and only while the lifecycle is at least STARTED.
    val uiCoverState = coverViewModel.getUiState().collectAsStateWithLifecycle()
    val routeState = historyViewModel.homeViewModel.routeState.collectAsStateWithLifecycle()
    val currentItemState = floatViewModel.state.collectAsStateWithLifecycle()

    val context = LocalContext.current
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("history_cover_page")
    }
    // This effect restarts whenever the route name changes. Polling runs only while the route is
    // HISTORY and stops on any other route.
    LaunchedEffect(routeState.value.routeName.name) {
        // The route is compared by its enum name as a string, so renaming the HISTORY constant
        // would silently turn polling off.
        if (routeState.value.routeName.name == "HISTORY") {
            coverViewModel.startPolling()
        } else {
            coverViewModel.stopPolling()
        }
    }
    // This effect is keyed on needRefresh, so it reruns only when the flag changes value. Setting
    // it to true while it is already true does not reload.
    LaunchedEffect(uiCoverState.value.needRefresh) {
        if (uiCoverState.value.needRefresh) {
            // Always page 1, so a triggered reload restarts the list from the top, not from the
            // current page.
            coverViewModel.loadPage(1)
        }
    }
    val songs = uiCoverState.value.historyList
    val isRefreshing = uiCoverState.value.loadState.isRefresh
    // loadingStateFlow holds a pair: first is a route tag and second is a busy flag. The
    // showProgress line below checks both parts.
    val loadingState = historyViewModel.homeViewModel.loadingStateFlow.collectAsStateWithLifecycle()
    // The dialog shows for this screen's own loading, or for route-level loading, but only when
    // that loading is tagged HISTORY.
    val showProgress = uiCoverState.value.isLoading || (loadingState.value.first == "HISTORY" && loadingState.value.second)
    // This holds the measured height of the outer Box. An item in a LazyColumn has unbounded
    // height, so fillMaxSize cannot centre the empty state; this value is used instead. It starts
    // at 0.dp until the first layout pass.
    val visibleHeight = remember { mutableStateOf(0.dp) }
    // Needed to turn the pixel height from onGloballyPositioned into dp. For example, 1800 px at
    // density 3.0 gives 600.dp.
    val density = LocalDensity.current
    // onRefresh does not load anything itself. It sets needRefresh to true, pageNum to 1 and
    // loadState to a refreshing LoadState, which spins the indicator through isRefreshing. The
    // needRefresh effect above then sees its key change from false to true and calls loadPage(1).
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            coverViewModel.updateState {
                it.copy(
                    needRefresh = true,
                    pageNum = 1,
                    loadState = LoadState(isRefresh = true)
                )
            }
        }
    )

    // onGloballyPositioned sits before pullRefresh, so the height it reports is the full Box size
    // that the empty-state item copies.
    Box(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                visibleHeight.value = with(density) { coordinates.size.height.toDp() }
            }
            .pullRefresh(pullRefreshState)

    ) {
        // Read inside the Box, so a change of playing track recomposes the rows and moves the
        // highlight and the play or pause icon.
        val currentItem = currentItemState.value.currentMusicItem
        LazyColumn(
            modifier = Modifier
                .padding(top = 0.dp)
                .fillMaxSize(),
            state = uiCoverState.value.scrollState,
            contentPadding = PaddingValues(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {

            // With no history, a single item the height of the viewport holds the create button,
            // so the pull-to-refresh gesture still has content to drag.
            if (songs.isEmpty()) {
                item {
                    // The height comes from the measured outer Box. On the very first frame it is
                    // 0.dp, and it grows once layout reports a size.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(visibleHeight.value)
                    ) {
                        // Here the button sends the user to the COVER tab.
                        CreateButton(createClick = {
                            historyViewModel.homeViewModel.navigate(MainTab.COVER)
                        })
                    }
                }
            } else {
                // Items are keyed only by index, so if the list changes, rows are matched by
                // position, not by song.
                items(songs.size) { index ->
                    val bean = songs[index]
                    // Delete opens the confirm dialog of HistoryDialogs; onDismiss reloads the list.
                    HistoryItem(
                        bean, currentItem, floatViewModel, historyViewModel, userSystemViewModel, onDismiss = {
                            coverViewModel.loadPage(1)
                        });

                }
            }
        }

        // Declared after the LazyColumn, so it is drawn on top of the list at the top centre of
        // the Box.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
        )

        
    }
    // Called outside the Box on every composition with the combined flag, so the screen's own
    // loading and HISTORY route loading share one indicator.
    showDialog(showProgress)
}



/**
 * Fills whatever size its parent gives and centres the picture, title and button in it. Callers
 * bound the height, as CoverScreen does with the measured viewport height.
 */
@Composable
fun CreateButton(
    createClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(id = R.mipmap.emptyHistoryImage), contentDescription = null)
        Text(
            text =  stringResource(id = R.string.emptyHistoryTitle), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(
                top = 10.dp,
                bottom = 16.dp,
                start = 24.dp,
                end = 24.dp
            )
        )
        // The outer padding comes before background, so the pill is inset 20.dp and 11.dp from the
        // column and that margin stays outside both the fill and the click area. The Text adds its
        // own 20.dp and 11.dp inside, so the pill is the text size plus 40.dp in width and 22.dp
        // in height.
        Box(modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 11.dp)
            .wrapContentHeight()
            .background(
                AppColors.colorSwatch31, shape = RoundedCornerShape(26.dp)
            )
            .clickable {
                createClick()
            }, contentAlignment = Alignment.TopStart) {
            Text(
                text = stringResource(id = R.string.createButtonText),
                color = AppColors.colorSwatch40,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 11.dp)
            )
        }
    }

}

/**
 * Draws one song card. isSelected compares FloatViewModel's current item with bean.id, and that
 * result drives the border, the title colour, the play or pause icon and the tap behaviour.
 */
@Composable
@OptIn(UnstableApi::class)
internal fun HistoryItem(
    bean: MusicHistoryBean, currentItem: MusicItem, model: FloatViewModel, historyViewModel: HistoryViewModel, userSystemViewModel: UserSystemViewModel, onDismiss: () -> Unit = {}
) {
    // Used to build the Coil image request for the cover.
    val context = LocalContext.current

    // status 1: finished, 0 and 3: still generating, 2: failed
    val isFinished = bean.status == 1
    val isGenerating = bean.status == 0 || bean.status == 3
    // A status outside 0 to 3 sets none of the three flags, so the card shows a cover without
    // overlays and an empty action bar.
    val isFailed = bean.status == 2
    historyViewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Its isPlaying value is read both in the tap handler and in the icon choice, so those two
    // always agree with the player.
    val floatViewState = model.state.collectAsStateWithLifecycle()
    userSystemViewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = arrayListOf(
                        AppColors.colorSwatch49,
                        AppColors.colorSwatch52
                    )
                ),
                shape = RoundedCornerShape(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // currentItem.id is a String, so bean.id is turned into a String before comparing.
        val isSelected = (currentItem.id == bean.id.toString())
        Box {
            // clickable comes after padding(10.dp), so taps count only inside the padded content
            // and not in the 10.dp margin.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
                    .clickable {
                        // Taps do nothing unless the item is finished. If it is already selected,
                        // playback only toggles when paused, so a playing track is never paused
                        // from here. Either way the detail view opens.
                        if (isFinished) {
                            if (isSelected) {
                                if (!floatViewState.value.isPlaying) AiMusicPlayHelper.togglePlayback()
                            } else {
                                // A song that is not current starts playing through
                                // FloatViewModel, and becomes the current item that isSelected
                                // checks on the next composition.
                                bean.playHistoryItem(model)
                            }
                            // Runs for every tap on a finished item, whether it was current or
                            // not, so the detail view always opens after the playback step.
                            model.updateState {
                                it.copy(isShowMusicDetail = true)
                            }
                        }

                    },
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                if (isFailed) {
                    // The failed placeholder is the same 80.dp square as a cover, so the text
                    // column beside it starts at the same x offset in every state.
                    Column(
                        modifier = Modifier
                            .size(80.dp)
                            .background(
                                AppColors.colorSwatch11,
                                shape = RoundedCornerShape(8.dp)
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.failedCoverIcon),
                            contentDescription = null
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = stringResource(id = R.string.failedCoverText),
                            fontSize = 8.sp,
                            color = AppColors.colorSwatch57,
                            maxLines = 1
                        )
                    }
                } else {
                    Box(modifier = Modifier.size(80.dp)) {
                        // The request is rebuilt on each recomposition from bean.imageUrl.
                        val request = ImageRequest.Builder(context).data(bean.imageUrl).scale(Scale.FILL)
                            .build()

                        // border comes before clip. When selected, a 3.dp colorSwatch27 ring is
                        // drawn. Otherwise the width is 0.dp with transparentBrush, so the
                        // modifier chain keeps the same shape in both states. The placeholder
                        // mipmap is shown while loading and also on error.
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .border(
                                    width = (if (isSelected) 3 else 0).dp,
                                    brush =  if (isSelected) SolidColor(AppColors.colorSwatch27) else transparentBrush,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(id = R.mipmap.coverPlaceholder),
                            error = painterResource(id = R.mipmap.coverPlaceholder),
                            contentScale = ContentScale.Crop,

                            )

                        // Duration and the play/pause icon appear only for finished items. The
                        // pause icon needs the item to be selected and the player to be playing.
                        if (isFinished) {
                            // bean.duration is scaled by 1000 before formatting, so a value of 95
                            // is passed as 95000.
                            Text(
                                text = formatDuration(bean.duration * 1000),
                                fontSize = 10.sp,
                                color = AppColors.colorSwatch47,
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(4.dp)
                            )
                            // The pause icon is shown only when this card is current and playing.
                            // A current but paused track, or any other card, shows the play icon.
                            Image(
                                painter = painterResource(
                                    id = if (isSelected && floatViewState.value.isPlaying) R.mipmap.pauseIcon else R.mipmap.playIcon
                                ),
                                contentDescription = null,
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                        // Generating items draw a spinner over the cover. Failed items never reach
                        // here because they take the branch above.
                        if (isGenerating) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(56.dp)
                                    .align(Alignment.Center),
                                color = MaterialTheme.colorScheme.secondary,
                                trackColor = MaterialTheme.colorScheme.surfaceVariant,
                            )
                        }
                    }
                }

                // Fixed at 80.dp to match the cover, which gives the bottom spacer below a known
                // height to fill.
                Column(
                    modifier = Modifier
                        .height(80.dp)
                        .fillMaxWidth()
                        .padding(start = 10.dp)
                ) {
                    // Failed cards show only the title and reason, with no tag, date or
                    // certificate icon.
                    if (isFailed) {
                        Text(
                            stringResource(id = R.string.generateFailedTitle),
                            color = AppColors.colorSwatch57,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // A text failureReason always wins. Without one, codes 406 and 1014 get
                        // their own messages, and any other code, including null, gets the default
                        // text.
                        Text(
                            bean.failureReason ?: stringResource(
                                id =
                                    when
                                        (bean.failureCode) {
                                        406 -> R.string.failureCode406Text
                                        1014 -> R.string.failureCode1014Text
                                        else -> R.string.failureDefaultText
                                    }
                            ),
                            color = AppColors.colorSwatch42,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    } else {
                        // The title row shows the certificate icon, the title and then a type
                        // label, in that order from left to right.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The small icon by the title needs only a non-null certificateId. The
                            // corner badges below also need it to be non-empty.
                            if (bean.certificateId != null) {
                                // Drawn for any non-null certificateId, including an empty one,
                                // unlike the badges at the bottom of the card.
                                Image(
                                    painter = painterResource(id = R.mipmap.certificateIcon),
                                    contentDescription = null
                                )
                            }
                            // weight(1f) lets the title take what space remains after the icon and
                            // label, so a long title ends in an ellipsis rather than pushing the
                            // label out.
                            Text(
                                text = bean.title ?: "",
                                fontSize = 14.sp,
                                color = if (isSelected) AppColors.colorSwatch27 else Color.White,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 10.dp)
                            )
                            // Items of type SEPARATE_MUSIC show MusicTagLabel; every other type
                            // shows its own type label.
                            if (bean.type == MusicHistoryBean.SEPARATE_MUSIC) {
                                MusicTagLabel()
                            } else {
                                // Called as an extension on the bean, so the label comes from its
                                // type. Types without a label draw nothing.
                                bean.MusicTypeBadge()
                            }

                        }
                        // A null tag shows as empty text, limited to two lines.
                        Text(
                            text = bean.getTag() ?: "",
                            fontSize = 12.sp,
                            color = AppColors.colorSwatch42,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(top = 6.dp)
                        )
                        // The spacer takes the leftover height of the fixed 80.dp column, which
                        // pins the date to the bottom edge.
                        Spacer(modifier = Modifier.weight(1f))
                        // generateTime is a string. A null or non-numeric value becomes 0L before
                        // formatting, so "abc" and null both format as time 0.
                        Text(
                            text = formatDate(bean.generateTime?.toLongOrDefault(0L) ?: 0L),
                            fontSize = 10.sp,
                            color = AppColors.colorSwatch42
                        )
                    }
                }
            }

            // These badges are overlaid on the card's Box, so they do not change its layout.
            if (!bean.certificateId.isNullOrEmpty()) {
                Image(
                    painter = painterResource(id = R.mipmap.certificateBadgeStart),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.BottomStart)
                )

                // offset moves only where the image is drawn, not its layout slot. The end badge
                // therefore sits 20.dp lower and can hang past the bottom of the Box over the
                // action bar.
                Image(
                    painter = painterResource(id = R.mipmap.certificateBadgeEnd),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 10.dp)
                        .offset(y = 20.dp)
                )
            }
        }

        // Items still generating stop here. Column is inline, so this return leaves HistoryItem
        // itself and no action row is drawn under them.
        if (isGenerating) {
            return
        }

        // The bar is drawn only for finished and failed cards, and its rounded bottom corners
        // match the card's 12.dp radius.
        Row(
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth()
                .height(36.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = arrayListOf(
                            AppColors.actionBarGradientStart,
                            AppColors.actionBarGradientEnd
                        )
                    ),
                    shape = RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each button gets weight 1f, so the four buttons split the row into equal quarters.
            val actionModifier = Modifier
                .weight(1f)
                .fillMaxHeight()

            if (isFinished) {
                // HistoryViewModel.updateState takes a lambda with the state as receiver, so copy
                // is called without it. Each action records the bean as selectedMusic in the same
                // update that sets its flag.
                HistoryActionButton(
                    stringResource(id = R.string.shareText),
                    modifier = actionModifier.clickable {
                        historyViewModel.updateState { copy(selectedMusic = bean, showShareDialog = true) }
                    }
                )
                HistoryActionButton(
                    stringResource(id = R.string.downloadText),
                    modifier = actionModifier.clickable {
                        // Like Share, this only sets showProofDownloadDialog. Whatever observes
                        // the history state does the work.
                        historyViewModel.updateState { copy(selectedMusic = bean, showProofDownloadDialog = true) }
                    }
                )
                HistoryActionButton(
                    stringResource(id = R.string.vocalSeparationText),
                    modifier = actionModifier.clickable {
                        // Sets showVocalSeparationDialog for the selected song.
                        historyViewModel.updateState { copy(selectedMusic = bean, showVocalSeparationDialog = true) }
                    }
                )
                HistoryActionButton(
                    stringResource(id = R.string.extendText),
                    modifier = actionModifier.clickable {
                        // Unlike the other actions, no dialog flag is set. isItemClickable becomes
                        // true only when the song's own type is EXTEND_MUSIC.
                        historyViewModel.updateState { copy(selectedMusic = bean, isItemClickable = bean.type == MusicHistoryBean.EXTEND_MUSIC) }
                        // The song is refreshed by its id right after the state update, as a list
                        // of one.
                        historyViewModel.refreshByIds(listOf(bean.id))
                    }
                )
                // This return leaves HistoryItem, so a finished item never reaches the failed
                // branch below. A status outside 0 to 3 matches no branch and gets an empty action
                // bar.
                return
            }

            // The two status branches are exclusive, and each one returns, so only one set of
            // buttons is ever added.
            if (isFailed) {
                // Three blank, disabled buttons take the first three equal-width slots. This keeps
                // Delete in the fourth slot, lined up with Extend on finished items.
                HistoryActionButton("", false, actionModifier)
                HistoryActionButton("", false, actionModifier)
                HistoryActionButton("", false, actionModifier)
                HistoryActionButton(
                    stringResource(id = R.string.deleteText),
                    modifier = actionModifier.clickable {
                        // The failed card's only action records the bean and raises
                        // showDeleteDialog.
                        historyViewModel.updateState { copy(selectedMusic = bean, showDeleteDialog = true) }
                    }
                )
                return
            }
        }
    }
}

/**
 * Songs list of the History sub-tab: pull to refresh, pages loaded by the last row
 * (HistoryListItem), pending songs polled by the view model.
 */
@kotlin.OptIn(ExperimentalMaterialApi::class)
@Composable
fun HistoryScreen(
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    userSystemViewModel: UserSystemViewModel,
    floatViewModel: FloatViewModel
) {
    // The whole songs tab reads from this one flow: list, load state, scroll state and reload
    // flag.
    val uiState = historyViewModel.uiStateFlow.collectAsStateWithLifecycle()
    val currentItemState = floatViewModel.state.collectAsStateWithLifecycle()
    // Like CoverScreen, this holds the Box's measured height in dp for the empty-state item,
    // starting at 0.dp.
    val visibleHeight = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("history_page")
    }
    // Keyed on shouldReloadList, so it loads only when the flag changes to true. A flag that stays
    // true does not reload again.
    LaunchedEffect(uiState.value.shouldReloadList) {
        if (uiState.value.shouldReloadList) {
            historyViewModel.loadPage(1)
        }
    }
    val isRefreshing = uiState.value.loadState.isRefresh
    // Unlike CoverScreen, pulling calls loadPage(1) directly, with no state flag in between.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { historyViewModel.loadPage(1) }
    )
    val songs = uiState.value.historyList
    Box(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                visibleHeight.value = with(density) { coordinates.size.height.toDp() }
            }
            .pullRefresh(pullRefreshState)
    ) {
        // The LazyListState is taken from the view model's state, so the scroll position is owned
        // there rather than remembered by this composable.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = uiState.value.listState,
            contentPadding = PaddingValues(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            if (songs.isEmpty()) {
                item {
                    // The empty state is built from the measured height and the view model and
                    // rendered through the with receiver.
                    with(CreateButtonItem(visibleHeight, historyViewModel)) { CreateButton() }
                }
            } else {
                // A new HistoryListItem is made for each index on each composition, and each one
                // is given the whole songs list and the live state.
                items(songs.size) { index ->
                    val row = HistoryListItem(
                        floatViewModel, historyViewModel, coverViewModel, userSystemViewModel,
                        songs, currentItemState.value.currentMusicItem, uiState
                    )
                    with(row) { RenderItem(index) }
                }
            }
        }
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
        )
    }
}

// One row of the songs list; the corner button of a finished song opens its action menu.
@Composable
fun HistoryRow(
    bean: MusicHistoryBean,
    currentItem: MusicItem,
    floatViewModel: FloatViewModel,
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    userSystemViewModel: UserSystemViewModel,
    onClick: () -> Unit
) {
    // The action image is the Box's later child, so it is drawn on top of the card's top-right
    // corner.
    Box {
        HistoryItem(bean, currentItem, floatViewModel, historyViewModel, userSystemViewModel)
        // status 1 is the same test as isFinished in HistoryItem, so only finished songs get the
        // corner button.
        if (bean.status == 1) {
            // clickable comes before padding here, so the 10.dp padding around the icon is part of
            // the tap area.
            Image(
                painter = painterResource(id = R.drawable.history_card_action),
                contentDescription = stringResource(R.string.more_actions),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clickable { onClick() }
                    .padding(10.dp)
            )
        }
    }
}

@Composable
fun LoadingFooter() {
    // A full-width, centred, passive status line for the list footer.
    Text(
        text = stringResource(R.string.loadingMessage),
        modifier = Modifier.fillMaxWidth(),
        color = AppColors.colorSwatch42,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
fun LoadMoreButton(onClick: () -> Unit) {
    // clickable comes before padding, so the 8.dp padding is inside the tappable area of this
    // full-width line.
    Text(
        text = stringResource(R.string.load_more),
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(8.dp),
        color = AppColors.colorSwatch27,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
fun NoMoreSongsText() {
    // Same style as LoadingFooter but with its own message.
    Text(
        text = stringResource(R.string.no_more_songs),
        modifier = Modifier.fillMaxWidth(),
        color = AppColors.colorSwatch42,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

// "Separated" chip next to the title of a vocal-separation track.
@Composable
fun MusicTagLabel() {
    // background comes before padding, so the chip's fill covers the 6.dp and 2.dp padding.
    Text(
        text = stringResource(R.string.separate),
        modifier = Modifier
            .background(AppColors.colorSwatch49, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = AppColors.colorSwatch27,
        fontSize = 10.sp
    )
}

// Type label next to the title: extended song or whole song; plain songs get none.
@Composable
fun MusicHistoryBean.MusicTypeBadge() {
    // The bare return inside when leaves the composable before Text, so any type other than
    // EXTEND_MUSIC and FULL_MUSIC draws nothing.
    val label = when (type) {
        MusicHistoryBean.EXTEND_MUSIC -> R.string.extend
        MusicHistoryBean.FULL_MUSIC -> R.string.get_whole_song
        else -> return
    }
    Text(
        text = stringResource(label),
        modifier = Modifier
            .background(AppColors.colorSwatch49, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = AppColors.colorSwatch27,
        fontSize = 10.sp
    )
}

// Equal-width button of an item's action bar; a disabled one keeps its slot empty.
@Composable
fun HistoryActionButton(text: String, enabled: Boolean = true, modifier: Modifier) {
    // enabled only chooses the text colour. Whether a tap does anything depends on the modifier
    // the caller passes, and the failed card's blank buttons get one without clickable.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = if (enabled) AppColors.colorSwatch40 else AppColors.colorSwatch42,
            fontSize = 12.sp
        )
    }
}

/**
 * id is turned into a String here, which is the form HistoryItem compares with currentItem.id to
 * find the selected card.
 */
fun MusicHistoryBean.toMusicItem(): MusicItem = MusicItem(
    id = id.toString(),
    title = title,
    tag = getTag(),
    imageUrl = imageUrl,
    url = audioUrl,
    prompt = displayPrompt,
    generateType = generateType
)

fun MusicHistoryBean.playHistoryItem(floatViewModel: FloatViewModel) {
    // Passes both the converted MusicItem and the original bean to FloatViewModel.play.
    floatViewModel.play(toMusicItem(), this)
}
