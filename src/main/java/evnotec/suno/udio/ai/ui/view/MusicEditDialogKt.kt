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

@Composable
fun showBuyPointDialog(context: Context, onDismiss: () -> Unit) {
    // Confirm closes this dialog before opening the purchase screen, and cancel only closes it. No
    // new-task flag is set, so context is expected to be an Activity.
    ActionDialog(
        stringResource(R.string.out_of_points),
        stringResource(R.string.mix_out_of_points_txt),
        stringResource(R.string.generate_music_confirm_buy),
        stringResource(R.string.cancel),
        onConfirm = {
            onDismiss()
            context.startActivity(Intent(context, BuyPointActivity::class.java))
        },
        onCancel = onDismiss,
    )
}

/**
 * contentType defaults to 1 and is passed unchanged to every share action.
 */
@Composable
fun showShareDialog(
    shareViewModel: ShareViewModel,
    musicItem: MusicItem,
    contentType: Int = 1,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so the popup view is logged once each time the dialog enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView(analyName = "music_share_popup")
    }
    // Collected with lifecycle awareness, so updates stop while the host is below STARTED.
    val shareViewState by shareViewModel.uiState.collectAsStateWithLifecycle()
    Dialog(
        onDismissRequest = onDismiss,
    ) {

        val context = LocalContext.current
        // Starts at zero, so the background image has no size on the first frame. Once the Column
        // is measured, the size is stored and the image is redrawn to match the Box content
        // exactly.
        var columnSize by remember { mutableStateOf(IntSize.Zero) }
        val scope = rememberCoroutineScope()

        // A local function so every option shares contentType from the outer call. The items
        // argument is null for the copy-link option; otherwise it holds one or more package names,
        // for example two for Facebook.
        fun shareItem(scope: CoroutineScope, items: Array<String>? , shareViewModel: ShareViewModel, musicItem: MusicItem, context: Context) {
            // The scope comes from rememberCoroutineScope, so it is cancelled when the dialog
            // leaves composition. Dismissing the dialog while a share is running cancels that
            // share.
            scope.launch(Dispatchers.Main) {
                ShareItemCoroutine(
                    shareViewModel,
                    musicItem,
                    contentType,
                    items,
                    context = context
                )
            }
        }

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

                // A square cover that spans the dialog width minus 24dp padding on each side. The
                // border is applied before the clip so both use the same 14dp corners.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(musicItem.imageUrl)
                        .placeholder(R.mipmap.cover_placeholder)
                        .g0(coil.size.i.d)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 24.dp)
                        .border(width = 3.dp, color = AppColors.colorSwatch40, shape = RoundedCornerShape(14.dp))
                        .clip(RoundedCornerShape(14.dp))
                        .fillMaxWidth()
                        .aspectRatio(1f),
                )

                // A null title renders as an empty line rather than failing.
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
                    // A null avatar URL or a failed load both show the avatar placeholder. The
                    // cover above sets only a placeholder.
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(UserHelper.loadUserInfo()?.headImageUrl)
                            .placeholder(R.mipmap.avatar_placeholder).error(R.mipmap.avatar_placeholder)
                            .g0(coil.size.i.d).build(),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    // Falls back to an empty name when no user info is loaded.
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

                // The order of this list is the left-to-right order of the icons. Each entry logs
                // its button click before starting the share.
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
                    // The row scrolls horizontally, so any number of options fits without
                    // wrapping.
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

            // Drawn last inside the Box so the loading overlay sits above the content and the
            // close button. It is driven by shareViewState, collected outside the Dialog.
            showDialog(shareViewState.showLoading)
        }
    }
}
