/*
 * Builds the Compose screen that lists the user's point history. CreditsHistoryContent collects
 * the loading and history flows from CreditsHistoryViewModel and asks the view model to fetch the
 * history once. It then shows either an empty-state message or a one-column grid whose rows come
 * from buildHistoryItems. The header's badge sends taps to onPointsClick, which opens the purchase
 * or membership screen, and the empty-state button calls onGoCreateClick to return to
 * MainActivity. The small helpers at the end read State values inside composition, so the screen
 * recomposes when the loading flag or the list changes.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.PointHistoryBean
import evnotec.suno.udio.ai.service.vo.PointUsageType
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CreditsHistoryViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.DateFormatter

@Composable
fun CreditsHistoryContent(
    onBack: () -> Unit = {},
    viewModel: CreditsHistoryViewModel,
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the owner's
    // lifecycle is below STARTED and resumes after that.
    val loading = viewModel.loadingState.collectAsStateWithLifecycle()
    val history = viewModel.historyState.collectAsStateWithLifecycle()

    // showDialog is called on every recomposition with the current flag. Reading loading.value
    // here makes the screen recompose each time loading changes.
    showDialog(isLoading(loading))

    // Keyed on Unit, this effect runs once when the screen enters composition and not on later
    // recompositions. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect (Unit){
        viewModel.fetchPointHistory()
    }

    val context = LocalContext.current

    Scaffold (
        containerColor = Color.Black
    ) { paddingValues ->
        Box (
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Column {

                Box(
                    modifier = Modifier
                        .height(56.dp)
                        .fillMaxWidth()
                ) {
                    // The default onBack does nothing, so the back button only acts when a caller
                    // supplies a handler.
                    IconButton(
                        onClick = {
                            onBack()
                        },
                        modifier = Modifier.padding(start = 14.dp).align(Alignment.CenterStart).size(32.dp),
                        content = { Image(painter = painterResource(id = R.drawable.iconAlt), contentDescription = null) }
                    )

                    // The badge text and its icon come from UserHelper at composition time. The
                    // icon is hidden when the user has unlimited points.
                    TrackBadge(
                        modifier = Modifier.align(alignment = Alignment.CenterEnd).padding(end = 14.dp).clickable { onPointsClick(context) },
                        text = UserHelper.getPointString(),
                        showIcon = !UserHelper.isInfinitePoint()
                    )
                }

                Text(
                    text = stringResource(R.string.creditsHistoryTitle),
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 16.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                // Any empty list takes this branch, whether the fetch returned no entries or the
                // list has not been filled yet.
                if (getCreditList(history).isEmpty()) {
                    // The trailing lambda is the button action, so tapping "go create" logs the
                    // click and hands off to MainActivity.
                    MessageWithButton(
                        R.mipmap.emptyHistoryIcon,
                        stringResource(R.string.noCreditsHistory),
                        stringResource(R.string.goCreate)
                    ){ onGoCreateClick(context) }
                } else {
                    // GridCells.Fixed(1) gives a single column, so the grid behaves as a vertical
                    // list with 12dp gaps and 14dp padding around the content.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(1),
                        contentPadding = PaddingValues(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // This reads the same history State again, so it shows the list that made
                        // the non-empty branch true.
                        buildHistoryItems(history)
                    }
                }
            }
        }
    }
}

/**
 * Adds one grid item per history entry, looked up by index. No keys are passed, so items are
 * identified by their position in the list.
 */
private fun LazyGridScope.buildHistoryItems(history: State<List<PointHistoryBean>>) {
    val list = getCreditList(history)
    items(
        count = list.size,
    ) {index ->
        val bean = list[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .background(
                    color = AppColors.colorSwatch7,
                    shape = RoundedCornerShape(14.dp)
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column (
                modifier = Modifier.weight(1f).padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // The bean's type is compared with each PointUsageType key. An unknown type gives
                // an empty title, but its row still shows the date and the price.
                val text = when (bean.type) {
                    PointUsageType.MAKE_A_SONG.key -> stringResource(R.string.pointUsageMakeASong)

                    PointUsageType.SYSTEM.key -> stringResource(R.string.pointUsageSystem)

                    PointUsageType.PRO_ENTITLEMENT_ISSUANCE.key -> stringResource(R.string.pointUsageProEntitlementIssuance)

                    PointUsageType.SORA_POINT_PURCHASE.key -> stringResource(R.string.pointUsageSoraPointPurchase)

                    PointUsageType.TASK_FAILURE_REFUND.key -> stringResource(R.string.pointUsageTaskFailureRefund)

                    PointUsageType.MAKE_A_SONG_EXTEND.key -> stringResource(R.string.pointUsageMakeASongExtend)

                    PointUsageType.MAKE_A_SONG_CONCAT.key -> stringResource(R.string.pointUsageMakeASongConcat)

                    PointUsageType.MAKE_A_COVER_SONG.key -> stringResource(R.string.pointUsageMakeACoverSong)

                    else -> ""
                }
                Text(
                    text = text,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color.White,
                    textAlign = TextAlign.Start
                )

                
                Spacer(modifier = Modifier.height(8.dp))
                
                // bean.changeTime goes through DateFormatter and is shown in a dimmer swatch under
                // the title.
                Text(
                    text = DateFormatter.formatDate(bean.changeTime),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    color = AppColors.colorSwatch44,
                    textAlign = TextAlign.Start
                )
            }
            // bean.price is passed as the format argument of the pointPrice string. This text sits
            // to the right of the weighted column, so the column takes up the remaining width.
            Text(
                text = stringResource(R.string.pointPrice, bean.price),
                textAlign = TextAlign.Center,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
        }
    }
}

/**
 * The click is logged before any branch is taken. This means a VIP with unlimited points still
 * produces a log entry even though nothing opens.
 */
private fun onPointsClick(context: Context) {
    AnalyticsLogger.logButtonClick("points_button")
    // Members can buy points unless theirs are unlimited; others are sent to the membership page
    if (UserHelper.isVip()) {
        if (UserHelper.isInfinitePoint()) return
        context.startActivity(Intent(context, BuyPointActivity::class.java))
    } else {
        context.startActivity(Intent(context, MemberActivity::class.java))
    }
}

/**
 * This only logs the click unless the context is a ComponentActivity. For an activity, it finishes
 * the current screen and then opens MainActivity with argument 1.
 */
private fun onGoCreateClick(context: Context) {
    AnalyticsLogger.logButtonClick("go_create_button")
    if (context is ComponentActivity) {
        context.finish()
        MainActivity.start(context, 1)
    }
}

/**
 * getCreditList delegates to getCreditHistory, which returns history.value. Reading it inside
 * composition subscribes the caller to list changes.
 */
private fun getCreditList(history: State<List<PointHistoryBean>>) = getCreditHistory(history)

private fun getCreditHistory(history: State<List<PointHistoryBean>>) = history.value

/**
 * Returns the current loading flag. Because it is read inside composition, CreditsHistoryContent
 * recomposes when the flag changes.
 */
private fun isLoading(loading: State<Boolean>) = loading.value

/**
 * Builds the screen with a freshly constructed view model and the default no-op onBack, so the
 * back button does nothing here.
 */
@Composable
fun CreditsHistoryPreview() {
    CreditsHistoryContent(
        viewModel = CreditsHistoryViewModel()
    )
}
