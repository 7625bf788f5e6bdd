/*
 * Manages locally stored drafts and the deletion of remote music items, running each operation in
 * viewModelScope on the IO dispatcher. Draft load, add, save and delete report through the
 * DraftUiState flow via updateState, pairing a success flag with the affected draft. Remote
 * deletion instead reports through a LiveData pair of id and flag. Every launch installs an
 * exception handler that writes a failure result in place of the normal one, so the caller always
 * receives an outcome.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.database.DatabaseHolder
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.DeleteMusicRequest
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.utils.Logger

class DraftViewModel(
    private val homeViewModel: HomeViewModel
) : ViewModel() {

    private val historyResult = MutableLiveData<Pair<Int, BaseResponse<List<MusicHistoryBean>>?>>()
    private val musicListResult = MutableLiveData<Pair<Boolean, List<MusicHistoryBean>>>()
    private val musicHistory = MutableLiveData<List<MusicHistoryBean>?>()
    /**
     * stopPolling clears the polling flag and cancels this job if one is set.
     */
    private var pollJob: Job? = null
    private val deleteResult = MutableLiveData<Pair<Int, Boolean>>()

    private var polling = false
    private val loading = MutableLiveData<Boolean>()
    private val drafts = MutableLiveData<List<DraftEntity>>()
    private val draftDao = DatabaseHolder.getDatabase().draftDao()
    /**
     * The updateLoadingStatus callback writes the flag into homeViewModel's create state, not into this
     * view model's state.
     */
    private var _uiState = MutableStateFlow(
        DraftUiState(
            updateLoadingStatus = { flag -> homeViewModel.updateCreateState { it.copy(isLoading = flag) } })
    )
    val uiState: StateFlow<DraftUiState>
        get() = _uiState.asStateFlow()


    /**
     * MutableStateFlow.update retries its compare-and-set until it succeeds, so concurrent updates
     * from different IO coroutines are each applied rather than overwritten.
     */
    fun updateState(update: (DraftUiState) -> DraftUiState) {
        _uiState.update(update)
    }

    private val selectedIds = ArrayList<Int>()

    // 删除草稿
    fun deleteDraft(draft: DraftEntity) {
        // On failure only deleteResultValue changes; draftsValue keeps the draft, matching a
        // database that was not changed.
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            updateState {
                it.copy(deleteResultValue = false to draft)
            }
        }) {
            // The row is removed from the database before the in-memory copy, so a failed delete
            // never hides a draft that still exists.
            draftDao.delete(draft)
            val list = uiState.value.draftsValue.toMutableList()
            // remove() drops the first element equal to the draft; if none matches, the list is
            // published unchanged.
            list.remove(draft)
            updateState {
                it.copy(deleteResultValue = true to draft, draftsValue = list)
            }
        }
    }

    fun deleteMusic(
        id: Int
    ) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            // postValue hands the value to the main thread; if two deletions finish before it
            // runs, only the later pair is delivered to observers.
            deleteResult.postValue(id to false)
        }) {
            val response = ApiClient.instance.createApiService().deleteMusic(DeleteMusicRequest(id))
            // A null response and a response that is not successful both post false; the null case
            // logs the text "null".
            if (response?.isSucceed() == true) {
                deleteResult.postValue(id to true)
            } else {
                deleteResult.postValue(id to false)
                Logger.logDebugTagged(response.toString())
            }
        }
    }

    fun getDeleteResult(): MutableLiveData<Pair<Int, Boolean>> {
        return deleteResult
    }

    fun getDrafts(): MutableLiveData<List<DraftEntity>> {
        return drafts
    }

    fun getMusicListResult(): MutableLiveData<Pair<Boolean, List<MusicHistoryBean>>> {
        return musicListResult
    }

    fun getHomeViewModel(): HomeViewModel {
        return homeViewModel
    }

    fun getHistoryResult(): MutableLiveData<Pair<Int, BaseResponse<List<MusicHistoryBean>>?>> {
        return historyResult
    }

    fun getMusicHistory(): MutableLiveData<List<MusicHistoryBean>?> {
        return musicHistory
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun addDraft(
        draft: DraftEntity
    ) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            updateState {
                it.copy(insertResultValue = false to draft)
            }
        }) {
            draftDao.insert(draft)
            // The result carries the row read back by getLatest, not the argument, so observers
            // see what the database stored.
            val newDraft = draftDao.getLatest()
            updateState {
                it.copy(insertResultValue = true to newDraft)
            }
        }
    }

    fun loadDrafts() {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            updateState {
                // A failed load publishes an empty list instead of keeping the previous drafts.
                it.copy(draftsValue = ArrayList())
            }
        }) {
            val drafts = draftDao.getAll()
            updateState {
                it.copy(draftsValue = drafts)
            }
        }
    }

    fun stopPolling() {
        Logger.logDebugTagged("停止轮询")
        polling = false
        // The job reference is kept after cancelling; calling this again cancels an already
        // cancelled job, which has no effect.
        pollJob?.let {
            it.cancel()
        }
    }

    fun saveDraft(
        draft: DraftEntity
    ) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            updateState {
                it.copy(updateResultValue = false to draft)
            }
        }) {
            draftDao.update(draft)
            // The argument itself is reported and draftsValue is not touched, so the displayed
            // list needs a separate reload to reflect the edit.
            updateState { it.copy(updateResultValue = true to draft) }
        }
    }

}
