/*
 * Drives the song history screen. It pages the user's songs from the server into one
 * HistoryUiState flow, polls unfinished generation tasks every ten seconds and merges their
 * results back, and runs one-off actions such as delete, separate, concat, edit and download. All
 * state changes go through updateState, and most network actions set HomeViewModel's HISTORY
 * loading flag before the call and clear it afterwards. After each page, handlePage passes the ids
 * of incomplete items to refreshPollingIds, which stops the running poll, rebuilds pollingIds and
 * starts polling again. Other screens hear about results through EventBus string events.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import android.content.ContentValues
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.lazy.LazyListState
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.ConcatRequest
import evnotec.suno.udio.ai.service.vo.DeleteMusicRequest
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.SeparateRequest
import evnotec.suno.udio.ai.service.vo.isTaskCompleted
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.FileDownloader
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Takes the HomeViewModel so it can share its HISTORY loading flag and its create-state loading
 * status.
 */
class HistoryViewModel(val homeViewModel: HomeViewModel) :
    ViewModel() {
    companion object {
        const val TAG = "HomeViewModel"

        const val TYPE_NONE = 0
        const val TYPE_ALL = 0
        const val TYPE_PENDING = 1
        const val TYPE_RUNNING = 2
        const val TYPE_DONE = 3
        /**
         * Used by deleteMusic: a list shorter than this after a delete asks the UI to reload from
         * page 1.
         */
        const val PAGE_SIZE = 10
        const val REQUEST_CODE_SETTINGS = 10001
    }

    /**
     * Gate checked by the poll loop on every pass. stopPolling clears it, so a loop that has not
     * yet been cancelled still leaves at its next check.
     */
    private var polling: Boolean = false
    /**
     * Holds the single poll coroutine. resumePolling cancels it before launching a new one, so
     * only the latest loop keeps running.
     */
    private var pollJob: Job? = null
    /**
     * The initial state carries a callback that forwards a loading flag into HomeViewModel's
     * create state as isLoading.
     */
    private val _uiState = MutableStateFlow(
        HistoryUiState(updateLoadingStatus = { homeFlag ->
            homeViewModel.updateCreateState { it.copy(isLoading = homeFlag) }
        })
    )
    val uiStateFlow: StateFlow<HistoryUiState>
        get() = _uiState.asStateFlow()
    /**
     * Ids of unfinished tasks sent with each poll request. refreshPollingIds rebuilds it on the
     * main dispatcher after stopping the previous poll.
     */
    internal val pollingIds: ArrayList<Int> = ArrayList()

    fun resetPage(pageNum: Int) {
        // Keeps the current list and records a load error, so the UI can show a failure without
        // losing the items already on screen.
        updateState {  copy(pageNum = pageNum, shouldReloadList = false, loadState = LoadState(isLoadError = true)) }
    }
    fun handlePage(
        pageNum: Int,
        response: BaseResponse<List<MusicHistoryBean>>?
    ) {
        // A null or failed response goes to resetPage. Even then, polling ids are still rebuilt
        // below from the list already held in the state.
        if (response != null && response.isSucceed()) {
            val responseData = response.data ?: mutableListOf()
            var newList: MutableList<MusicHistoryBean> = responseData.toMutableList()
            if (pageNum != 1) {
                // Later pages append to a copy of the list held in the state, so page 1
                // replaces the list and page N extends it.
                newList = _uiState.value.historyList.toMutableList()
                newList.addAll(responseData)
            }
            updateState {
                copy(
                    pageNum = pageNum,
                    shouldReloadList = false,
                    historyList = newList,
                    loadState = LoadState(
                        isRefresh = false,
                        isLoading = false,
                        canLoadMore = !response.isLastPage()
                    )
                )
            }
            // The playing-item refresh event is sent only when page 1 replaces the list, because
            // appending later pages leaves existing items unchanged.
            if (pageNum == 1) {
                EventBus.getDefault().post(event = "event_refresh_playing_item" )
            }
        }else{
            resetPage(pageNum)
        }
        Logger.logDebug(message = "第${pageNum}页的数据：${response}")
        // 提取所有未完成任务的id值
        val ids = _uiState.value.historyList.filter { !it.isTaskCompleted }.map { it.id }
        refreshPollingIds(ids)
    }


    fun hasStoragePermission(): Boolean {
        // 检查权限
        return if (Build.VERSION.SDK_INT >= 32) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                AppContext.getContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }
    fun reload(){
        // Polling stops first so a running poll cannot merge refreshed items into the list that is
        // being emptied.
        stopPolling()
        updateState {  copy(historyList = mutableListOf()) }
    }
    //加载可以制作成证书的歌曲
    fun fetchCertificates() {
        // 设置加载状态
        homeViewModel.setLoadingState("HISTORY", true)
        // The loading flag is set before launching and cleared at the end of the coroutine on the
        // normal path.
        viewModelScope.launch(Dispatchers.IO + CertificatesFailureHandler(CoroutineExceptionHandler, this)) {
            val api = ApiClient.instance.createApiService()
            val response = api.getCertificateList()
            // A failed, null or empty response all store an empty list, so any earlier certificate
            // list is never kept.
            if (response != null && response.isSucceed() && !response.data.isNullOrEmpty()) {
                updateState {
                    copy(certificatedList = response.data!!)
                }
            }else{
                updateState {
                    copy(certificatedList = mutableListOf())
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }
    //加载已经完成的歌曲
    fun fetchFinishedList() {
        // 设置加载状态
        homeViewModel.setLoadingState("HISTORY", true)
        viewModelScope.launch(Dispatchers.IO + FinishedListFailureHandler(CoroutineExceptionHandler, this)) {
            val api = ApiClient.instance.createApiService()
            val response = api.getFinishList()
            // Same pattern as fetchCertificates: anything other than a successful non-empty
            // response leaves the finished list empty.
            if (response != null && response.isSucceed() && !response.data.isNullOrEmpty()) {
               updateState {
                    copy (musicFinishList = response.data!!)
                }
            }else{
                updateState {
                    copy(musicFinishList = mutableListOf())
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }

    private fun startPolling() {
         pollJob = viewModelScope.launch(Dispatchers.IO + LogOnlyExceptionHandler(CoroutineExceptionHandler)) {
            // The loop ends when polling is cleared, when the job is cancelled, when no ids
            // remain, or when the user is no longer logged in.
            while (isActive && polling) {
                if (pollingIds.isEmpty()) {
                    break
                }
                if (!UserHelper.isLoggedIn()) {
                    break
                }
                // The body is a JSON object with a single ids key, holding JsonUtils'
                // serialization of pollingIds.
                val json = "{\"ids\":${JsonUtils.toJson(pollingIds)}}"
                Logger.logDebug(message = "轮询的json: $json")
                // 创建 RequestBody
                val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                // 调用 API 的接口函数
                val response = ApiClient.instance.createApiService().getGenerateListByIds(requestBody)
                Logger.logDebug(message = "轮询结果：$response")
                if (response != null && response.isSucceed() && response.data != null) {
                    // Any non-empty reply is merged into the list first. Completed items are then
                    // handled on the main dispatcher, where RemovePollingIdsLambda is also called.
                    if (response.data.isNotEmpty()) {
                        val refreshList = response.data
                        mergeRefreshedItems(refreshList)
                        // 筛选出已完成的任务
                        val completedItems = refreshList.filter { it.isTaskCompleted }.toMutableList()
                        if (completedItems.isNotEmpty()){
                            // 使用主调度器更新 UI
                            withContext(Dispatchers.Main) {
                                updateCompletedItems(completedItems)
                                RemovePollingIdsLambda(completedItems, this@HistoryViewModel)
                            }
                        }
                        // 每轮轮询间隔 10 秒
                        delay(10000L)
                    } else {
                        stopPolling()
                        break
                    }

                } else {
                    // No break here. stopPolling clears polling and cancels this job, so the while
                    // condition or the next suspension ends the loop.
                    stopPolling()
                }
            }
        }
    }
    /**
     * 根据ids刷新列表
     */
    fun refreshByIds(ids: List<Int>) {
        // An empty id list clears historyItems and hides the list without making a network call.
        if (ids.isEmpty()){
            updateState {  copy(historyItems = mutableListOf(), showHistoryList = false) }
            return
        }
        viewModelScope.launch(Dispatchers.IO + RefreshByIdsFailureHandler(CoroutineExceptionHandler, this)) {
            FetchHistoryByIdsLambda(ids, this@HistoryViewModel)
        }
    }
    //加载音乐列表
    fun loadPage(pageNum: Int = 1) {
         // A logged-out user gets no request. Only shouldReloadList is cleared, so the UI stops
         // asking for a reload.
         if (!UserHelper.isLoggedIn()) {
            updateState {
                copy(shouldReloadList = false)
            }
            return
        }
        Logger.logDebug(message = "加载第${pageNum}页的数据")
             // Page 1 shows as a refresh and later pages as load-more. For example, loadPage(3)
             // sets isRefresh false and isLoading true.
             updateState {
            copy(
                loadState = LoadState(
                    isRefresh = pageNum == 1,
                    isLoading = pageNum != 1
                )
            )
                 }
        viewModelScope.launch(Dispatchers.IO + LoadPageFailureHandler(CoroutineExceptionHandler, this, pageNum)) {
            FetchHistoryPageLambda(pageNum, this@HistoryViewModel)
        }

    }
    //加载无封面的便捷歌曲创造列表
    fun fetchSimpleCovers() {
        // 设置加载状态
        homeViewModel.setLoadingState("HISTORY", true)
        viewModelScope.launch(Dispatchers.IO + SimpleCoversFailureHandler(CoroutineExceptionHandler, this)) {
            val api = ApiClient.instance.createApiService()
            val response = api.getSimpleCoverList()
            // On failure the uncovered list keeps its previous value, unlike fetchCertificates.
            // Null data on success becomes an empty list.
            if (response != null && response.isSucceed() ) {
                 updateState {
                     copy(unCoverCertificateList = response.data ?: mutableListOf())
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }
    //加载便捷歌曲创造列表
    fun fetchMusicList() {
        // 设置加载状态
        homeViewModel.setLoadingState("HISTORY", true)
        viewModelScope.launch(Dispatchers.IO + MusicListFailureHandler(CoroutineExceptionHandler, this)) {
            val api = ApiClient.instance.createApiService()
            val response = api.getSimpleList()
            // Same as fetchSimpleCovers: a failure leaves unCertificateList untouched, and null
            // data on success becomes an empty list.
            if (response != null && response.isSucceed() ) {
                 updateState {
                    copy(unCertificateList = response.data ?: mutableListOf())
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }
    fun deleteMusic(musicId: Int) {
        viewModelScope.launch(Dispatchers.IO + HistoryDeleteFailureHandler(CoroutineExceptionHandler, this)) {
            // 设置加载状态
            homeViewModel.setLoadingState("HISTORY", true)
            val request =  DeleteMusicRequest(musicId = musicId)
            val response = ApiClient.instance.createApiService().deleteMusic(request)
            if (response != null && response.isSucceed() ) {
                //根据musicId 移除列表中的对应歌曲
                val tempList = _uiState.value.historyList.filter {
                    it.id != musicId
                }.toMutableList()
                // For example, 10 items minus one leaves 9, which is less than 10, so the UI
                // reloads page 1 to fill the page. With 15 items, 14 remain and the list is only
                // trimmed.
                if (tempList.size < PAGE_SIZE) {
                    updateState {
                        copy(shouldReloadList = true, pageNum = 1, historyList = tempList, showActionMenu = false)
                    }
                }else{
                    updateState {
                        copy(historyList = tempList, showActionMenu = false)
                    }
                }
                EventBus.getDefault().post(event = "event_music_delete_succeed",musicId)
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }

    fun separateMusic(musicId: Int) {
        viewModelScope.launch(Dispatchers.IO + SeparateFailureHandler(CoroutineExceptionHandler, this)) {
            // 设置加载状态
            homeViewModel.setLoadingState("HISTORY", true)
            val request =  SeparateRequest(musicId = musicId)
            val response = ApiClient.instance.createApiService().separate(request)
            // On success the user and the list are refreshed. The new LazyListState resets scroll
            // to the top of the reloaded list.
            if (response != null && response.isSucceed() ) {
                EventBus.getDefault().post(event = "event_refresh_user")
                EventBus.getDefault().post(event = "event_separate_succeed")
                updateState {
                    copy(shouldReloadList = true, listState = LazyListState())
                }
            }else if(response != null && response.code == 203){
                withContext(Dispatchers.Main) {
                    ShowFirstNoticeLambda()
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
        }
    }

    fun setUserState(state: UserSystemViewModel.Status) {
        // Clears the shared loading flag before the status is stored, so whichever status arrives,
        // the spinner ends.
        homeViewModel.setLoadingState("HISTORY", false)
        updateState { copy(userState = state)  }
    }


    fun resumePolling() {
        Logger.logDebug(message = "开始轮询")
        // Any earlier poll job is cancelled first, so a repeated call does not start a second
        // loop.
        pollJob?.cancel()
        polling = true
        startPolling()
    }
    fun stopPolling() {
        Logger.logDebug(message = "停止轮询")
            polling = false
            // 取消协程
            pollJob?.cancel()
    }
    
    /**
     * 合并轮询返回的数据到现有列表
     * 只更新相同的item（根据id匹配），不重置列表
     */
    private fun mergeRefreshedItems(refreshList: List<MusicHistoryBean>) {
        val currentList = _uiState.value.historyList
        // Skipped when either list is empty. Otherwise, each current item is replaced by the
        // refreshed item with the same id, keeping list order and length.
        if (currentList.isNotEmpty() && refreshList.isNotEmpty()    ) {
            val mergedList = currentList.map { item ->
                val refreshedItem = refreshList.find { it.id == item.id }
                refreshedItem ?: item
            }.toMutableList()
            updateState { copy(historyList = mergedList) }
            EventBus.getDefault().post(event = "event_refresh_playing_item")
        }
    }

    /**
     * 更新已完成的歌曲
     */
    private fun updateCompletedItems(completedItems: MutableList<MusicHistoryBean>) {
        // 更新历史列表中的项目
        val updatedList = _uiState.value.historyList.map { item ->
            completedItems.find { it.id == item.id } ?: item
        }.toMutableList()
        updateState { copy(historyList = updatedList) }
    }
    
    // Callers write either copy(...) or it.copy(...).
    fun updateState(update: HistoryUiState.(HistoryUiState) -> HistoryUiState) {
        // MutableStateFlow.update retries when another writer changes the value in between, so an
        // update lambda can run more than once and should only build the new state.
        _uiState.update { it.update(it) }
    }


    /**
     * pollingIds is rebuilt here; completed ids leave it through RemovePollingIdsLambda.
     */
    private fun refreshPollingIds(
        ids: List<Int>?,
        currentState: Lifecycle.State = Lifecycle.State.RESUMED
    ) {
        // The work runs on the main dispatcher. Polling is stopped before pollingIds is cleared
        // and refilled, so the list is rebuilt after the old loop has been told to stop.
        viewModelScope.launch(Dispatchers.Main) {
            stopPolling() // 停止当前轮询

            pollingIds.clear()
            ids?.let { pollingIds.addAll(it) }
            Logger.logDebug(message = "更新后的轮询ids: ${ids?.toString()}")
            // Callers in this class use the default RESUMED, so polling always restarts here.
            // Passing any other state leaves polling stopped with the new ids stored.
            if (currentState == Lifecycle.State.RESUMED){
                resumePolling()
            }

        }
    }

    fun submitFeedback(musicId: Int, title: String?, filePath: String?,generateType:Int = 0) {
        // Nothing is sent when both title and filePath are null or empty.
        if (!title.isNullOrEmpty() || !filePath.isNullOrEmpty()) {
            viewModelScope.launch(Dispatchers.IO + FeedbackFailureHandler(CoroutineExceptionHandler, this)) {
                // 设置加载状态
                homeViewModel.setLoadingState("HISTORY", true)
                // 创建 MultipartBody.Builder
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                builder.addFormDataPart("id", musicId.toString())
                builder.addFormDataPart("generateType", generateType.toString())

                // 添加参数
                if (!title.isNullOrEmpty()) {
                    builder.addFormDataPart("title", title)
                }

                // 添加图片（如果有）
                if (!filePath.isNullOrEmpty()) {
                    val file = File(filePath)
                    // A path to a missing file adds no image part, but the request is still sent
                    // with the other fields.
                    if (file.exists()) {
                        val imageRequestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                        builder.addFormDataPart("image", file.name, imageRequestBody)
                    }
                }
                // 构建请求体
                val requestBody = builder.build()
                // 调用 API
                val response = ApiClient.instance.createApiService().updateMusic(requestBody)
                // Built from which inputs were non-empty, not from what was uploaded. For example,
                // a title plus a path to a missing file still records "title, cover".
                val contentList = mutableListOf<String>()
                if (!title.isNullOrEmpty()) {
                    if(!filePath.isNullOrEmpty()){
                        contentList.add("title")
                        contentList.add("cover")
                    }else{
                        contentList.add("title")
                    }
                } else if(!filePath.isNullOrEmpty()){
                    contentList.add("cover")
                }
                if (response != null && response.isSucceed()) {
                    withContext(Dispatchers.Main) {
                        EventBus.getDefault().post(event = "event_music_edit_succeed")
                    }
                    // Type 0 reloads the main history list from the top. Any other type posts the
                    // cover-history refresh event instead.
                    if (generateType == 0 ){
                        updateState {
                            copy(shouldReloadList = true, listState = LazyListState())
                        }
                     }else{
                        EventBus.getDefault().post(event = "event_refresh_cover_history")
                    }
                    val params = Bundle()
                    params.putString("songEditContent", contentList.joinToString(", "))
                    AnalyticsLogger.logEvent("music_edit_successful",params)
                }else{
                    val params = Bundle()
                    params.putString("music_edit_failed", contentList.joinToString(", "))
                    AnalyticsLogger.logEvent("music_edit_successful",params)
                }
                // 完成加载状态
                homeViewModel.setLoadingState("HISTORY", false)
            }
        }
    }

    fun saveToMediaStore(file: File) {
        val resolver = AppContext.getContext().contentResolver
        // Names the entry after the source file and marks it as audio/mpeg whatever the file's
        // real format is.
        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg") // MP3 类型
            // On Q and later the entry is placed under Music via RELATIVE_PATH. Older versions
            // record a path in the public Music directory in DATA instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
            } else {
                put(MediaStore.Audio.Media.DATA, File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), file.name).absolutePath)
            }
        }
        // If the insert returns no uri, nothing is copied and the method returns quietly.
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            // The source file is copied byte for byte into the new MediaStore entry, and both
            // streams are closed by use.
            resolver.openOutputStream(uri).use { os ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(os!!)
                }
            }
        }
    }
    //合并歌曲
    fun concatMusic(musicType: Int = 0, engineType: Int, audioId: Int) {
        Logger.logDebug(message = "musicType: $musicType engineType: $engineType audioId: $audioId")
        // The analytics event is logged before the request, so it is recorded whether or not the
        // concat succeeds.
        val params = Bundle()
        params.putString("createType", "getWholeSong")
        AnalyticsLogger.logEvent("request_creation", params)

        viewModelScope.launch(Dispatchers.IO + ConcatFailureHandler(CoroutineExceptionHandler, this)) {
            // 设置加载状态
            homeViewModel.setLoadingState("HISTORY", true)
            val request =  ConcatRequest(musicType = musicType, engineType = engineType, audioId = audioId)

            val response = ApiClient.instance.createApiService().concat(request = request)
            // Success refreshes the user and asks for a list reload from the top. A failed
            // response only clears the loading flag.
            if (response != null && response.isSucceed() ) {
                EventBus.getDefault().post(event = "event_refresh_user")
                updateState {
                    copy(shouldReloadList = true, listState = LazyListState())
                }
            }
            // 完成加载状态
            homeViewModel.setLoadingState("HISTORY", false)
         }
    }
    fun downloadFile(fileUrl: String, originFile: File) {
        // The status is reset to Idle first so that an earlier Success or Error is not shown for
        // this download.
        updateState {
            copy(userState = UserSystemViewModel.Status.Idle)
        }

        viewModelScope.launch(Dispatchers.IO + HistoryFileCleanupHandler(CoroutineExceptionHandler, this, originFile)) {
            // 设置加载状态
            homeViewModel.setLoadingState("HISTORY", true)
            if (fileUrl.isEmpty() || originFile.absolutePath.isEmpty()){
                homeViewModel.setLoadingState("HISTORY", false)
                updateState {
                    copy(userState = UserSystemViewModel.Status.Error("fileUrl saveFile is null", -1))
                }
                // deleteOnExit only schedules removal for when the VM shuts down. The file is not
                // removed now.
                originFile.deleteOnExit()
                return@launch
            }
            // Makes sure the public Music directory exists, which is where the pre-Q DATA path in
            // saveToMediaStore points.
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            Logger.logDebug("start download ")
            // An existing file at originFile is reused without downloading. Only a missing file is
            // fetched from fileUrl.
            if (!originFile.exists()) {
                val isSuccess = FileDownloader.downloadFile(fileUrl, originFile.absolutePath)
                if(!isSuccess){
                    Logger.logDebug(" download failed")
                    homeViewModel.setLoadingState("HISTORY", false)
                    updateState {
                        copy(userState = UserSystemViewModel.Status.Error("download error", -1))
                    }
                    // A failed download deletes whatever was written to originFile, so a later
                    // call does not reuse a partial file as if it were complete.
                    originFile.delete()
                    return@launch
                }
            }
            // Runs on the IO dispatcher. Once saveToMediaStore returns, the status becomes Success
            // and the local copy is scheduled for deletion when the VM exits.
            saveToMediaStore(originFile)
            homeViewModel.setLoadingState("HISTORY", false)
            updateState {
                copy(userState = UserSystemViewModel.Status.Success("Success"))
            }
            originFile.deleteOnExit()
            Logger.logDebug("download success")
        }
    }

}
