/*
 * Loads the point record list on an IO coroutine and exposes it, with a loading flag, as read-only
 * StateFlows. fetchPointHistory raises the flag, calls the API service, lowers it, then publishes
 * the returned list, or an empty list when the response is null, unsuccessful or has no data. A
 * nested handler catches anything the call throws, clears the list and lowers the flag.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.PointHistoryBean

class CreditsHistoryViewModel : ViewModel() {

    private val mutableLoading = MutableStateFlow(false)

    private val mutableHistory = MutableStateFlow<List<PointHistoryBean>>(arrayListOf())

    /**
     * The mutable flows are exposed as StateFlow, so observers can read them but not assign to
     * them.
     */
    val loadingState: StateFlow<Boolean>
        get() = mutableLoading
    val historyState: StateFlow<List<PointHistoryBean>>
        get() = mutableHistory

    fun fetchPointHistory() {
        // The handler is combined with the IO dispatcher, so an exception from the request ends up
        // in ExceptionHandler.
        viewModelScope.launch(Dispatchers.IO + ExceptionHandler(this@CreditsHistoryViewModel)) {
            mutableLoading.value = true
            val response = ApiClient.instance.createApiService().getPointRecordList()
            // The flag is lowered before the result is checked, so every returned response ends
            // the loading state.
            mutableLoading.value = false
            if (response != null && response.isSucceed()) {
                if (response.data.isNullOrEmpty()) {
                    mutableHistory.value = arrayListOf()
                } else {
                    mutableHistory.value = response.data!!
                }
            } else {
                mutableHistory.value = arrayListOf()
            }
        }
    }

    // Resets the history and loading state when the request fails
    private class ExceptionHandler(private val model: CreditsHistoryViewModel) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            model.mutableHistory.value = arrayListOf()
            model.mutableLoading.value = false
        }

    }

    companion object {
        const val TAG = "CreditsHistoryViewModel"
    }

}
