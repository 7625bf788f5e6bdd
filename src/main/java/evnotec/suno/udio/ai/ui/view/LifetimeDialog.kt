/*
 * Shows a lifetime-membership offer in a dialog and leaves purchase handling to the caller's
 * callbacks. When it first appears, it logs the popup, asks MemberViewModel to load goods for
 * memberId and bumps the impression count. It then reads the first loaded good from the view
 * model's collected state. Every way out goes through onDismiss, and only the join paths also call
 * onContinue. Each tap handler returns early while no good has loaded, except "no thanks".
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.ImpressionTracker

@Composable
fun LifetimeDialog(memberViewModel: MemberViewModel, memberId: Int, onDismiss: () -> Unit, onContinue: () -> Unit) {
    val uiState by memberViewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs once each time the dialog enters composition, not on
    // recompositions. A later change of memberId while it is shown does not reload goods.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("lifetime_Pro_popup")
        memberViewModel.loadGoods(shopType = memberId)
         ImpressionTracker.incrementShowCount()
    }
    // This is null until goodList has at least one entry, for example before loadGoods delivers.
    // While it is null, the join taps return without doing anything and the price shows no amount.
    val lifeTime = uiState.goodList.getOrNull(0)

    // A back press or outside tap dismisses through onDismissRequest, which logs no button click.
    Dialog(onDismissRequest = onDismiss) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            val cornerSmall = 12.dp
            Column(
                modifier = Modifier
                    .background(AppColors.colorSwatch15, RoundedCornerShape(cornerSmall))
                    .border(3.dp, AppColors.colorSwatch27, RoundedCornerShape(cornerSmall))
                    .clickable { confirmJoin(lifeTime, onDismiss, onContinue) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Aligned to Start and given a topStart corner equal to the card's, so the badge
                // fits into the card's rounded top-left corner.
                Row(
                    modifier = Modifier
                        .align(Alignment.Start)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(AppColors.colorSwatch68, AppColors.colorSwatch27)
                            ),
                            shape = RoundedCornerShape(topStart = cornerSmall, bottomEnd = 15.dp)
                        )
                        .padding(start = 8.dp, top = 2.dp, end = 12.dp, bottom = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painter = painterResource(id = R.mipmap.ic_lifetime_badge), contentDescription = null)
                    Text(text = stringResource(id = R.string.lifetime_badge), color = AppColors.colorSwatch29, fontWeight = FontWeight.Bold, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp))
                }
                Image(painter = painterResource(id = R.mipmap.img_lifetime), contentDescription = null, modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 40.dp, top = 10.dp, end = 40.dp))
                Row(modifier = Modifier.padding(start = 32.dp, top = 24.dp, end = 32.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(text = stringResource(id = R.string.lifetime_title), color = AppColors.colorSwatch40, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Text(text = stringResource(id = R.string.lifetime_title_highlight), color = AppColors.colorSwatch27, fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(start = 4.dp))
                }
                Text(text = stringResource(id = R.string.lifetime_subtitle), color = AppColors.colorSwatch40, fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp))
                Text(text = stringResource(id = R.string.lifetime_description), color = AppColors.colorSwatch40, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(start = 32.dp, top = 16.dp, end = 32.dp))
                Text(text = stringResource(id = R.string.lifetime_note), color = AppColors.colorSwatch27, fontSize = 12.sp, modifier = Modifier.padding(start = 32.dp, top = 12.dp, end = 32.dp))
                // The button consumes its own taps, so the card-wide clickable does not also fire
                // for them.
                TextButton(onClick = { onJoinClicked(lifeTime, onDismiss, onContinue) }, modifier = Modifier
                    .padding(start = 32.dp, top = 24.dp, end = 32.dp)
                    .height(52.dp)
                    .fillMaxWidth()
                    .background(AppColors.colorSwatch27, RoundedCornerShape(size = 12.dp))) {
                    // renderLabel is a RowScope extension declared inside PriceLabel. with()
                    // supplies the PriceLabel instance, and the button's content lambda supplies
                    // the RowScope. A new PriceLabel is built on each recomposition.
                    with(PriceLabel(lifeTime)) { renderLabel() }

                }
                // "No thanks" is the only exit that is logged and never calls onContinue.
                Box(modifier = Modifier
                    .padding(top = 8.dp, bottom = 16.dp)
                    .clickable { onNoClicked(onDismiss) }, contentAlignment = Alignment.TopStart) {
                    Text(text = stringResource(id = R.string.lifetime_no_thanks), color = AppColors.colorSwatch56, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
                }
            }
        }
    }
}

/**
 * Dismisses before continuing, so the dialog is closed when onContinue runs. Returns silently when
 * no good is loaded.
 */
private fun confirmJoin(goodBean: GoodBean?, onDismiss: () -> Unit, onContinue: () -> Unit) {
    goodBean ?: return
    onDismiss()
    onContinue()
}

/**
 * Same order as confirmJoin, with the join click logged first. Nothing is logged when the good is
 * null.
 */
private fun onJoinClicked(goodBean: GoodBean?, onDismiss: () -> Unit, onContinue: () -> Unit) {
    goodBean ?: return
    AnalyticsLogger.logButtonClick("lifetime_join_button")
    onDismiss()
    onContinue()
}

/**
 * Logs the click and only dismisses. It does not depend on a loaded good.
 */
private fun onNoClicked(onDismiss: () -> Unit) {
    AnalyticsLogger.logButtonClick("lifetime_no_button")
    onDismiss()
}
