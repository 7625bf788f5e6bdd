/*
 * Shows a full-screen detail and playback page for the track held in the FloatViewModel state, and
 * defines the click handlers that page uses. On each recomposition the composable reads the
 * current MusicItem and an optional MusicHistoryBean from that state. The share button, the
 * four-action row, and the proof and edit buttons appear only when a bean is present. The proof,
 * edit and action clicks first go through requireReadyStatus, which shows a toast unless the
 * bean's status is 1. Handlers then call AiMusicPlayHelper for playback, or update
 * HistoryViewModel, CoverViewModel or FloatViewModel state to open dialogs, or fill create-page
 * state through homeViewModel and switch to another MainTab.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.util.UnstableApi
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.activity.CertificateActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.SliderContent
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.ClipboardUtils

/**
 * 音乐播放页面
 * @param floatViewModel 悬浮播放器ViewModel
 * @param historyViewModel 历史记录ViewModel
 * @param coverViewModel Cover ViewModel
 * @param userSystemViewModel 用户系统ViewModel
 * @param onBackPressed 返回按钮点击事件
 */
@androidx.annotation.OptIn(UnstableApi::class)
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MusicPlayPage(
    floatViewModel: FloatViewModel, // 悬浮播放器ViewModel
    historyViewModel: HistoryViewModel, // 历史记录ViewModel
    coverViewModel: CoverViewModel, // Cover ViewModel
    userSystemViewModel: UserSystemViewModel, // 用户系统ViewModel
    onBackPressed: () -> Unit, // 返回按钮点击事件
) {
    // The vertical scroll state is remembered, so the page keeps its scroll position across
    // recompositions. It drives the verticalScroll on the black content Column.
    val scrollState = rememberScrollState() // 创建ScrollState

    // This is kept as a State object rather than a delegated value, so togglePlayback can read
    // .value when the click happens instead of using a value captured at composition time.
    val floatUiState = floatViewModel.state.collectAsStateWithLifecycle() // 悬浮播放器UI状态
    val userUiState by userSystemViewModel.uiState.collectAsStateWithLifecycle() // 用户系统UI状态

    // The bean can be null. Every block below that uses it is wrapped in bean?.let or a "== true"
    // check, so a track with no history entry shows only the cover, title, tag, player and prompt.
    val item = getFloatUiState(floatUiState).currentMusicItem  // 获取当前播放的音乐项
    val bean = getFloatUiState(floatUiState).currentMusicHistoryBean // 获取当前播放的历史记录
    val context = LocalContext.current // 获取当前上下文

    // LaunchedEffect keyed on Unit runs once each time the page enters composition. The page view
    // is therefore logged once per showing, not once per recomposition.
    LaunchedEffect(Unit) {
        // 页面曝光埋点
        AnalyticsLogger.logPageView("music_play_page")
    }
    // The outer Box is a dismiss layer. A tap that reaches it calls onBackPressed.
    Box(
        modifier = Modifier
            .fillMaxSize() // 填充整个屏幕
            .pointerInput(Unit) {
                // A single tap on the Box, outside the content that consumes taps, closes the
                // page.
                detectTapGestures(onTap = { onBackPressed.invoke() })
            }

    ) {
        // The content Column fills the Box, has a black background and scrolls vertically. It is
        // aligned to the bottom centre of the Box.
        Column(
            modifier = Modifier
                .background(Color.Black)
                .fillMaxSize()
                .align(Alignment.BottomCenter)
                .verticalScroll(scrollState)
                .pointerInput(Unit) {
                    // This empty tap handler consumes taps on the content, so they never reach the
                    // outer Box's dismiss handler. Without it, tapping anywhere on the page would
                    // close it.
                    detectTapGestures(onTap = {})
                },
            verticalArrangement = Arrangement.Top, // 顶部对齐
            horizontalAlignment = Alignment.Start // 左对齐
        ) {
            // The header row holds the back arrow on the left and, when a bean exists, the share
            // pill on the right.
            Row(
                verticalAlignment = Alignment.CenterVertically, // 垂直居中
            ) {
                Image(
                    modifier = Modifier
                        .padding(start = 14.dp, top = 12.dp, bottom = 12.dp)
                        .clickable(onClick = {
                            onBackPressed.invoke()
                        }),
                    painter = painterResource(id = R.drawable.back), // 使用资源ID引用
                    contentDescription = null
                )
                // The weighted Spacer takes all free width, which pushes the share pill to the far
                // end of the row.
                Spacer(modifier = Modifier.weight(1f))
                bean?.let {
                    // The label is resolved inside the let block because stringResource is itself
                    // composable and must run during composition.
                    val shareText = stringResource(id = R.string.share)
                    // 分享按钮
                    Text(
                        modifier = Modifier
                            .padding(end = 14.dp)
                            .background(
                                color = AppColors.getShareBackground(),
                                shape = RoundedCornerShape(256.dp)
                            )
                            .padding(horizontal = 20.dp, vertical = 12.dp)
                            .clickable(onClick = {
                                shareHistory(historyViewModel, it)
                            }),
                        color = AppColors.getColorSwatch40(),
                        text = shareText,
                        fontSize = 14.sp
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth() // 宽度填充
                    .wrapContentHeight() // 高度自适应
                    .padding(PaddingValues(start = 24.dp, end = 24.dp, bottom = 24.dp)),
                verticalArrangement = Arrangement.Top, // 顶部对齐
                horizontalAlignment = Alignment.Start // 左对齐
            ) {
                // aspectRatio(1f) makes the cover box square: its height equals its width after
                // the 20dp horizontal padding.
                Box(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).aspectRatio(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The same drawable is used as placeholder and as error image, so a loading,
                    // failed or missing imageUrl all show the same cover. Scale.FILL on the
                    // request together with ContentScale.Crop fills the square and crops any
                    // overflow.
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(item.imageUrl)
                            .scale(Scale.FILL).build(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
                        placeholder = painterResource(R.drawable.coverPlaceholder), // 默认占位图
                        error = painterResource(R.drawable.coverPlaceholder),
                        contentScale = ContentScale.Crop // 缩放方式为裁剪中心
                    )

                    // The banner sits at the top of the cover. Its top corners are rounded to 12dp
                    // to match the clipped image. Tapping it opens the member page. A null bean
                    // makes the check false, so no banner is shown.
                    if (bean?.isPromptCertificate == true) {// 是否显示证书
                        Row(
                            modifier = Modifier
                                .background(
                                    color = AppColors.getCertificateBannerBackground(),
                                    shape = RoundedCornerShape(
                                        topStart = 12.dp,
                                        topEnd = 12.dp,
                                        bottomStart = 0.dp,
                                        bottomEnd = 0.dp
                                    )
                                ).fillMaxWidth()
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                                .clickable(onClick = {
                                    openMemberPage(context)
                                }),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.drawable.certificateBadge),
                                contentDescription = null
                            )
                            // basicMarquee scrolls the label sideways when it is wider than the
                            // space left beside the badge. This is why the composable opts in to
                            // ExperimentalFoundationApi.
                            Text(
                                modifier = Modifier.padding(start = 8.dp).basicMarquee(),
                                color = AppColors.getSecondaryTextColor(),
                                text = stringResource(id = R.string.upgradeToPro),
                                fontSize = 10.sp
                            )
                        }
                    }
                }

                // 标题
                Text(
                    item.title?:"",
                    color = AppColors.getColorSwatch40(),
                    fontSize = 20.sp,
                    modifier = Modifier.padding(top = 32.dp),
                    fontWeight = FontWeight.Bold // 字体加粗
                )

                // The tag Text takes weight(1f), so long tags wrap inside the remaining width and
                // the copy icon stays at the end of the row.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 标签
                    Text(
                        item.tag?:"",
                        color = AppColors.getColorSwatch13(),
                        modifier = Modifier.weight(1f),
                        fontSize = 12.sp
                    )
                    // 复制图标
                    Image(
                        painter = painterResource(R.drawable.copyTag),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 8.dp)
                            .clickable(onClick = {
                                copyTag(item, context)
                            }) // 点击事件
                    )
                }


                // The four-button action row is built only when a bean exists and its generateType
                // is 0. Any other value hides the whole row.
                bean?.let {// 操作选项
                    if (it.generateType == 0) {
                        Row {
                            // The list order sets the index passed to dispatchHistoryAction: 0
                            // extend, 1 aiCover, 2 reuse, 3 separate. Reordering this list without
                            // changing the when branches would start the wrong flow. Only the
                            // extend slot can be disabled: when the bean's type equals
                            // SEPARATE_MUSIC, index 0 gets isActionEnabled false and the other
                            // three stay enabled. A Spacer follows indexes 0, 1 and 2 only. This
                            // gives three equal gaps between four boxes and none after the last.
                            listOf(
                                R.string.extend,
                                R.string.aiCover,
                                R.string.reuse,
                                R.string.separate
                            ).forEachIndexed(action = { index, labelRes ->
                                val isActionEnabled =
                                    !(it.type.toInt() == MusicHistoryBean.SEPARATE_MUSIC && labelRes == R.string.extend)
                                Box(
                                    modifier = Modifier
                                        .padding(top = 16.dp)
                                        .background(
                                            color = if (isActionEnabled) AppColors.getPanelBackground() else Color.Transparent,
                                            shape = RoundedCornerShape(6.dp)
                                        ).defaultMinSize(
                                            minWidth = 55.dp,
                                            minHeight = 24.dp
                                        ).clickable(enabled = isActionEnabled, onClick = {
                                            onHistoryActionClick(
                                                it,
                                                index,
                                                onBackPressed,
                                                historyViewModel,
                                                coverViewModel,
                                                floatViewModel
                                            )
                                        })
                                ) {
                                    // For separate-music items the extend slot gets no label and a
                                    // transparent background. Its Box keeps its minimum size but no
                                    // click, so the row spacing stays the same.
                                    if (isActionEnabled) Text(
                                        text = stringResource(id = labelRes),
                                        modifier = Modifier
                                            .padding(horizontal = 11.dp, vertical = 2.dp)
                                            .align(Alignment.Center),
                                        color = AppColors.getColorSwatch40(),
                                        fontSize = if (labelRes == R.string.separate) 16.sp else 12.sp
                                    )
                                }
                                if (index < 3) Spacer(modifier = Modifier.weight(1f))
                            })
                        }
                    }
                }


                // The player panel has a play/pause icon on the left, and a slider with elapsed
                // and total time on the right.
                Row(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .background(
                            color = AppColors.getPanelBackground(),
                            shape = RoundedCornerShape(9.dp)
                        ).padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon follows isPlaying as read during composition. It switches when the
                    // float state emits a new playing flag.
                    Image(
                        painter = painterResource(
                            id = if (getFloatUiState(floatUiState).isPlaying) R.drawable.pause  // 播放状态下的暂停图标
                            else R.drawable.play // 暂停状态下的播放图标
                        ),
                        contentDescription = null,
                        modifier = Modifier.clickable(onClick = {
                            // 切换播放或暂停
                            togglePlayback(floatUiState)
                        })
                    )
                    Spacer(modifier = Modifier.width(16.dp)) // 进度条与按钮之间间隔
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The progress is converted with toFloat before dividing by 100. Integer
                        // division would turn every value below 100 into 0. For example, progress
                        // 45 becomes 0.45f on the slider. Drag movement is ignored, so playback is
                        // not moved on every frame; only the final value is sent to seekToFraction
                        // when the drag stops.
                        SliderContent(value =  getFloatUiState(floatUiState).progress.toFloat() / 100,
                            onValueChange = { value ->
                                // 拖动过程中不做处理
                                ignoreValue(value)
                            },
                            onDragStopped = { value ->
                                // 当拖动结束时，跳转到对应进度
                                seekToValue(value)
                            })
                        Row(modifier = Modifier.padding(top = 4.dp)) {
                            // The left label shows the elapsed position and the right label shows
                            // the total length. Both come from the same state snapshot and are
                            // formatted by formatDuration.
                            Text(
                                text = formatDuration(getFloatUiState(floatUiState).currentDuration),
                                color = AppColors.getColorSwatch13(),
                                fontSize = 10.sp
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            Text(
                                text = formatDuration(getFloatUiState(floatUiState).totalDuration),
                                color = AppColors.getColorSwatch13(),
                                fontSize = 10.sp
                            )
                        }
                    }
                }
                // The proof and edit buttons are shown only for a present bean. Both buttons go
                // through the status check before doing anything.
                bean?.let {// 操作按钮
                    Row(
                        modifier = Modifier.padding(top = 15.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Because both boxes use weight(1f), the proof button fills the whole row
                        // when the edit button is hidden. When the edit button is shown, the two
                        // share the width equally around a 14dp gap.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp)
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(
                                            AppColors.getColorSwatch21(),
                                            AppColors.getColorSwatch23()
                                        )
                                    ), // 背景渐变
                                    shape = RoundedCornerShape(12.dp)
                                ).clickable {
                                    // The item is passed along with the bean because the
                                    // certificate screen takes its music id and generateType from
                                    // the MusicItem, not from the bean.
                                    onCertificateClick(it, context, item) // 点击事件
                                }, contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = stringResource(id = R.string.proof),
                                modifier = Modifier.align(Alignment.Center),
                                color = AppColors.getColorSwatch7(),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold // 字体加粗
                            )
                        }
                        // Edit appears only when all three conditions hold: isSeparate is true,
                        // type is not SEPARATE_MUSIC, and generateType is not 1. For example, a
                        // bean with isSeparate true, a different type and generateType 0 shows it.
                        // The same bean with generateType 1 does not.
                        if (it.isSeparate && it.type.toInt() != MusicHistoryBean.SEPARATE_MUSIC && it.generateType != 1) {
                            Spacer(modifier = Modifier.width(14.dp))

                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(40.dp)
                                    .background(
                                        Brush.verticalGradient(colors = listOf(
                                            AppColors.getColorSwatch22(),
                                            AppColors.getSeparateGradientEnd()
                                        )),
                                        shape = RoundedCornerShape(12.dp)
                                    )
                                    .clickable {
                                        onEditClick(
                                            it,
                                            historyViewModel
                                        )
                                    }, contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = stringResource(id = R.string.edit),
                                    modifier = Modifier.align(Alignment.Center),
                                    color = AppColors.getColorSwatch7(),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold // 字体加粗
                                )
                            }

                        }


                    }
                }


                // The prompt header row puts the title on the left and the copy icon at the far
                // end, using the weighted spacer. The prompt text below falls back to the
                // emptyPrompt string when the prompt is null or empty.
                Row(
                    modifier = Modifier.padding(top = 18.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.promptTitle),
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = AppColors.getColorSwatch40(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.weight(1f)) // 占据剩余空间
                    // Copying goes through copyPrompt, which does nothing for a null or empty
                    // prompt.
                    Image(
                        painter = painterResource(R.drawable.copyPrompt),
                        contentDescription = null,
                        modifier = Modifier.clickable(onClick = {
                            copyPrompt(item, context)
                        }) // 点击事件
                    )
                }
                // 内容
                Text(
                    item.prompt?.takeIf { it.isNotEmpty() } ?: stringResource(id = R.string.emptyPrompt),
                    color = AppColors.getSecondaryTextColor(),
                    modifier = Modifier.padding(top = 16.dp),
                    fontSize = 12.sp
                )
            }
        }
    }
}

// 忽略值更新（进度条拖动时的空实现）
fun ignoreValue(value: Float) {
    // 空实现
}

// 跳转到指定进度的实现
fun seekToValue(value: Float) {
    // The slider's final fraction is passed through unchanged, so the helper receives a value on
    // the same 0 to 1 scale that the slider shows.
    AiMusicPlayHelper.seekToFraction(value)
}

// 点击证书时，检查状态后打开证书页面
fun onCertificateClick(bean: MusicHistoryBean, context: Context, item: MusicItem) {
    // The certificate screen opens only for a bean whose status is 1. Any other status shows the
    // not-ready toast instead.
    requireReadyStatus(bean) { openCertificate(context, item, bean) }

}

// 打开证书页面
fun openCertificate(context: Context, item: MusicItem, bean: MusicHistoryBean) {
    AnalyticsLogger.logButtonClick("proof_button")
    // isPreview is true when the bean has no certificateId, whether it is null or an empty string.
    // A bean with a non-empty id opens the certificate in non-preview mode.
    CertificateActivity.launch(
        context,
        musicId = item.id,
        generateType = item.generateType,
        isPreview = bean.certificateId.isNullOrEmpty()
    )
}

// 编辑操作点击事件
fun onEditClick(bean: MusicHistoryBean, historyViewModel: HistoryViewModel) {
    // The edit dialog opens only after the status check passes. Otherwise the not-ready toast is
    // shown.
    requireReadyStatus(bean) { openEditDialog(historyViewModel, bean) }
}

/**
 * This is reached only from onEditClick's ready callback. It puts the bean into HistoryViewModel
 * state and does not close the page.
 */
fun openEditDialog(
    historyViewModel: HistoryViewModel,
    bean: MusicHistoryBean,
) {
    // The bean and showFeedbackDialog are set in one state update, so the edit dialog opens already
    // bound to this bean.
    historyViewModel.updateState {
        it.copy(selectedMusic = bean, showFeedbackDialog = true)
    }
}


// 复制提示信息到剪贴板
fun copyPrompt(item: MusicItem, context: Context) {
    // For a null or empty prompt, nothing is written to the clipboard and no toast appears. The
    // copied toast appears only after a real copy.
    if (!item.prompt.isNullOrEmpty()) {
        ClipboardUtils.copyToClipboard(item.prompt)
        showToastResource(
            context,
            stringId = R.string.copied
        )
    }
}

// 分享
fun shareHistory(historyViewModel: HistoryViewModel, bean: MusicHistoryBean) {
    // Unlike proof, edit and the action buttons, sharing is not gated by requireReadyStatus. It
    // logs the click and passes the bean straight to onShareClick.
    AnalyticsLogger.logButtonClick("detail_share_button")
    onShareClick(historyViewModel, bean)
}

// 仅在状态为 1 时执行回调，否则提示
fun requireReadyStatus(
    musicHistoryBean: MusicHistoryBean,
    callback: () -> Unit,
) {
    // Any status other than exactly 1 shows the toast and drops the callback. The toast uses
    // AppContext.getContext(), so callers such as onEditClick and onHistoryActionClick need no
    // Context parameter.
    if (musicHistoryBean.status != 1) {
        showToastResource(
            AppContext.getContext(),
            stringId = R.string.statusNotReady
        )
    } else {
        callback()
    }
}

/**
 * Reading .value during composition subscribes the caller to state changes. Reading it inside a
 * click lambda returns the state current at the time of the click.
 */
private fun getFloatUiState(it: State<FloatViewModel.FloatViewState>) = it.value

// 打开会员页面
fun openMemberPage(context: Context) {
    // The member page is opened only from the certificate banner over the cover. The click is
    // logged before the activity starts.
    AnalyticsLogger.logButtonClick("freeuser_pro_detailpage")
    MemberActivity.start(context)
}

// 复制标签信息到剪贴板
fun copyTag(item: MusicItem, context: Context) {
    // Same rule as copyPrompt: a null or empty tag skips both the clipboard write and the toast.
    if (!item.tag.isNullOrEmpty()) {
        ClipboardUtils.copyToClipboard(item.tag)
        showToastResource(
            context,
            stringId = R.string.copied
        )
    }
}

/**
 * The status check wraps the whole dispatch, so none of the four actions runs for a bean whose
 * status is not 1.
 */
fun onHistoryActionClick(
    bean: MusicHistoryBean,
    actionIndex: Int,
    onBackPressed: () -> Unit,
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    floatViewModel: FloatViewModel,
) {
    requireReadyStatus(bean) {
        dispatchHistoryAction(
            actionIndex,
            onBackPressed,
            historyViewModel,
            bean,
            coverViewModel,
            floatViewModel
        )
    }
}

/**
 * The dispatch maps the index from the action row's list order to a flow. The when has no else
 * branch, so an index outside 0 to 3 does nothing.
 */
fun dispatchHistoryAction(
    actionIndex: Int,
    onBackPressed: () -> Unit,
    historyViewModel: HistoryViewModel,
    bean: MusicHistoryBean,
    coverViewModel: CoverViewModel,
    floatViewModel: FloatViewModel,
) {
    when (actionIndex) {
        // Extend calls onBackPressed first, then fills the create state and navigates to
        // MainTab.CREATE.
        0 -> {
            onBackPressed()
            startExtendFlow(historyViewModel, bean)
        }

        // The cover action does not call onBackPressed. startCoverFlow hides the detail itself by
        // setting isShowMusicDetail to false on the FloatViewModel.
        1 -> { // AI 封面
            AnalyticsLogger.logButtonClick("detail_aicover_button")// AI封面埋点
            startCoverFlow(
                historyViewModel,
                coverViewModel,
                floatViewModel,
                bean
            )
        }

        // Reuse closes the page first, then copies the bean's fields into the create state and
        // navigates, in the same order as extend.
        2 -> {
            onBackPressed()
            reuseItem(historyViewModel, bean)
        }

        // Separate keeps the page open and only raises the vocal separation dialog flag in
        // HistoryViewModel state.
        3 -> {
            onSeparateClick(historyViewModel, bean)
        }
    }
}

/**
 * This is reached from action index 3 after the status check. It writes to the same selectedMusic
 * field as openEditDialog, so whichever dialog was opened last sets the selected bean.
 */
fun onSeparateClick(historyViewModel: HistoryViewModel, bean: MusicHistoryBean) {
    // The bean and the dialog flag are set in one copy, so the separate dialog never opens with a
    // stale or missing selectedMusic.
    historyViewModel.updateState {
        it.copy(selectedMusic = bean, showVocalSeparationDialog = true)
    }
}

// 切换播放或暂停
fun togglePlayback(floatUiState: State<FloatViewModel.FloatViewState>) {
    // The check reads the state at click time. While playing, the tap calls pausePlayback; in any
    // other state it calls the helper's togglePlayback.
    if (getFloatUiState(floatUiState).isPlaying) {
        AiMusicPlayHelper.pausePlayback()
    } else {
        AiMusicPlayHelper.togglePlayback()
    }
}

// 续写：把歌曲带到创作页
fun startExtendFlow(historyViewModel: HistoryViewModel, bean: MusicHistoryBean) {
    // The create page is switched to custom mode with this bean attached, and continueAt takes the
    // bean's duration value. The state is written before navigate, so the CREATE tab sees the new
    // fields when it is shown.
    historyViewModel.homeViewModel.updateCreateState {
        it.copy(isCustomMode = true, musicHistoryBean = bean, continueAt = bean.duration)
    }
    historyViewModel.homeViewModel.navigate(MainTab.CREATE)
}

// AI 翻唱：把歌曲带到翻唱页
fun startCoverFlow(
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    floatViewModel: FloatViewModel,
    bean: MusicHistoryBean?,
) {
    // A null bean skips the CoverViewModel update, but the detail is still hidden and the app
    // still navigates to MainTab.COVER.
    bean?.let { song -> coverViewModel.updateState { it.copy(musicHistoryBean = song) } }
    floatViewModel.updateState { it.copy(isShowMusicDetail = false) }
    historyViewModel.homeViewModel.navigate(MainTab.COVER)
}

// 复用：把歌曲的风格、歌词和标题填进创作页
fun reuseItem(historyViewModel: HistoryViewModel, bean: MusicHistoryBean) {
    // style falls back to tag only when style is null; an empty style string is kept as it is. For
    // example, style null and tag "pop" gives "pop", and both null gives an empty string. The same
    // lyric text fills both lyrics fields, and a null lyric or title becomes empty.
    historyViewModel.homeViewModel.updateCreateState {
        it.copy(
            isCustomMode = true,
            style = bean.style ?: bean.tag.orEmpty(),
            sunoLyrics = bean.lyric.orEmpty(),
            udioLyrics = bean.lyric.orEmpty(),
            title = bean.title.orEmpty()
        )
    }
    // Navigation happens after the state update, so the CREATE tab opens with the reused style,
    // lyrics and title already filled in.
    historyViewModel.homeViewModel.navigate(MainTab.CREATE)
}
