package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Only the trace list and its flag showHistoryList are cleared; the HISTORY loading flag is not touched.
 */
class RefreshByIdsFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel): 
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler 
{
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.updateState { HideHistoryItemsState.instance(it) }
	}
}
