/*
 * Renders a one-product membership purchase page in Compose and connects it to MemberViewModel and
 * caller callbacks. When the screen first enters composition, it asks the view model to load goods
 * for the given type. It then collects uiState in a lifecycle-aware way and takes the first entry
 * of goodList as the only product. That product supplies both the price text and the item handed
 * to onStartPay through startPayment. Back, restore and pay clicks go straight to the callbacks,
 * while the terms and privacy links open external pages through the context's openUri extension.
 * After the Scaffold, two dialogs are driven by state: showDialog follows showRestoreDialog, and
 * an ActionDialog appears whenever failedMsg is set.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.BenefitCardBackground
import evnotec.suno.udio.ai.ui.theme.ColorSwatch31
import evnotec.suno.udio.ai.ui.theme.ColorSwatch40
import evnotec.suno.udio.ai.ui.theme.ColorSwatch44
import evnotec.suno.udio.ai.ui.theme.ColorSwatch56
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel

/**
 * 会员页面：提供订阅套餐的选择与购买入口。
 *
 * @param memberViewModel 会员相关状态与交互的视图模型
 * @param type 加载商品时传入的类型参数
 * @param onBack 返回上一页回调
 * @param onRestore 恢复购买回调
 * @param onStartPay 发起支付的回调，入参为所选的商品信息
 */
@Composable
fun LifetimePurchaseScreen(
    memberViewModel: MemberViewModel,
    type: Int,
    onBack: () -> Unit,
    onRestore: () -> Unit,
    onStartPay: (GoodBean) -> Unit
) {
    // 当前上下文（用于打开协议链接）。
    val context = LocalContext.current
    // 外层滚动状态（纵向滚动）。
    val scrollState = rememberScrollState()

    // 进入页面时加载会员商品列表。
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time the screen enters composition. A
        // new type value passed while the screen stays composed does not start another load. Until
        // goods arrive, goodList stays empty and selectedGoods stays null, so the price text is
        // blank and the pay button does nothing.
        memberViewModel.loadGoods(shopType = type)
    }

    // 收集 UiState（生命周期感知）。
    val uiState = memberViewModel.uiState.collectAsStateWithLifecycle()
    // 价格与支付所用的商品：列表第一个（若不存在则为 null）。
    val selectedGoods = uiState.value.goodList.getOrNull(0)

    // 主体结构：Scaffold 背景为纯黑。
    Scaffold(
        containerColor = Color.Black
    ) { paddingValues ->
        // 主内容区域：顶部返回与主图、标题、价格卡片、支付按钮、说明文本与底部链接。
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .background(ColorSwatch31)
                .padding(horizontal = 14.dp)

        ) {
            // 顶部返回图标。
            Image(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = null,
                modifier = Modifier
                    .padding(vertical = 12.dp).clickable { onBack.invoke() }
            )

            // 主视觉图。
            Image(
                painter = painterResource(id = R.drawable.member_banner),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
            )

            // 标题。
            Text(
                text = stringResource(id = R.string.member_title),
                color = ColorSwatch40,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 24.dp, bottom = 40.dp)
            )

            // 价格卡片容器：圆角背景+边框。
            Column(
                modifier = Modifier
                    .background(
                        color = ColorSwatch31,
                        shape = RoundedCornerShape(14.dp) // 圆角背景
                    )
                    .border(
                        width = 2.dp,
                        color = ColorSwatch56,
                        shape = RoundedCornerShape(14.dp), // 圆角边框
                    )
            ) {
                // 价格行：左侧图标，中间价格，右侧图标。
                Row(
                    modifier = Modifier.padding(start = 8.dp, top = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decorative icons on this page use a null contentDescription, so
                    // accessibility services skip them and read only the price text between them.
                    Image(
                        painter = painterResource(id = R.drawable.price_start_icon),
                        contentDescription = null
                    )

                    // Fixed gaps of 8dp and 16dp keep the price text away from the two icons. The
                    // row does not fill the card width, so a longer priceDes makes the row wider
                    // instead of wrapping.
                    Spacer(modifier = Modifier.width(8.dp))

                    // 价格文案：来自商品的价格描述。
                    Text(
                        text = selectedGoods?.priceDes ?: "",
                        color = ColorSwatch56,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // The right-hand gap is wider than the left one (16dp against 8dp), so the
                    // price sits slightly off-centre between the icons.
                    Spacer(modifier = Modifier.width(16.dp))

                    // The closing icon follows the price directly, so its position moves with the
                    // length of the price text.
                    Image(
                        painter = painterResource(id = R.drawable.price_end_icon),
                        contentDescription = null
                    )
                }
                // 权益列表：两条说明。
                Column(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 14.dp, end = 4.dp, bottom = 4.dp)
                        .background(
                            BenefitCardBackground,
                            RoundedCornerShape(12.dp)
                        )
                        .padding(14.dp)
                ) {
                    // First benefit row. fillMaxWidth stretches it across the inner card, which
                    // has 14dp of padding inside a 4dp outer margin.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        // The same ic_benefit drawable marks both benefit lines.
                        Image(
                            painter = painterResource(id = R.drawable.ic_benefit),
                            contentDescription = null
                        )
                        // The 8dp gap matches the price row's icon spacing, so icon and text line
                        // up the same way across the card.
                        Spacer(modifier = Modifier.width(8.dp))
                        // The benefit text comes from a fixed string resource, not from GoodBean,
                        // so it does not change with the loaded product.
                        Text(
                            stringResource(id = R.string.member_benefit_first),
                            color = ColorSwatch40,
                            fontSize = 12.sp
                        )
                    }
                    // The second benefit row matches the first except for its string and a 14dp
                    // top padding, which separates the two lines.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .fillMaxWidth()
                    ) {
                        // Same marker icon as the first row, so both benefits look alike.
                        Image(
                            painter = painterResource(id = R.drawable.ic_benefit),
                            contentDescription = null
                        )
                        // This gap is the same 8dp as in the first row, which keeps both texts
                        // aligned vertically.
                        Spacer(modifier = Modifier.width(8.dp))
                        // This is also a fixed resource string, independent of the goods list.
                        Text(
                            stringResource(id = R.string.member_benefit_second),
                            color = ColorSwatch40,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // 占位分割，把后续内容推到底部。
            Spacer(modifier = Modifier.weight(1f))

            // 底部支付按钮：点击发起支付（需已选择商品）。
            TextButton(
                onClick = { startPayment(selectedGoods = selectedGoods, onStartPay = onStartPay) },
                modifier = Modifier
                    .padding(top = 24.dp)
                    .height(52.dp)
                    .fillMaxWidth()
                    .background(
                        ColorSwatch56,
                        RoundedCornerShape(12.dp)
                    )
            ) {
                // The label is always shown, even while selectedGoods is null. In that case a tap
                // falls through to startPayment, which ignores it.
                Text(text = stringResource(id = R.string.pay_now), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            // 说明文字。
            Text(
                text = stringResource(id = R.string.member_subscription_note),
                color = ColorSwatch44,
                fontSize = 8.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 16.dp, bottom = 10.dp)
            )

            // 底部链接行：恢复购买 | 使用条款 | 隐私政策。
            Row(
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .wrapContentWidth()
                    .align(Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 恢复购买：调用 onRestore 回调。
                Text(
                    stringResource(id = R.string.restore),
                    color = ColorSwatch44,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .clickable {
                            // The screen does no restore work itself. The restore dialog below is
                            // driven only by uiState.showRestoreDialog, not directly by this
                            // click.
                            onRestore.invoke()
                        }
                )

                // This is a non-clickable separator. Its 24dp horizontal padding on both sides
                // spaces the three link texts, and the row keeps its wrapped width centred.
                Text(
                    text = "|",
                    color = ColorSwatch44,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
                // 使用条款：打开条款链接。
                Text(
                    stringResource(id = R.string.terms_of_use),
                    color = ColorSwatch44,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .clickable {
                            // The context captured from LocalContext during composition is used
                            // only inside the click handler, so the page is opened when the user
                            // taps, not while the screen is drawn.
                            context.openUri("https://www.songmaker.example/terms_of_use.html")
                        }
                )

                // The second separator is identical to the first, which keeps the spacing between
                // the three links even.
                Text(
                    text = "|",
                    color = ColorSwatch44,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
                // 隐私政策：打开隐私政策链接。
                Text(
                    stringResource(id = R.string.privacy_policy),
                    color = ColorSwatch44,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .clickable {
                            // This works the same way as the terms link, but opens the privacy
                            // policy page through the same openUri extension.
                            context.openUri("https://www.songmaker.example/privacy_policy.html")
                        }
                )
            }
        }
    }
    // 根据状态展示弹窗。
    showDialog(
        uiState.value.showRestoreDialog
    )
    // While failedMsg is non-null, every recomposition emits the ActionDialog again, so the
    // message stays on screen until the state changes.
    uiState.value.failedMsg?.let {
        // The confirm button passes null to showError. The dialog goes away only when
        // uiState.failedMsg becomes null in a later emission.
        ActionDialog(message = it, primaryLabel = stringResource(id = R.string.confirm), onPrimaryClick = { memberViewModel.showError(null) })
    }
}

/**
 * 发起支付。
 * - 当 selectedGoods 不为空时才发起支付回调。
 */
private fun startPayment(selectedGoods: GoodBean?, onStartPay: (GoodBean) -> Unit) {
    // A null selectedGoods makes the tap a silent no-op with no message. This happens before
    // loadGoods fills goodList, or when it returns an empty list. Otherwise the caller receives
    // the exact first GoodBean shown in the price card.
    selectedGoods?.let { item ->
        onStartPay.invoke(item)
    }
}
