/*
 * Builds the Compose navigation graph. AppNavHost creates a NavHost that starts at CREATE and
 * passes the shared view models to registerRoutes, which maps four string routes to screen
 * composables. Each screen gets the same view model instances, so their state is shared across
 * destinations instead of being created per route.
 */
package evnotec.suno.udio.ai.ui.navhost

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import evnotec.suno.udio.ai.ui.presentation.*
import evnotec.suno.udio.ai.ui.viewmodel.*

@Composable
fun AppNavHost(
    homeViewModel: HomeViewModel,
    userViewModel: UserSystemViewModel,
    floatViewModel: FloatViewModel,
    coverViewModel: CoverViewModel,
    historyViewModel: HistoryViewModel,
    draftViewModel: DraftViewModel,
    navController: NavHostController
) {
    // The start route must equal one of the route strings registered in registerRoutes, or the
    // host has no matching start destination.
    NavHost(
        navController = navController,
        startDestination = "CREATE"
    ) {
        registerRoutes(
            homeViewModel = homeViewModel,
            userViewModel = userViewModel,
            floatViewModel = floatViewModel,
            historyViewModel = historyViewModel,
            coverViewModel = coverViewModel,
            draftViewModel = draftViewModel
        )
    }
}

private fun NavGraphBuilder.registerRoutes(
    homeViewModel: HomeViewModel,
    userViewModel: UserSystemViewModel,
    floatViewModel: FloatViewModel,
    historyViewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    draftViewModel: DraftViewModel
) {
    // Routes are plain string literals, so any navigate call must use exactly the same text, case
    // included.
    composable(route = "HOME") {
        HomeContent(
            homeViewModel = homeViewModel,
            userViewModel = userViewModel,
            floatViewModel = floatViewModel,
            historyViewModel = historyViewModel,
            coverViewModel = coverViewModel
        )
    }

    // CREATE, the start destination, shows HomeScreen and is given the draft view model, which
    // HOME's HomeContent does not get.
    composable(route = "CREATE") {
        HomeScreen(
            viewModel = homeViewModel,
            userSystemViewModel = userViewModel,
            draftViewModel = draftViewModel,
        )
    }

    composable(route = "COVER") {
        CoverPage(
            homeViewModel = homeViewModel,
            historyViewModel = historyViewModel,
            userSystemViewModel = userViewModel,
            coverViewModel = coverViewModel
        )
    }

    // HISTORY is the only route that receives all six view models.
    composable(route = "HISTORY") {
        ShowMainContent(
            homeViewModel = homeViewModel,
            floatViewModel = floatViewModel,
            historyViewModel = historyViewModel,
            coverViewModel = coverViewModel,
            userViewModel = userViewModel,
            draftViewModel = draftViewModel
        )
    }
}
