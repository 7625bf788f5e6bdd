/*
 * Navigates the host controller to the route held in the current MainUiState, first closing the
 * float view for the CREATE and COVER routes. The options pop back to the graph's start
 * destination while saving the popped state. They restore saved state for the target and avoid a
 * duplicate top entry. A page analytics event is logged while the options are built.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.runtime.State
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import kotlinx.coroutines.CoroutineScope
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainUiState
import evnotec.suno.udio.ai.utils.AnalyticsLogger

suspend fun CoroutineScope.NavigationEffect(
    model: FloatViewModel,
    controller: NavHostController,
    state: State<MainUiState>
) {
    // Only these two route names trigger the float view close; other routes leave it unchanged.
    if (getMainState(state).routeName.name == "CREATE" || 
        getMainState(state).routeName.name == "COVER") {
        model.updateFloatViewClose(true)
    }

    // The route string comes from routeName.toString() and must match a destination in the graph,
    // or navigate throws.
    controller.navigate(getMainState(state).routeName.toString()) { 
        buildNavOptions(controller, state, this) 
    }
}

private fun buildNavOptions(
    controller: NavHostController,
    state: State<MainUiState>,
    builder: NavOptionsBuilder
) {
    // The builder lambda runs once per navigate call, so one page event is logged for each
    // navigation.
    AnalyticsLogger.logPage(getPageName(getMainState(state)))

    builder.popUpTo(controller.graph.findStartDestination().id) {
        configurePopUp(this)
    }

    // With saveState on popUpTo, reselecting an earlier route brings its saved back stack back
    // instead of starting fresh.
    builder.launchSingleTop = true
    builder.restoreState = true
}

/**
 * Reads state.value at call time, so each call sees the latest state.
 */
private fun getMainState(state: State<MainUiState>): MainUiState = state.value

private fun configurePopUp(builder: PopUpToBuilder) {
    builder.saveState = true
}
