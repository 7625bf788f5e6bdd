/*
 * Draws a fixed-height bottom bar with four tab icons and marks as selected the tab equal to the
 * route name held in MainUiState. Tapping an icon passes that tab to navigateTo, which writes it
 * back through setRouteName, so MainUiState is the one shared source of the selected tab.
 */
package evnotec.suno.udio.ai.ui.navhost

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.ui.viewmodel.MainUiState

@Composable
fun BottomNavBar(mainUiState: MainUiState) {
    // Each tab paired with its two icon resources
    val items = listOf(
        MainTab.HOME to (R.drawable.ic_home to R.drawable.ic_home_selected),
        MainTab.CREATE to (R.drawable.ic_create to R.drawable.ic_create_selected),
        MainTab.COVER to (R.mipmap.ic_cover to R.mipmap.ic_cover_selected),
        MainTab.HISTORY to (R.drawable.ic_history to R.drawable.ic_history_selected)
    )
    // Selection is a plain equality test against each tab, so if the route name matches no listed
    // tab, every icon shows unselected.
    val currentTab = mainUiState.routeName

    Box(
        Modifier
            .fillMaxWidth()
            .height(58.dp)
            .background(AppColors.colorSwatch31),
        contentAlignment = Alignment.BottomCenter
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f splits the width into four equal slots. NavIconButton takes the selected
            // icon (second) before the unselected one (first).
            items.forEach { (tab, icons) ->
                NavIconButton(
                    Modifier.weight(1f),
                    icons.second,
                    icons.first,
                    currentTab == tab
                ) { navigateTo(mainUiState, tab to icons) }
            }
        }
    }
}

/**
 * Only the tab is read; the icon ids in the pair are ignored.
 */
fun navigateTo(mainUiState: MainUiState, pair: Pair<MainTab, Pair<Int, Int>>) {
    mainUiState.setRouteName(pair.first)
}
