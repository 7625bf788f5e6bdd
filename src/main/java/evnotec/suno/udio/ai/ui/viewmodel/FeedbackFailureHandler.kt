package evnotec.suno.udio.ai.ui.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Releases the HISTORY loading flag only; no error state is set for the feedback.
 */
class FeedbackFailureHandler(key: CoroutineExceptionHandler.Key, private val model: HistoryViewModel):
	AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
	// Every failure type is treated alike: log, then stop the loading indicator.
	override fun handleException(context: CoroutineContext, e: Throwable) {
		e.printStackTrace()
		model.homeViewModel.setLoadingState("HISTORY", false)
	}
}
