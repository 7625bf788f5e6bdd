/*
 * Builds the main screen: a top bar, an optional banner, a three-title tab row and the page for
 * the selected tab. The selected tab is stored as tabIndex in the history view model's state, so a
 * tab click writes through updateState and the next collected state sets both the highlighted
 * title and the page that is composed. History and cover states are collected together to decide
 * whether the proofs entry and the banner are shown. The proofs and settings click handlers each
 * log an analytics event before launching their activity.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.activity.MyProofsActivity
import evnotec.suno.udio.ai.ui.activity.SettingsActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * 主页面内容
 */
@Composable
fun ShowMainContent(
    homeViewModel: HomeViewModel,
    floatViewModel: FloatViewModel,
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    userViewModel: UserSystemViewModel,
    draftViewModel: DraftViewModel,
) {
    ExitHandler()

    // Tab 标签列表
    val context = LocalContext.current
    // Titles are resolved with stringResource during composition, and their order fixes the
    // indices 0, 1 and 2 that the when block below maps to history, cover and drafts.
    val tabTitles = listOf(
        stringResource(R.string.tabHistory),
        stringResource(R.string.tabCover),
        stringResource(R.string.tabDrafts)
    )

    @Suppress("UNUSED_VARIABLE")
    val homeUiState by homeViewModel.routeState.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new value recomposes the parts of the screen that read it.
    val historyUiState by historyViewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Cover state is obtained through getUiState() rather than a property, and its historyList is
    // combined with the history list for both the pending check and the banner.
    val coverUiState by coverViewModel.getUiState().collectAsStateWithLifecycle()
    // Any item with status 1 in either the history list or the cover list counts as pending. This
    // flag both shows the proofs entry and is passed to settings as canShowProof.
    val hasPendingTasks = historyUiState.historyList.any { it.status == 1 } || coverUiState.historyList.any { it.status == 1 }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 作品入口（左侧），有生成中的任务时显示
            if (hasPendingTasks) {
                // Box stacks its children, so the badge image is drawn over the label at TopStart,
                // inside the 24dp start padding the label leaves within its background.
                Box(
                    modifier = Modifier.clickable { openProofs(context) },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Modifier order matters here: the 8dp padding lies outside the background,
                    // and the 24/6/10/6 padding applied after it lies inside, enlarging the
                    // coloured area around the text.
                    Text(
                        text = stringResource(R.string.myProofs),
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .background(
                                color = AppColors.colorSwatch49,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(start = 24.dp, top = 6.dp, end = 10.dp, bottom = 6.dp)
                            .align(alignment = Alignment.Center),
                        color = AppColors.colorSwatch27,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Image(
                        painter = painterResource(id = R.mipmap.proofsBadge),
                        contentDescription = null
                    )
                }
            }

            // The weighted spacer takes all remaining width, pushing the VIP badge and settings
            // icon to the right edge whether or not the proofs entry is shown.
            Spacer(modifier = Modifier.weight(1f))

            VipBadge(homeViewModel = homeViewModel, userInfoModel = userViewModel)

            // 设置图标（右侧）
            Image(
                painter = painterResource(id = R.mipmap.settingsIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp)
                    .clickable { openSettings(context = context, canShowProof = hasPendingTasks) }
            )
        }

        // The banner appears when either list has at least one item of any status; with both lists
        // empty it is skipped and the tab row moves up.
        if (historyUiState.historyList.isNotEmpty() || coverUiState.historyList.isNotEmpty()) {
            ProofBanner(viewModel = historyViewModel)
        }

        // 自定义 Tab 栏
        Row(
            modifier = Modifier.padding(start = 10.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A tabIndex outside 0..2 highlights no title, while the when block below still shows
            // the drafts page for it.
            tabTitles.forEachIndexed { index, title ->
                val isSelected = historyUiState.tabIndex == index
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    color = if (isSelected) AppColors.colorSwatch27 else AppColors.colorSwatch42,
                    modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 8.dp)
                        .clickable {
                            // copy changes only tabIndex, so the rest of the history state is
                            // kept, and the selection lives in the view model rather than in
                            // composition.
                            historyViewModel.updateState { it.copy(tabIndex = index) }
                        }
                )
                // Spacers go only between titles, so three titles give two 12dp gaps and no
                // trailing gap.
                if (index < tabTitles.lastIndex) {
                    Spacer(modifier = Modifier.width(12.dp))
                }
            }
        }

        // 根据选中的 Tab 显示不同的页面内容
        when (historyUiState.tabIndex) {
            0 -> {
                HistoryScreen(
                    historyViewModel,
                    coverViewModel,
                    userViewModel,
                    floatViewModel
                )
            }

            // The cover page gets the same four view models as the history page, with the cover
            // and history view models in swapped argument positions.
            1 -> {
                CoverScreen(
                    coverViewModel,
                    historyViewModel,
                    userViewModel,
                    floatViewModel
                )
            }

            else -> {
                // else covers index 2 and any other value, so drafts is the fallback page.
                DraftScreen(draftViewModel)
            }
        }
    }
}

private fun openProofs(context: Context) {
    // The event is logged before the activity is launched, both on the same click.
    AnalyticsLogger.logButtonClick("history_proofs_button")
    MyProofsActivity.launch(context)
}

/**
 * canShowProof carries the value of hasPendingTasks from the composition in which the click handler
 * was created.
 */
private fun openSettings(context: Context, canShowProof: Boolean) {
    AnalyticsLogger.logButtonClick("settings_button")
    // The flag is forwarded to the settings activity as given, after the click is logged.
    SettingsActivity.launch(context, canShowProof)
}

// Banner that opens the proof (certificate) picker of the History tab.
@Composable
private fun ProofBanner(viewModel: HistoryViewModel) {
    // The 14dp padding sits outside the background and the 12dp padding inside it, with clickable
    // placed between them so the tap area matches the coloured area; the click only sets
    // showCertificatePopup to true and never resets it.
    Text(
        text = stringResource(R.string.proof_banner),
        modifier = Modifier
            .padding(horizontal = 14.dp)
            .fillMaxWidth()
            .background(AppColors.colorSwatch49, RoundedCornerShape(8.dp))
            .clickable { viewModel.updateState { it.copy(showCertificatePopup = true) } }
            .padding(12.dp),
        color = AppColors.colorSwatch27,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
