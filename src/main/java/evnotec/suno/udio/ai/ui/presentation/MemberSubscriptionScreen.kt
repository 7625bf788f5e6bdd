/*
 * Renders the membership purchase screen. MemberScreen collects MemberViewModel's uiState and
 * draws a toolbar with back and Restore buttons. It hands that state to MemberContent, which draws
 * every GoodBean as a GoodItemCard, then the Subscribe button, a payment note and the terms and
 * privacy links. Selection flows one way: a card tap sends its list index to model.selectGood, and
 * the re-emitted list carries the new selected flags that the cards and Subscribe read. Loading
 * and failure come from isLoading and failedMsg, and closing the failure dialog calls
 * showError(null). Smaller composables draw the badge, privilege rows and a countdown.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.actionButtonColor
import evnotec.suno.udio.ai.ui.theme.swatch11
import evnotec.suno.udio.ai.ui.theme.swatch13
import evnotec.suno.udio.ai.ui.theme.swatch27
import evnotec.suno.udio.ai.ui.theme.swatch29
import evnotec.suno.udio.ai.ui.theme.swatch39
import evnotec.suno.udio.ai.ui.theme.swatch40
import evnotec.suno.udio.ai.ui.theme.swatch42
import evnotec.suno.udio.ai.ui.theme.swatch44
import evnotec.suno.udio.ai.ui.theme.swatch49
import evnotec.suno.udio.ai.ui.theme.swatch51
import evnotec.suno.udio.ai.ui.theme.swatch54
import evnotec.suno.udio.ai.ui.theme.swatch68
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberUiState
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel

/**
 * Draws one good as a rounded card: a header row with an optional badge and the name, and a bottom
 * strip with the description and price, all coloured by selected and isForever. The card only
 * reports the tap through onItemClick and never changes selection itself, so a card looks selected
 * only after the caller updates the GoodBean.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GoodItemCard(
    good: GoodBean,
    onItemClick: () -> Unit
) {
    // Selected forever goods use their own gradient, other selected goods share the Subscribe
    // button's gradient, and unselected goods use a flat fill.
    val brush = if (good.selected) {
        if (good.isForever) {
            Brush.horizontalGradient(listOf(swatch51, swatch54))
        } else {
            Brush.horizontalGradient(listOf(swatch68, swatch27))
        }
    } else {
        SolidColor(swatch42)
    }
    // Forever cards get no visible border when selected, because their gradient already marks the
    // selection.
    val borderColor = if (good.selected && !good.isForever) swatch27 else Color.Transparent

    Box(modifier = Modifier.fillMaxWidth().padding(top = 20.dp)) {
        // Modifier order matters here. The forever top padding is applied outside the background,
        // so that 10dp stays unpainted and the badge can show through it. The background and the
        // border then share the same 12dp shape, so the outline follows the fill.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(top = if (good.isForever) 10.dp else 0.dp)
                .fillMaxWidth()
                .background(brush, RoundedCornerShape(12.dp))
                .border(1.dp, borderColor, RoundedCornerShape(12.dp))
                .combinedClickable(onClick = { onItemClick() })
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A false showFlag leaves no gap because the weighted Spacer takes the freed
                // width.
                if (good.showFlag) MemberBadge()
                // Pushes the name to the end of the row whether or not the badge is shown.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = good.name,
                    color = swatch29,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 16.dp, top = 10.dp, bottom = 10.dp)
                )
            }
            // Only the bottom corners are rounded, so this strip fits the card's lower edge under
            // the header row. The padding comes after the background, so the strip colour also
            // fills the 16dp by 14dp padding.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (good.selected) swatch49 else swatch11,
                        RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                Text(
                    text = good.desc,
                    color = if (good.selected) swatch27 else swatch13,
                    fontSize = 12.sp,
                    lineHeight = 20.sp
                )
                // Keeps the description at the start and the price at the end of the bottom strip.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = good.priceDes,
                    color = if (good.selected) swatch27 else swatch13,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
            }
        }
        // Drawn after the Column, so the badge sits on top of the card. The 10dp top padding given
        // to forever cards leaves room for it to rise above the card's edge.
        if (good.isForever) {
            Image(
                painter = painterResource(id = R.mipmap.foreverBadge),
                contentDescription = null,
                modifier = Modifier.padding(start = 10.dp)
            )
        }
    }
}

/**
 * Connects MemberViewModel to the UI. State flows down as uiState, and events go back up through
 * selectGood, showError and the three callbacks. Payment, restore and back are left to the caller.
 * The screen only chooses which GoodBean goes to onStartPay.
 */
@Composable
fun MemberScreen(
    model: MemberViewModel = viewModel(),
    onBack: () -> Unit = {},
    onStartPay: (GoodBean) -> Unit = {},
    onSubmit: () -> Unit = {}
) {
    // Collection pauses while the lifecycle is below STARTED, and each emitted MemberUiState
    // recomposes the whole screen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The system back gesture goes to the same callback as the toolbar arrow.
    BackHandler { onBack() }
    Scaffold(
        topBar = {
            Box(modifier = Modifier.fillMaxWidth().statusBarsPadding()) {
                IconButton(
                    onClick = { onBack() },
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp)
                        .size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
                // The 30dp height is set before the background, so the rounded fill is painted at
                // that height behind the label.
                TextButton(
                    onClick = { onSubmit() },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 14.dp)
                        .height(30.dp)
                        .background(actionButtonColor, RoundedCornerShape(12.dp))
                        .height(IntrinsicSize.Min),
                    contentPadding = PaddingValues(horizontal = 8.dp)
                ) {
                    Text(text = "Restore", color = Color.White, fontSize = 12.sp)
                }
            }
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        MemberContent(
            memberUiState = uiState,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(uiState.scrollState)
                .padding(horizontal = 14.dp),
            onItemSelected = { model.selectGood(it) },
            onStartPay = onStartPay
        )
        // This is called on every recomposition with the current flag, and showing or hiding is
        // left to showDialog.
        showDialog(uiState.isLoading)
        // Copied into a local because uiState is a delegated property and cannot be smart-cast to
        // non-null.
        val message = uiState.failedMsg
        if (message != null) {
            // The dialog stays composed as long as failedMsg is non-null. Its button clears the
            // message through showError(null), and a later non-null message brings the dialog
            // back.
            ActionDialog(
                message = message,
                primaryLabel = stringResource(id = R.string.dialogConfirm),
                onPrimaryClick = { model.showError(null) }
            )
        }
    }
}

/**
 * A pill that holds an icon and a label. The start padding sits outside the background so it
 * spaces the pill from the card edge, while the inner padding sits inside the fill.
 */
@Composable
fun MemberBadge() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .padding(start = 6.dp)
            .background(swatch39, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Image(
            painter = painterResource(id = R.mipmap.badgeIcon),
            contentDescription = null,
            modifier = Modifier.size(15.dp)
        )
        Text(
            text = stringResource(id = R.string.badgeLabel),
            color = swatch27,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 4.dp)
        )
    }
}

/**
 * Stacks the goods and the purchase controls in one Column. The caller's modifier brings
 * fillMaxSize and the vertical scroll, so this Column does not scroll by itself.
 */
@Composable
fun MemberContent(
    memberUiState: MemberUiState,
    modifier: Modifier,
    onItemSelected: (Int) -> Unit,
    onStartPay: (GoodBean) -> Unit
) {
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier
    ) {
        // Cards report their list index, not the GoodBean itself. The view model owns the selected
        // flag and re-emits the list.
        memberUiState.goodList.forEachIndexed { index, good ->
            GoodItemCard(good = good, onItemClick = { onItemSelected(index) })
        }
        Spacer(modifier = Modifier.weight(1f))
        // With selected flags [false, true, true] the tap pays for the second good. With no good
        // selected, the tap does nothing.
        TextButton(
            // Starts payment for the first selected good, if any
            onClick = { memberUiState.goodList.firstOrNull { it.selected }?.let { onStartPay(it) } },
            modifier = Modifier
                .padding(top = 25.dp)
                .height(52.dp)
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(swatch68, swatch27)
                    ),
                    RoundedCornerShape(12.dp)
                )
        ) {
            Text(
                text = "Subscribe",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            text = stringResource(id = R.string.payNote),
            color = swatch44,
            fontSize = 10.sp,
            modifier = Modifier.padding(top = 12.dp)
        )
        // wrapContentWidth together with CenterHorizontally centres the two links and the
        // separator as one group.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .padding(top = 8.dp, bottom = 18.dp)
                .wrapContentWidth()
                .align(Alignment.CenterHorizontally)
        ) {
            // The padding comes before clickable, so the 6dp above and below the text is outside
            // the tap area. Both links open fixed addresses through openUri, using the context
            // read when the content is composed.
            Text(
                text = stringResource(id = R.string.termsOfUse),
                color = swatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .clickable { openUri(context, "https://www.app.example/terms_of_use.html") }
            )
            Text(
                text = "|",
                color = swatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
            Text(
                text = stringResource(id = R.string.privacyPolicy),
                color = swatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .clickable { openUri(context, "https://www.app.example/privacy_policy.html") }
            )
        }
    }
}

/**
 * Wraps MemberScreen in a black background because the Scaffold container is transparent.
 * MemberScreen gets its model from viewModel(), so this needs a ViewModelStoreOwner in
 * composition.
 */
@Composable
fun PreviewMemberScreen() {
    Box(modifier = Modifier.background(Color.Black)) {
        MemberScreen(onSubmit = {})
    }
}

/**
 * Top alignment keeps the icon beside the first line when the privilege text wraps. The 14dp start
 * padding is appended to the caller's modifier.
 */
@Composable
fun PrivilegeRow(privilege: String, modifier: Modifier = Modifier) {
    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier.padding(start = 14.dp)
    ) {
        Image(
            painter = painterResource(id = R.drawable.privilegeIcon),
            contentDescription = null
        )
        Text(
            text = privilege,
            color = swatch27,
            fontSize = 14.sp,
            modifier = Modifier.padding(start = 4.dp)
        )
    }
}

/**
 * One cell of the countdown. The padding comes after the background, so the rounded fill also
 * covers the 4dp padding.
 */
@Composable
fun TimeLabel(time: String) {
    Text(
        text = time,
        color = swatch29,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .background(swatch40, RoundedCornerShape(4.dp))
            .padding(4.dp)
    )
}

/**
 * The spaces around the colon set the gap between cells, so the cells themselves carry no
 * horizontal margin.
 */
@Composable
fun TimeSeparator() {
    Text(text = " : ", color = swatch40, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * Splits a seconds count into minutes and seconds; the hours field is always the fixed "00". For
 * example, time = 125 gives "00 : 02 : 05". Minutes are not wrapped at 60, so 3725 shows "00 : 62
 * : 05".
 */
@Composable
fun TimeDisplay(memberUiState: MemberUiState) {
    // Integer division and remainder keep the sign of time. A value of -5 gives minutes 0 and
    // seconds -5, and padStart leaves "-5" unchanged because it is already two characters long.
    val minutes = memberUiState.time / 60
    val seconds = memberUiState.time % 60
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.padding(top = 16.dp)
    ) {
        Text(
            text = stringResource(id = R.string.countdownLabel),
            color = swatch40,
            fontSize = 14.sp
        )
        // Pushes the countdown cells to the end of the row, away from the label.
        Spacer(modifier = Modifier.weight(1f))
        TimeLabel(time = "00")
        TimeSeparator()
        // padStart only pads and never truncates, so a minutes value of 100 or more shows three
        // digits.
        TimeLabel(time = minutes.toString().padStart(2, '0'))
        TimeSeparator()
        TimeLabel(time = seconds.toString().padStart(2, '0'))
    }
}
