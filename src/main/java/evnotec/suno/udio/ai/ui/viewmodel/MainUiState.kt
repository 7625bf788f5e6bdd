/*
 * Pairs the selected main tab, defaulting to CREATE, with a setter callback.
 */
package evnotec.suno.udio.ai.ui.viewmodel

data class MainUiState(
    val routeName: MainTab = MainTab.CREATE,
    val setRouteName: (MainTab) -> Unit = {}
)
