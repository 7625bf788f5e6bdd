/*
 * Independent flags for refresh, loading, error and load-more status; all default to false.
 */
package evnotec.suno.udio.ai.ui.viewmodel

data class LoadState(
    val isRefresh: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadError: Boolean = false,
    val canLoadMore: Boolean = false
)
