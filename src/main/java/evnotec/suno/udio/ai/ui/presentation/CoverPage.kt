/*
 * Builds the cover-creation screen in Compose: a header with points and a Telegram link, a card
 * for the chosen song, a row of template category chips, a three-column template grid, and a
 * create button pinned over the bottom. CoverPage collects state from the home, cover and
 * user-system view models and hands pieces of it down to the smaller composables. Their taps go
 * back as view model calls such as updateState, removeTemplateById and createCoverMusic. Side
 * effects fetch templates while the tab list is empty and switch model polling on or off with the
 * current route. Song picking needs a login, and creating a cover needs a login, enough points, a
 * chosen song and a chosen template, checked in that order.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.bean.CoverTemplateTabBean
import evnotec.suno.udio.ai.bean.isFailed
import evnotec.suno.udio.ai.bean.isProgress
import evnotec.suno.udio.ai.bean.isQueued
import evnotec.suno.udio.ai.bean.isSucceed
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.ext.openTelegram
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.historyCoverDialog
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverUiState
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Draws a decorative icon left of a bold label. The icon's contentDescription is null, so
 * accessibility services skip it and read only the label text.
 */
@Composable
private fun SectionHeader(iconRes: Int, label: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(iconRes), contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            color = AppColors.colorSwatch25,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Takes the view models themselves rather than plain state, so child items can call back into
 * them. The cover state is read two ways. As a delegated value, each read inside a lambda sees the
 * state current at that moment. As the State object, coverUiStateHolder, it is handed whole to the
 * grid item builder.
 */
@Composable
fun CoverPage(
    homeViewModel: HomeViewModel,
    historyViewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    coverViewModel: CoverViewModel,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so route
    // changes are not collected while the screen is in the background.
    val mainUiState by homeViewModel.routeState.collectAsStateWithLifecycle()
    // The holder is kept as its own val, because the grid item builder below takes the State
    // object, not a snapshot of its value.
    val coverUiStateHolder = coverViewModel.getUiState().collectAsStateWithLifecycle()
    val coverUiState by coverUiStateHolder
    val userSystemUiState by userSystemViewModel.uiState.collectAsStateWithLifecycle()
    // Id of the template whose delete was tapped, kept across configuration changes. -1 means
    // none, and the delete dialog stays hidden until this is 0 or more.
    val deleteIdState = rememberSaveable { mutableIntStateOf(-1) }
    val deleteId by deleteIdState

    // Keyed on Unit, so the page view is logged once each time CoverPage enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("cover_page")
    }

    val context = LocalContext.current
    // Keyed on the tab list, so the effect runs again whenever that list changes. It fetches only
    // while the list is empty. On first show the list is empty and a fetch starts. When a
    // non-empty list arrives, the key changes and the effect reruns, but it does nothing. If the
    // result is still empty, the key compares equal to the old empty list, so no new fetch starts.
    LaunchedEffect(coverUiState.templateTabs) {
        if (coverUiState.templateTabs.isEmpty()) {
            coverViewModel.fetchCoverTemplates()
        }
    }

    // Keyed on the route's name string rather than the routeState object, so the effect reruns
    // only when the route name really changes. Polling starts when the name is "COVER" and stops
    // for any other route.
    LaunchedEffect(mainUiState.routeName.name) {
        if (mainUiState.routeName.name == "COVER") {
            coverViewModel.startModelPolling()
        } else {
            coverViewModel.stopModelPolling()
        }
    }

    showDialog(coverUiState.isLoading)

    // The dialog needs both values. The flag comes from the view model, and the id comes from the
    // saved state set when a card's delete was tapped. deleteId is not reset here, so after
    // confirm or dismiss only the cleared flag keeps the dialog hidden.
    if (coverUiState.showDeleteDialog && deleteId >= 0) {
        // Confirm clears showDeleteDialog before calling removeTemplateById, so the dialog leaves
        // composition on the next frame however long removal takes. Dismiss only clears the flag.
        ActionDialog(
            title = stringResource(R.string.deleteDialogTitle),
            message = stringResource(R.string.deleteDialogMessage),
            primaryLabel = stringResource(R.string.deleteLabel),
            secondaryLabel = stringResource(R.string.cancelLabel),
            onPrimaryClick = {
                coverViewModel.updateState { it.copy(showDeleteDialog = false) }
                coverViewModel.removeTemplateById(deleteId)
            },
            onDismiss = {
                coverViewModel.updateState { it.copy(showDeleteDialog = false) }
            }
        )
    }

    // The Box stacks two layers. The bottom button column is composed after the scrolling Column
    // and aligned BottomCenter, so it draws over the grid's last rows.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The 20dp horizontal padding applies to the header, the song card, the chips and the grid
        // alike. The bottom bar is outside this Column and has its own padding.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CoverHeaderBanner(userSystemViewModel, context)
            SectionHeader(R.drawable.sectionTemplatesIcon, stringResource(R.string.sectionTemplates))
            // One callback serves both first pick and change, because MusicHistoryCard calls it
            // from either state of the card.
            MusicHistoryCard(coverUiState.musicHistoryBean) {
                // A guest is shown the sign-up dialog instead of the song picker.
                if (!UserHelper.isLoggedIn()) {
                    userSystemViewModel.updateUiState { it.copy(isShowSignUpDialog = true) }
                } else {
                    coverViewModel.updateState { it.copy(showPickSongDialog = true) }
                }
            }
            SectionHeader(R.drawable.sectionCustomIcon, stringResource(R.string.sectionCustom))
            Spacer(Modifier.height(16.dp))
            // The scroll state lives in the cover UI state rather than in remember, so the row
            // keeps its position as long as that state object does. A chip is drawn as selected
            // when its index equals curTabIndex. CoverTabClickAction builds a separate click
            // handler for each index.
            LazyRow(
                state = coverUiState.horizontalScrollState,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = {
                    itemsIndexed(coverUiState.templateTabs) { index, item ->
                        CoverTabChip(index == coverUiState.curTabIndex, item,
                            CoverTabClickAction(index, userSystemViewModel, coverViewModel))
                    }
                }
            )
            // The last row gets 88dp of bottom padding, so it can scroll clear of the fixed
            // bottom bar that overlays the grid.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.padding(top = 16.dp),
                state = coverUiState.verticalScrollState,
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(13.dp),
                content = {
                    itemsIndexed(coverUiState.templateList) { index, _ ->
                        GridTemplateItemComposable(coverUiState.templateList, coverUiStateHolder, coverViewModel,
                            userSystemViewModel, context, deleteIdState)(this, index)
                    }
                }
            )
        }

        // 底部固定按钮
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .background(AppColors.colorSwatch43)
                .padding(horizontal = 14.dp)
                .align(Alignment.BottomCenter)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // 拦截点击，避免穿透到下方列表
                }, verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The when branches are tried top to bottom, and the first match wins: not logged in,
            // then too few points, then the song and template checks. A logged-in non-VIP user
            // with 5 points who is not on infinite points goes to MemberActivity. A VIP with 5
            // points goes to BuyPointActivity. A user with 10 points reaches the else branch.
            ElevatedButton(
                onClick = {
                    when {
                        !UserHelper.isLoggedIn() -> {
                            userSystemViewModel.updateUiState { it.copy(isShowSignUpDialog = true) }
                        }

                        // isInfinitePoint short-circuits the point check, so such users skip it
                        // whatever getPoint returns. The threshold is strict: 9 points is blocked
                        // and 10 passes.
                        !UserHelper.isInfinitePoint() && UserHelper.getPoint() < 10 -> {
                            if (!UserHelper.isVip()) {
                                MemberActivity.start(context)
                            } else {
                                // An explicit Intent built from the composition's context opens
                                // the point purchase screen. VIP users land here, while non-VIP
                                // users go through MemberActivity.start instead.
                                context.startActivity(
                                    Intent(
                                        context,
                                        BuyPointActivity::class.java
                                    )
                                )
                            }
                        }

                        else -> {
                            // coverUiState is a delegated local, so this reads the state current
                            // at click time, not the state from when the lambda was created.
                            val bean = coverUiState.musicHistoryBean
                            if (bean == null) {
                                context.showToastResource(R.string.pickSongFirst)
                            } else {
                                // getOrNull turns a curItemIndex outside the current list (-1, or
                                // past the end after the list shrinks) into the toast instead of
                                // an exception.
                                val template = coverUiState.templateList.getOrNull(coverUiState.curItemIndex)
                                if (template == null) {
                                    context.showToastResource(R.string.selectTemplateFirst)
                                } else {
                                    // The creation event is logged only once both a song and a
                                    // template are present, right before createCoverMusic receives
                                    // the template id and the song id.
                                    AnalyticsLogger.logEvent("request_cover_creation")
                                    coverViewModel.createCoverMusic(template.id, bean.id)
                                }
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.elevatedButtonColors().copy(containerColor = AppColors.colorSwatch27)
            ) {
                Text(text = stringResource(R.string.cover_create_action), color = Color.Black, fontWeight = FontWeight.Bold)
            }

            // The Column aligns children to Start, so this caption centers itself with its own
            // align modifier.
            Text(
                text = stringResource(R.string.createCoverButton),
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = AppColors.colorSwatch42,
                fontSize = 12.sp,
            )
        }
    }

    // The song picker is composed only while showPickSongDialog is true. MusicHistoryCard's
    // callback sets it for logged-in users, and the picker is placed after the Box so it is not
    // part of the page layout.
    if (coverUiState.showPickSongDialog) {
        historyCoverDialog(historyViewModel, coverViewModel)
    }
}

/**
 * Builds each view model with its no-argument constructor. HistoryViewModel gets its own
 * HomeViewModel instance, separate from the first one passed to CoverPage.
 */
@Composable
private fun CoverPagePreview() {
    CoverPage(
        HomeViewModel(),
        HistoryViewModel(HomeViewModel()),
        UserSystemViewModel(),
        CoverViewModel()
    )
}

// 音乐历史卡片
@Composable
private fun MusicHistoryCard(bean: MusicHistoryBean?, onPickSong: () -> Unit) {
    // The whole card is clickable only while no song is chosen. Once a song is set, only the 60dp
    // artwork takes taps, to change it. heightIn keeps the empty card at least 76dp tall.
    Box(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 24.dp)
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .background(AppColors.colorSwatch9, RoundedCornerShape(12.dp))
            .clickable(enabled = bean == null) {
                // This log name marks a first pick. The artwork tap below logs a separate name for
                // changing an already chosen song.
                AnalyticsLogger.logButtonClick("pick_song_cover")
                onPickSong()
            }
    ) {
        if (bean == null) {
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.Top
            ) {
                Image(painterResource(R.drawable.pickSongIcon), contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.pickSongLabel),
                    color = AppColors.colorSwatch27,
                    fontSize = 12.sp
                )
            }
        } else {
            Row(
                modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 18.dp, bottom = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.padding(end = 14.dp)) {
                    // Coil shows the placeholder while loading and the same image on error, so a
                    // missing or broken imageUrl still fills the 60dp square.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(bean.imageUrl)
                            .placeholder(R.mipmap.imagePlaceholder)
                            .error(R.mipmap.imagePlaceholder)
                            .scale(Scale.FILL)
                            .build(), contentDescription = null,
                        modifier = Modifier
                            .size(60.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                AnalyticsLogger.logButtonClick("change_song_cover")
                                onPickSong()
                            }
                    )
                    Image(
                        painter = painterResource(R.drawable.playIcon),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null title shows as an empty string. Title and tag are each cut to one
                    // line with an ellipsis, so long text cannot push the duration down.
                    Text(
                        text = bean.title ?: "",
                        color = Color.White,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = bean.tag ?: "",
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = AppColors.colorSwatch42,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // duration is multiplied by 1000 before formatDuration, so a stored value of
                    // 95 is passed as 95000.
                    Text(
                        text = (bean.duration * 1000).formatDuration(),
                        color = AppColors.colorSwatch17,
                        fontSize = 10.sp
                    )
                }

            }
        }

    }
}

// 头部
@Composable
private fun CoverHeaderBanner(userSystemViewModel: UserSystemViewModel, context: Context) {
    // The weighted Spacer takes all leftover width, pushing the Telegram icon and the points
    // section to the end of the row, while the label stays at the start.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.pointsLabel),
            color = AppColors.colorSwatch27,
            fontSize = 16.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.weight(1f))
        // Modifier order matters here. size makes a 32dp box and padding insets it by 4dp.
        // clickable comes after the padding, so only the inner 24dp area responds to taps.
        Image(
            painter = painterResource(R.mipmap.telegramIcon),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(4.dp)
                .clickable {
                    // The tap casts the passed context to Activity before openTelegram, so this
                    // composable needs a context that is an Activity.
                    AnalyticsLogger.logButtonClick("telegram_button")
                    (context as Activity).openTelegram()
                }
        )
        Spacer(modifier = Modifier.width(16.dp))
        UserPointsSection(userSystemViewModel, "cover_page")
    }
}

/**
 * 封面模版卡片
 */
@Composable
internal fun CoverTemplateCard(
    hasBottomOffset: Boolean,
    isSelected: Boolean,
    coverTemplateBean: CoverTemplateBean,
    onItemClick: () -> Unit,
    onAddVoiceClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // hasBottomOffset adds 88dp of bottom padding to this card. The whole-card click runs
    // onItemClick only when the template has succeeded, so failed, queued and in-progress cards
    // ignore taps here.
    Column(
        modifier = Modifier
            .padding(bottom = if (hasBottomOffset) 88.dp else 0.dp)
            .wrapContentHeight()
            .clickable {
                if (coverTemplateBean.isSucceed) onItemClick()
            }, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //封面图
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(16.dp)),
        ) {
            // The default template is matched by equality with CoverViewModel.DEFAULT_TEMPLATE and
            // drawn as a plain tile instead of a network image. Its own clickable takes the tap,
            // so onAddVoiceClick runs rather than onItemClick.
            if (CoverViewModel.DEFAULT_TEMPLATE == coverTemplateBean) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.colorSwatch59)
                        .clickable {
                            onAddVoiceClick()
                        }
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.templateOverlayIcon),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            } else {
                // Selection shows as a 2dp border in the selected color. Unselected cards keep the
                // same border call with a transparent color.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(coverTemplateBean.imageUrl)
                        .placeholder(R.mipmap.imagePlaceholder)
                        .error(R.mipmap.imagePlaceholder)
                        .scale(Scale.FILL)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .border(
                            2.dp,
                            if (isSelected) AppColors.colorSwatch27 else Color.Transparent,
                            RoundedCornerShape(16.dp)
                        )
                )

                // The dimming overlay covers the image for failed, queued and in-progress
                // templates. A failed template gets the failed icon, label and color. Queued and
                // in-progress templates share the processing icon and label. A succeeded template
                // gets no overlay.
                if (coverTemplateBean.isFailed || coverTemplateBean.isQueued || coverTemplateBean.isProgress) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors.colorSwatch43, RoundedCornerShape(16.dp))
                    ) {
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(if (coverTemplateBean.isFailed) R.mipmap.failedIcon else R.mipmap.processingIcon),
                                contentDescription = null
                            )
                            Text(
                                text = stringResource(if (coverTemplateBean.isFailed) R.string.failedLabel else R.string.processingLabel),
                                modifier = Modifier.padding(top = 6.dp),
                                color = if (coverTemplateBean.isFailed) AppColors.colorSwatch13 else AppColors.colorSwatch27,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

            }
        }
        // A failed template shows a delete pill where the title would be. clickable comes after
        // the inner padding, so only the label area inside the pill's 12dp and 6dp padding runs
        // onDelete.
        if (coverTemplateBean.isFailed) {
            Text(
                text = stringResource(R.string.deleteLabel),
                modifier = Modifier
                    .padding(top = 12.dp)
                    .background(AppColors.colorSwatch49, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clickable {
                        onDelete()
                    },
                color = AppColors.colorSwatch25,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // 标题
            Text(
                text = coverTemplateBean.templateName ?: "",
                modifier = Modifier.padding(top = 12.dp),
                color = if (isSelected) AppColors.colorSwatch27 else AppColors.colorSwatch25,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }

    }
}

// 封面分类标签
@Composable
internal fun CoverTabChip(
    isSelected: Boolean,
    coverTemplateTabBean: CoverTemplateTabBean,
    onTabSelected: () -> Unit
) {
    // The unselected chip background is a vertical gradient between two swatch colors.
    val normalBg = Brush.verticalGradient(
        listOf(
            AppColors.colorSwatch60,
            AppColors.colorSwatch62
        )
    )
    // Both stops use the same color, so the selected background is a flat fill even though it is
    // built as a gradient.
    val selectedBg = Brush.verticalGradient(
        listOf(
            AppColors.colorSwatch18,
            AppColors.colorSwatch18
        )
    )
    // Background and border cover the full chip. clickable comes after the padding, so only the
    // icon and text area inside it calls onTabSelected.
    Row(
        modifier = Modifier
            .wrapContentSize()
            .background(
                if (isSelected) selectedBg else normalBg, shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp,
                color = if (isSelected) AppColors.colorSwatch27 else Color.Transparent,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable {
                onTabSelected()
            }, verticalAlignment = Alignment.CenterVertically
    ) {
        // The tab icon is a 24dp Coil image that shows the shared placeholder while loading and on
        // error, so a missing iconUrl still keeps the chip's size.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(coverTemplateTabBean.iconUrl)
                .placeholder(R.mipmap.imagePlaceholder)
                .error(R.mipmap.imagePlaceholder)
                .scale(Scale.FILL)
                .build(), contentDescription = null, modifier = Modifier
                .size(24.dp)
        )
        Spacer(Modifier.width(4.dp))
        // A null tab name shows as an empty string. The selected chip switches the text to the
        // selected color.
        Text(
            text = coverTemplateTabBean.name ?: "",
            color = if (isSelected) AppColors.colorSwatch27 else AppColors.colorSwatch25,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** The current cover state of a collected state, as the grid and tab items read it. */
internal fun State<CoverUiState>.readCoverUiState(): CoverUiState = value
