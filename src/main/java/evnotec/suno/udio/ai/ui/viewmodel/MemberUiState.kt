/*
 * Holds the screen state for the goods list, the restore dialog, loading and an order id tied to a
 * failed consume step.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.ScrollState
import evnotec.suno.udio.ai.service.vo.GoodBean

/**
 * unConsumeOrderId and failedMsg stay null until set; time starts at zero.
 */
data class MemberUiState(
    val showRestoreDialog: Boolean = false,
    val consumeOrderFailed: Boolean = false,
    val unConsumeOrderId: String? = null,
    val scrollState: ScrollState = ScrollState(0),
    val goodList: List<GoodBean> = emptyList(),
    val time: Int = 0,
    val isLoading: Boolean = false,
    val failedMsg: String? = null
)
