/*
 * Compose dialogs and popups for the music screens: a points-purchase prompt, a share card, a
 * download-or-proof choice, a history-item bottom sheet, a draft picker, a history list popup, a
 * bottom action sheet and a dropdown menu. It also has a blocking loading spinner and dashed lines
 * drawn on a Canvas. Apart from the share card's measured size, the dialogs keep no state of their
 * own, and choices go back to the caller only through the callbacks passed in. Several dialogs log
 * a popup view once each time they enter composition. The share card reads ShareViewModel's UI
 * state and opens the loading spinner over itself while that state reports loading.
 */
package evnotec.suno.udio.ai.ui.view

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.ShareViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.ResourceIds
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.getTag
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import evnotec.suno.udio.ai.ui.presentation.MusicTypeBadge
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.DpOffset

/**
 * Out-of-points prompt built on the form of ActionDialog that takes four strings. The primary
 * action closes the dialog and then opens BuyPointActivity from the given context. The secondary
 * action only dismisses.
 */
@Composable
fun showBuyPointDialog(context: Context, onDismiss: () -> Unit) {
    // onDismiss runs before startActivity, so the caller can drop the dialog from composition
    // while the purchase screen opens.
    ActionDialog(
        stringResource(R.string.out_of_points),
        stringResource(R.string.mix_out_of_points_txt),
        stringResource(R.string.generate_music_confirm_buy),
        stringResource(R.string.cancel),
        onPrimaryClick = {
            onDismiss()
            context.startActivity(Intent(context, BuyPointActivity::class.java))
        },
        onSecondaryClick = onDismiss,
    )
}

/**
 * Share card for one MusicItem with its cover, title, the current user's avatar and nickname, tags
 * and a row of share targets. contentType is passed through unchanged to every share request. Each
 * target button logs its own click event and then starts a share with a list of package names, or
 * with none for the copy-link entry.
 */
@Composable
fun showShareDialog(
    shareViewModel: ShareViewModel,
    musicItem: MusicItem,
    contentType: Int = 1,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so the view is logged once when the dialog enters composition and not on
    // recompositions.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView(popupName = "music_share_popup")
    }
    // Collected outside the Dialog so the loading flag can drive the spinner at the end of the
    // card. Collection pauses while the lifecycle is below STARTED.
    val shareViewState by shareViewModel.uiState.collectAsStateWithLifecycle()
    Dialog(
        onDismissRequest = onDismiss,
    ) {

        val context = LocalContext.current
        // Measured size of the content Column, in pixels, created inside the dialog content, so it
        // resets each time the dialog opens. It starts at IntSize.Zero, so on the first frame the
        // background image is 0×0. It takes the Column's size only after onGloballyPositioned
        // writes the value and triggers a recomposition.
        var columnSize by remember { mutableStateOf(IntSize.Zero) }
        // The scope is tied to the dialog content, so any share coroutine still running is
        // cancelled when the dialog leaves composition.
        val scope = rememberCoroutineScope()

        // The helper's parameters shadow the outer values of the same names; only contentType
        // comes from the enclosing function. Every tap launches a new coroutine, so repeated taps
        // start separate ShareItemCoroutine runs.
        fun shareItem(scope: CoroutineScope, items: Array<String>? , shareViewModel: ShareViewModel, musicItem: MusicItem, context: Context) {
            scope.launch(Dispatchers.Main) {
                ShareItemCoroutine(
                    shareViewModel,
                    musicItem,
                    contentType,
                    items,
                    context = context
                ).run()
            }
        }

        // The Box takes its size from the Column, and the background Image copies the Column's
        // last measured size. The close button is drawn last, so it sits above both.
        Box(
            modifier = Modifier
                .background(AppColors.colorSwatch7, RoundedCornerShape(24.dp))
                .border(
                    width = 2.dp,
                    color = AppColors.colorSwatch61,
                    shape = RoundedCornerShape(24.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {

            // 背景图片（与内容 Column 同宽高）
            Image(
                painter = painterResource(id = R.mipmap.share_background),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        width = with(LocalDensity.current) { columnSize.width.toDp() },
                        height = with(LocalDensity.current) { columnSize.height.toDp() }
                    )
                    .clip(RoundedCornerShape(24.dp)),
                contentScale = ContentScale.Crop,
            )

            // 内容 Column，记录其尺寸供背景图片使用
            Column(
                modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        columnSize = coordinates.size
                    },
            ) {
                Text(
                    text = stringResource(R.string.share_dialog_title),
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp),
                    color = Color.White,
                    fontSize = 20.sp
                )

                Text(
                    text = stringResource(R.string.share_dialog_subtitle),
                    modifier = Modifier.padding(start = 24.dp, top = 12.dp),
                    color = AppColors.colorSwatch13,
                    fontSize = 14.sp
                )

                // Padding comes first, then the border, then the clip, so the 3 dp border hugs the
                // cover. fillMaxWidth followed by aspectRatio(1f) makes the height equal to the
                // width left after 48 dp of horizontal padding.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(musicItem.imageUrl)
                        .placeholder(R.mipmap.cover_placeholder)
                        .scale(Scale.FILL)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 24.dp)
                        .border(width = 3.dp, color = AppColors.colorSwatch40, shape = RoundedCornerShape(14.dp))
                        .clip(RoundedCornerShape(14.dp))
                        .fillMaxWidth()
                        .aspectRatio(1f),
                )

                // A null title shows as an empty line; the Text is not removed.
                Text(
                    text = musicItem.title ?: "",
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // 用户信息行
                Row(
                    modifier = Modifier.padding(
                        start = 24.dp, top = 8.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // loadUserInfo is called here and again for the nickname. A null user or URL
                    // shows the avatar placeholder, which is also used when loading fails.
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(UserHelper.loadUserInfo()?.headImageUrl)
                            .placeholder(R.mipmap.avatar_placeholder).error(R.mipmap.avatar_placeholder)
                            .scale(Scale.FILL).build(),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    Text(
                        text = UserHelper.loadUserInfo()?.nickname ?: "",
                        color = AppColors.colorSwatch13,
                        fontSize = 12.sp,
                    )
                }

                // Tags
                Text(
                    modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 12.dp, bottom = 24.dp),
                    text = musicItem.tag ?: "",
                    color = AppColors.colorSwatch42,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                //分割线
                DashedDivider(
                    AppColors.colorSwatch19
                )

                // Pairs of icon resource and click handler, built anew on every recomposition. The
                // array passed to shareItem is null for link copying and otherwise holds package
                // names; the Facebook entry passes two.
                val shareList = arrayListOf<Pair<Int, () -> Unit>>(
                    R.mipmap.ic_share_link to {
                        AnalyticsLogger.logButtonClick(buttonName = "musicshare_linkcopy")
                        shareItem(scope, null, shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_email to {
                        AnalyticsLogger.logButtonClick(buttonName = "email")
                        shareItem(scope, arrayOf("email"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_twitter to {
                        AnalyticsLogger.logButtonClick(buttonName = "twitter_share_button")
                        shareItem(scope, arrayOf("com.twitter.android"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_facebook to {
                        AnalyticsLogger.logButtonClick(buttonName = "facebook_share_button")
                        shareItem(scope, arrayOf("com.facebook.katana", "com.facebook.lite"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_instagram to {
                        AnalyticsLogger.logButtonClick(buttonName = "instagram_share_button")
                        shareItem(scope, arrayOf("com.instagram.android"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_telegram to {
                        AnalyticsLogger.logButtonClick(buttonName = "telegram_share_button")
                        shareItem(scope, arrayOf("org.telegram.messenger"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_discord to {
                        AnalyticsLogger.logButtonClick(buttonName = "discord_share_button")
                        shareItem(scope, arrayOf("com.discord"), shareViewModel, musicItem, context)
                    },
                    R.mipmap.ic_share_whatsapp to {
                        AnalyticsLogger.logButtonClick(buttonName = "whatsapp_share_button")
                        shareItem(scope, arrayOf("com.whatsapp"), shareViewModel, musicItem, context)
                    },
                )

                // Share选项列表
                Row(
                    modifier = Modifier
                        .padding(vertical = 24.dp)
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.Top
                ) {
                    // Icons appear in list order inside a horizontally scrolling Row. clickable
                    // comes before padding, so each 8 dp side gap is part of the touch target.
                    shareList.forEach { (iconId, onClick) ->
                        Image(
                            painter = painterResource(id = iconId),
                            contentDescription = null,
                            modifier = Modifier
                                .clickable(onClick = onClick)
                                .padding(horizontal = 8.dp),
                        )
                    }
                }
            }

            // 右上角关闭按钮
            Image(
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 14.dp, end = 12.dp)
                    .clickable { onDismiss() },
                colorFilter = ColorFilter.tint(AppColors.colorSwatch67)
            )

            // The spinner dialog opens above the card whenever showLoading is true. No onDismiss
            // is given, so back presses and outside taps leave it open; it closes only when the
            // flag turns false.
            showDialog(shareViewState.showLoading)
        }
    }
}

/**
 * Choice between downloading and proofing. The primary button runs onDownload and the secondary
 * button runs onProof, each with its own colours. DialogProperties() keeps the platform defaults.
 */
@Composable
fun ProofDownloadDialog(
    onProof: () -> Unit,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Log the popup view once when the dialog enters composition
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("download_proof_popup")
    }
    ActionDialog(
        title = stringResource(R.string.proofDialogTitle),
        message = stringResource(R.string.proofDialogMessage),
        primaryLabel = stringResource(R.string.proofDialogPositive),
        secondaryLabel = stringResource(R.string.proofDialogNegative),
        onDismiss = onDismiss,
        primaryTextColor = AppColors.getColorSwatch17(),
        primaryBackground = AppColors.getColorSwatch40(),
        secondaryBackground = AppColors.getColorSwatch27(),
        onPrimaryClick = onDownload,
        onSecondaryClick = onProof,
        secondaryTextColor = Color.Black,
        properties = DialogProperties(),
    )
}

/**
 * Dashed vertical line on a Canvas sized by the caller. The modifier has no default, so every
 * caller must size the canvas. The drawn line has a fixed length and does not follow the canvas
 * height.
 */
@Composable
fun VerticalDashedLine(
    color: Color = Color.Black,
    strokeWidth: Float = 5f,
    dashOn: Float = 10f,
    dashOff: Float = 10f,
    modifier: Modifier
) {
    Canvas(modifier = modifier) {
        // The Canvas DrawScope is passed explicitly because drawDashedLine is not an extension
        // function.
        drawDashedLine(dashOn, dashOff, color, strokeWidth, this)
    }
}

/**
 * Full-width dashed separator in a canvas 1 dp tall. strokeWidth and the dash lengths are pixel
 * values, not dp, so their on-screen size changes with screen density.
 */
@Composable
fun DashedDivider(
    color: Color = Color.Black,
    strokeWidth: Float = 5f,
    dashOn: Float = 10f,
    dashOff: Float = 10f
) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
    ) {
        // A horizontal line across the full width of the canvas.
        drawHorizontalDashedLine(dashOn, dashOff, color, strokeWidth)
    }
}

// Draws a dashed line from the origin straight down 60 px.
private fun drawDashedLine(
    dashOn: Float,
    dashOff: Float,
    color: Color,
    strokeWidth: Float,
    drawScope: DrawScope
) {
    // Butt caps end each dash exactly at its length, and phase 0 starts the pattern with a drawn
    // dash at the top. With the 10/10 defaults, the 60 px run is three dashes and three gaps.
    drawScope.drawLine(
        color = color,
        start = Offset(0f, 0f),
        end = Offset(0f, 60f),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Butt,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashOn, dashOff), 0f)
    )
}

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
    // usePlatformDefaultWidth = false lets the full-size Box span the whole window width. The
    // Column aligned to BottomCenter then acts as a bottom sheet with only its top corners
    // rounded.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Keyed on Unit, so VocalPopupCoroutine().run() is started once per showing and not on
        // recomposition.
        LaunchedEffect(Unit) {
            VocalPopupCoroutine().run()
        }
        // The State is read through .value below, so a change of points in the view model
        // recomposes the balance text.
        val uiState = userSystemViewModel.uiState.collectAsStateWithLifecycle()
        val context = LocalContext.current
        Box(Modifier.fillMaxSize()) {
            // background comes before the 14 dp padding, so the rounded colour fills the padded
            // area as well.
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
                // The weighted Spacer pushes the close icon to the far end of the header.
                Row() {
                    Text(
                        text = stringResource(id = R.string.c5),
                        color = AppColors.getColorSwatch40(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.weight(1f))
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
                    // Shows "0" when there is no user info or separatePoint is null; otherwise it
                    // shows the value's toString().
                    Text(
                        text = uiState.value.userInfo?.separatePoint?.toString() ?: "0",
                        Modifier.padding(start = 8.dp),
                        color = AppColors.getColorSwatch27(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The get-more pill only passes on the tap; the dialog stays open unless
                    // onGetMore removes it.
                    Box(
                        Modifier
                            .padding(start = 16.dp)
                            .background(
                                color = AppColors.getColorSwatch27(),
                                shape = RoundedCornerShape(9.dp)
                            )
                            .clickable {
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
                        // The cover is cropped into a 64 dp rounded square, and the placeholder
                        // and error images are the same mipmap.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(item.imageUrl)
                                .scale(Scale.FILL)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(64.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(id = R.mipmap.w),
                            error = painterResource(id = R.mipmap.w),
                            contentScale = ContentScale.Crop
                        )
                        // The fixed 64 dp height matches the cover, and the weighted Spacer pushes
                        // the tag text to the bottom of that box. weight(1f) gives this column the
                        // width left beside the image.
                        Column(
                            Modifier
                                .weight(1f)
                                .height(64.dp)
                                .padding(start = 8.dp),
                            Arrangement.Top,
                            Alignment.Start
                        ) {
                            Text(
                                text = item.title ?: "",
                                color = AppColors.getColorSwatch40(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // A null from getTag shows as empty text, and long tags are cut to two
                            // lines with an ellipsis.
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
                    // Inner panel with two icon-and-text rows 16 dp apart. It uses only fixed
                    // resources and does not depend on item.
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
                // Like the get-more pill, the full-width continue button only calls onContinue and
                // leaves closing to the caller.
                Box(
                    Modifier
                        .background(
                            color = AppColors.getColorSwatch27(),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable {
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

/**
 * The dash pattern is dashOn drawn, then dashOff skipped, along the line; strokeWidth is the
 * line's thickness.
 */
fun DrawScope.drawHorizontalDashedLine(dashOn: Float, dashOff: Float, color: Color, strokeWidth: Float) {
    // y = 0 puts the centre of the stroke on the canvas's top edge. For example, a width of 300 px
    // with dashOn = dashOff = 10 gives 15 dashes; a width that isn't a multiple of 20 ends in a
    // partial dash or gap.
    val y = 0f
    val startPoint = Offset(0f, y)
    val endPoint = Offset(size.width, y)
    val pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashOn, dashOff), 0f)
    drawLine(
        color = color,
        start = startPoint,
        end = endPoint,
        strokeWidth = strokeWidth,
        cap = StrokeCap.Butt,
        pathEffect = pathEffect
    )
}

/**
 * Blocking loading overlay. While show is true, a Dialog holding only a white spinner is composed;
 * when it is false nothing is emitted, which closes the overlay. The default onDismiss does
 * nothing, so back presses and outside taps leave it open.
 */
@Composable
fun showDialog(
    show: Boolean,
    onDismiss: () -> Unit = {}
) {
    if (show) {
        Dialog(onDismissRequest = onDismiss) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}

/**
 * Draft choice dialog. The new-draft row always appears, while the divider and the overwrite row
 * appear only when showOverwrite is true. Neither row calls onDismiss itself, so closing the
 * dialog after a choice is left to the callbacks.
 */
@Composable
fun showDraftDialog(
    showOverwrite: Boolean,
    onNewDraft: () -> Unit,
    onOverwriteDraft: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth()
                .background(AppColors.getDialogBackgroundColor(), shape = RoundedCornerShape(9.dp))
                .border(1.dp, AppColors.getColorSwatch40(), RoundedCornerShape(9.dp))
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .clickable(onClick = onNewDraft),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.new_draft),
                    color = Color.White,
                    fontSize = 14.sp
                )
                // weight(1f) pushes the arrow to the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.ic_arrow_right),
                    contentDescription = null
                )
            }

            if (showOverwrite) {
                // A 1 dp Spacer with a background serves as the divider between the two rows.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(color = AppColors.getColorSwatch40())
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                        .clickable(onClick = onOverwriteDraft),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.overwrite_draft),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Image(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = null
                    )
                }
            }
        }
    }
}

/**
 * Popup listing history items, with two variants chosen by onItemSelected. When it is null, the
 * popup shows the extend-trace title with no badges and no button. Otherwise it shows the
 * get-whole-song title, a badge on each item, a confirm button and a tip. BasicAlertDialog needs
 * the experimental Material3 opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showHistoryPopup(
    list: List<MusicHistoryBean>,
    onItemSelected: ((MusicHistoryBean) -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Returns before any effect or dialog, so an empty list logs nothing and shows nothing. It
    // also means list.last() below always has an element.
    if (list.isEmpty()) return
    // Reports which variant of the popup was shown
    LaunchedEffect(Unit) {
        // Keyed on Unit, so if onItemSelected switches between null and non-null while the popup
        // is shown, the logged variant is not logged again.
        AnalyticsLogger.logPopupView(if(onItemSelected == null) "extend_trace_popup" else "get_whole_song_popup")
    }
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(
                    AppColors.colorSwatch7,
                    RoundedCornerShape(24.dp)
                )
                .border(
                    3.dp,
                    AppColors.colorSwatch27,
                    RoundedCornerShape(24.dp)
                )
                .padding(start = 24.dp, top = 27.dp, end = 24.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(if(onItemSelected == null) R.string.extend_trace_title else R.string.get_whole_song),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        onDismiss.invoke()
                    }
                )
            }
            // Each row adds its own 24 dp top padding, and the badge appears only in the
            // selectable variant.
            list.forEach { item ->
                MusicHistoryItem(item, onItemSelected != null)
            }
            // onItemSelected is a parameter, so this null check smart-casts it and allows the
            // plain invoke inside the click lambda.
            if (onItemSelected != null) {
                // The button hands back the last item of the list
                Box(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .background(
                            AppColors.colorSwatch27,
                            RoundedCornerShape(12.dp)
                        )
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable {
                            // The button does not call onDismiss, so the popup stays until the
                            // caller removes it.
                            onItemSelected.invoke(list.last())
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = stringResource(R.string.get_whole_song),
                        modifier = Modifier.align(Alignment.Center),
                        color = AppColors.colorSwatch7,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = stringResource(R.string.get_whole_song_tip),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp),
                    color = Color.White, fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * One history row: a 70 dp cover beside a text column of the same height, holding a one-line
 * title, an optional type badge and up to two lines of tags.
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
        // The placeholder and error images use the same drawable.
        val placeholderId = R.drawable.w
        val errorId = R.drawable.w
        val placeholderPainter = painterResource(placeholderId)
        val errorPainter = painterResource(errorId)
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(item.imageUrl)
                .scale(Scale.FILL)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .size(70.dp)
                .clip(RoundedCornerShape(8.dp)),
            placeholder = placeholderPainter,
            error = errorPainter,
            contentScale = ContentScale.Crop
        )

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
                val titleText = item.title ?: ""
                // weight(1f) lets the badge keep its natural width at the end of the row while the
                // title shrinks and ends in an ellipsis.
                Text(
                    text = titleText,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // MusicTypeBadge is called on the item as its receiver and appears only when the
                // caller passes showBadge = true.
                if (showBadge) {
                    item.MusicTypeBadge()
                }
            }

            // A null tag shows as empty text, and long tags stop at two lines.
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

/**
 * Bottom action sheet built from label/action pairs. onDismiss is called by a tap on the
 * full-window backdrop, a downward drag on the handle bar, or the dialog's own dismiss request.
 */
@Composable
fun ActionDialog(
    list: List<Pair<String, () -> Unit>>,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    detectTapGestures { onDismiss() }
                }
        ) {
            Column(
                modifier = Modifier
                    .background(
                        color = AppColors.colorSwatch7,
                        shape = RoundedCornerShape(
                            topStart = 14.dp,
                            topEnd = 14.dp
                        )
                    )
                    .padding(
                        start = 14.dp,
                        end = 14.dp,
                        top = 16.dp,
                        bottom = 16.dp
                    )
                    .align(Alignment.BottomCenter)
                    .wrapContentHeight()
                    // Swallows taps so they don't reach the dismissing backdrop
                    .pointerInput(Unit) {
                        detectTapGestures { }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .background(
                            AppColors.colorSwatch40,
                            RoundedCornerShape(3.dp)
                        )
                        .size(width = 40.dp, height = 3.dp)
                        .align(Alignment.CenterHorizontally)
                        .pointerInput(Unit) {
                            // A positive dragAmount means the pointer moved down. onDismiss runs
                            // on every such move event, so one drag can call it more than once.
                            // Every change is consumed, upward moves included.
                            detectVerticalDragGestures { change, dragAmount ->
                                if (dragAmount > 0) {
                                    onDismiss()
                                }
                                change.consume()
                            }
                        }
                )

                // One 48 dp row for each pair, in list order; an empty list leaves only the handle
                // bar.
                list.forEach { (label, action) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable {
                                // Dismissal is requested before the action runs, so each action
                                // runs with the sheet already told to close.
                                onDismiss()
                                action()
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = label,
                            color = AppColors.colorSwatch13,
                            fontSize = 14.sp
                        )
                        Spacer(Modifier.weight(1f))
                        Image(
                            painter = painterResource(R.drawable.icon_arrow),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(color = AppColors.colorSwatch13)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Dropdown of string items that reports the tapped index through onItemClick. With an empty list
 * it returns before the menu is composed, so isVisible has no effect.
 */
@Composable
fun ItemDropdownMenu(
    list: List<String>,
    isVisible: Boolean,
    onItemClick: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    if (list.isEmpty()) return
    // Copies the current colour scheme with only surface replaced by the same swatch used for the
    // menu background, and applies that to everything inside.
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            surface = AppColors.colorSwatch49
        )
    ) {
        // The offset places the menu 36 dp right of and 4 dp below the position the menu would
        // otherwise take.
        DropdownMenu(
            expanded = isVisible,
            onDismissRequest = onDismiss,
            modifier = Modifier
                .background(
                    color = AppColors.colorSwatch49,
                    shape = RoundedCornerShape(9.dp)
                ),
            offset = DpOffset(
                x = 36.dp,
                y = 4.dp
            ),
        ) {
            // DropdownMenuContent returns a function that takes the menu's ColumnScope, and it is
            // applied here with this.
            DropdownMenuContent(list, onItemClick)(this)
        }
    }
}
