/*
 * Shows a purchase screen for one product loaded from MemberViewModel with shop type 401. The view
 * model's uiState drives all of it: the loading flag drives a dialog, a failure message opens an
 * ActionDialog, and the first entry of goodList supplies the price text and the item handed to
 * onStartPay. The Close, Restore and Continue actions only call the callbacks the caller passes
 * in, so payment and restore happen outside this screen. The layout puts a background image under
 * a transparent Scaffold, so the image shows through both the top bar and the content.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel

@Composable
fun CoverPurchaseScreen(
    memberViewModel: MemberViewModel,
    onClose: () -> Unit,
    onRestore: () -> Unit,
    onStartPay: (GoodBean) -> Unit
) {
    // Each new uiState emitted by the view model triggers a recomposition, and collection follows
    // the lifecycle of the host.
    val uiState by memberViewModel.uiState.collectAsStateWithLifecycle()
    // This is null while goodList is empty, for example before loadGoods has delivered items. In
    // that case the price text gets an empty argument and Continue does nothing.
    val goodData = uiState.goodList.getOrNull(0)

    // With the Unit key the load runs once each time the screen enters composition, not on every
    // recomposition. Leaving the screen and coming back loads the goods again.
    LaunchedEffect(Unit) {
        memberViewModel.loadGoods(shopType = 401)
    }
    // The current isLoading value is passed on every recomposition, so the dialog follows the view
    // model's flag.
    showDialog(uiState.isLoading)
    // The dialog stays up as long as failedMsg is non-null. Confirm calls showError(null), and the
    // dialog disappears once the view model publishes that cleared state.
    uiState.failedMsg?.let {
        ActionDialog(message = it, primaryLabel = stringResource(id = R.string.confirm), onPrimaryClick = { memberViewModel.showError(null) })
    }

    // Box draws its children in order, so the image is painted first and sits behind the Scaffold.
    Box(modifier = Modifier.background(AppColors.getBackgroundColor())) {
        Image(
            painter = painterResource(id = R.drawable.member_bg),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
        )
        // The container colour is transparent so the Box background and image stay visible behind
        // the bar and the column.
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                ) {
                    IconButton(
                        onClick = onClose,
                        modifier = Modifier
                            .padding(start = 10.dp, top = 12.dp)
                            .size(32.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = null,
                                tint = Color.White,
                            )
                        }
                    )
                    // The modifiers run in order. Padding comes before background, so the pill is
                    // inset from the top and right edges. The 30.dp height is applied first and
                    // fixes the size, so the later IntrinsicSize.Min can only work within those
                    // 30.dp.
                    TextButton(
                        onClick = onRestore,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(
                                start = 0.dp,
                                top = 12.dp,
                                end = 14.dp,
                                bottom = 0.dp,
                            )
                            .height(30.dp)
                            .background(
                                AppColors.getColorSwatch17(),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .height(IntrinsicSize.Min)
                            ,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        content = {
                            Text(
                                text = "Restore",
                                color = Color.White,
                                fontSize = 12.sp,
                            )
                        }
                    )
                }
            },
            containerColor = Color.Transparent,
        ) {
            // padding(it) applies the Scaffold's inner padding, which keeps the column below the
            // top bar.
            Column(
                modifier = Modifier
                    .padding(it)
                    .padding(
                        start = 20.dp,
                        end = 20.dp,
                        top = 0.dp,
                        bottom = 0.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The weighted spacer takes up all spare height in the column, pushing the title,
                // texts and button down to the bottom.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = stringResource(id = R.string.member_title),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
                // priceDes is inserted as the format argument of member_price_desc, and an empty
                // string is used until a product has loaded.
                Text(
                    text = stringResource(id = R.string.member_price_desc, goodData?.priceDes ?: ""),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 14.dp)
                )
                Text(
                    text = stringResource(id = R.string.member_subscription_tips),
                    color = AppColors.getColorSwatch25(),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 14.dp)
                )
                // Taps are ignored while goodData is null. Because padding comes before
                // background, the coloured area starts 80.dp below the tips text and ends 24.dp
                // above the bottom.
                TextButton(
                    onClick = { goodData?.let { onStartPay(it) } },
                    modifier = Modifier
                        .padding(top = 80.dp, bottom = 24.dp)
                        .background(AppColors.getPayButtonColor(), shape = RoundedCornerShape(12.dp))
                        .fillMaxWidth()
                        .height(48.dp),
                    content = {
                        Text(
                            text = "Continue",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                )
            }
        }
    }
}

/**
 * Builds the screen with a newly constructed MemberViewModel and empty callbacks, so none of the
 * buttons has any effect here.
 */
@Composable
fun memberScreenPreview() {
    CoverPurchaseScreen(MemberViewModel(), {}, {}, {})
}
