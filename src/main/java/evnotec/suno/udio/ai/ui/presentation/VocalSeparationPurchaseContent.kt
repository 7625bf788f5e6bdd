/*
 * Shows a paid-plan screen: it asks MemberViewModel to load goods once, then redraws from the view
 * model's uiState, with one selectable row per good, a pay button, and links to the legal pages.
 * Selection lives in the view model, so a tap on a row only calls selectGood(index), and the rows
 * recolor when the new state arrives. The pay button reads that same state and passes the first
 * selected good to onStartPay. Loading and error dialogs are driven by the same uiState and drawn
 * after the Scaffold.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel

/**
 * The back, restore and pay actions are handed to the caller through callbacks, so this screen
 * neither navigates nor starts billing itself.
 */
@Composable
fun VocalSeparationPurchaseContent(
    memberViewModel: MemberViewModel,
    onBack: () -> Unit,
    onRestore: () -> Unit,
    onStartPay: (GoodBean) -> Unit,
) {
    // The context is captured during composition and used later inside click lambdas to open the
    // legal pages.
    val context = LocalContext.current
    // rememberScrollState keeps the scroll position across recompositions, so a selection change
    // does not jump the list back to the top.
    val scrollState = rememberScrollState()

    // The Unit key makes the load run when the screen enters composition and not on later
    // recompositions; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(key1 = Unit) { memberViewModel.loadGoods(shopType = 201) }

    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the whole screen, including the dialogs at the end.
    val uiState by memberViewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(containerColor = Color.Black,
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
            ) {
                IconButton(onClick = { onBack.invoke() },
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                        .size(32.dp),
                    content = { CommonIcon(resId = R.mipmap.ic_back) })

                // The padding comes before the background, so the 14dp end and 12dp top spacing
                // stays outside the rounded chip instead of being painted.
                TextButton(onClick = { onRestore.invoke() },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 14.dp, top = 12.dp)
                        .height(30.dp)
                        .background(AppColors.chipBackground, RoundedCornerShape(12.dp))
                        .height(IntrinsicSize.Min),
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    content = { CommonLabel(text = stringResource(id = R.string.restore)) })
            }
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                // Box stacks its children, so the tip text is drawn over the lower-left corner of
                // the full-width banner image.
                Box {
                    Image(
                        painter = painterResource(id = R.mipmap.member_banner),
                        contentDescription = null,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        text = stringResource(id = R.string.member_banner_tip),
                        fontSize = 12.sp,
                        color = AppColors.captionText,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(12.dp)
                    )
                }

                Text(
                    text = stringResource(id = R.string.member_plans_title),
                    fontSize = 14.sp,
                    color = AppColors.accent,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 24.dp)
                )

                // Each row's colors and icon come only from good.selected, and the row passes its
                // index back to the view model. An empty goodList shows only the title and the pay
                // button. The clip comes before the background so the fill gets rounded corners.
                // The clickable comes after the horizontal padding, so the outer 16dp strip on
                // each side of a row does not respond to taps.
                uiState.goodList.forEachIndexed { index, good ->
                    Row(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .height(59.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (good.selected) AppColors.accent else AppColors.cardBackground)
                            .padding(horizontal = 16.dp)
                            .clickable { memberViewModel.selectGood(index) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The text color flips with the background so the label stays readable on
                        // the accent fill.
                        Text(
                            text = good.desc,
                            color = if (good.selected) AppColors.onAccent else Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The weighted spacer takes all leftover width, pushing the price and the
                        // check icon to the row's end whatever the length of the description.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            text = good.priceDes,
                            color = if (good.selected) AppColors.onAccent else Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 8.dp, end = 16.dp),
                        )
                        // The icon swaps between the selected and unselected drawables on the same
                        // flag that sets the row color.
                        Image(
                            painter = painterResource(id = if (good.selected) R.drawable.ic_selected else R.drawable.ic_unselected),
                            contentDescription = null
                        )
                    }
                }

                // The lambda reads uiState when it is clicked, so it sees the latest selection.
                // With no selected good it returns without calling onStartPay, and the button
                // stays visible either way. If several goods are flagged, only the first in list
                // order is sent.
                TextButton(
                    onClick = {
                        val selected = uiState.goodList.firstOrNull { it.selected } ?: return@TextButton
                        onStartPay.invoke(selected)
                    },
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .height(52.dp)
                        .fillMaxWidth()
                        .background(AppColors.accent, RoundedCornerShape(12.dp)),
                    content = { CommonBoldLabel(text = stringResource(id = R.string.pay_now)) },
                )

                // wrapContentWidth sizes the row to its links, and aligning it to
                // CenterHorizontally centers that width inside the Column.
                Row(
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .wrapContentWidth()
                        .align(Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(id = R.string.terms_of_use),
                        fontSize = 12.sp,
                        color = AppColors.secondaryText,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(vertical = 6.dp)
                            .clickable {
                                // Only the text and its 6dp vertical padding react to taps, not
                                // the whole row.
                                openUri(context, "https://www.songapp.example/terms_of_use.html")
                            },
                    )
                    // This plain separator is not clickable and only spaces the two links 24dp
                    // apart on each side.
                    Text(
                        text = "|",
                        fontSize = 12.sp,
                        color = AppColors.secondaryText,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                    Text(
                        text = stringResource(id = R.string.privacy_policy),
                        fontSize = 12.sp,
                        color = AppColors.secondaryText,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(vertical = 6.dp)
                            .clickable {
                                openUri(context, "https://www.songapp.example/privacy_policy.html")
                            },
                    )
                }
            }
        })

    // Both dialogs come after the Scaffold so they draw over the screen; the loading dialog is
    // driven only by isLoading.
    showDialog(uiState.isLoading)
    // The error dialog stays up while failedMsg is non-null. Confirming clears it through
    // showError(null), which is the only dismissal shown here.
    uiState.failedMsg?.let {
        // The dialog offers a single confirm action, so the message stays on screen until the user
        // confirms.
        ActionDialog(
            message = it,
            primaryLabel = stringResource(id = R.string.confirm),
            onPrimaryClick = { memberViewModel.showError(null) },
        )
    }
}

/**
 * Draws an image resource at its natural size with no content description, so screen readers skip
 * it.
 */
@Composable
private fun CommonIcon(resId: Int) {
    Image(painter = painterResource(id = resId), contentDescription = null)
}

/**
 * Draws the small white label used inside the restore chip.
 */
@Composable
private fun CommonLabel(text: String) {
    Text(text = text, color = Color.White, fontSize = 12.sp)
}

/**
 * Draws the bold label in onAccent so it reads on the accent background of the pay button.
 */
@Composable
private fun CommonBoldLabel(text: String) {
    Text(text = text, color = AppColors.onAccent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
