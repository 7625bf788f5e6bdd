/*
 * Holds the state of a cover-music screen in one CoverUiState flow and drives it from network
 * calls: paged generation history, template categories, user templates, and create and delete
 * actions. Every change goes through updateState, so coroutines on IO and Main both replace the
 * whole state with a modified copy. Loading a history page collects the unfinished task ids and
 * hands them to restartPolling, whose loop re-queries those ids every 10 seconds and merges
 * results into the list until all finish or a request fails. Fetching categories selects the "all"
 * tab and starts a second loop that re-reads user templates every 10 seconds while any of them is
 * incomplete. Each loop runs only while its flag is set and its job is active; the start methods
 * cancel the previous job before launching, and the stop methods clear the flag and cancel.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.bean.CoverTemplateTabBean
import evnotec.suno.udio.ai.bean.isCompleted
import evnotec.suno.udio.ai.ext.removeAllWhere
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.CreateAiMusic
import evnotec.suno.udio.ai.service.vo.DeleteMusicRequest
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.isTaskCompleted
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CopyOnWriteArrayList

/**
 * All coroutines run in viewModelScope, so both poll loops and any pending request end when the
 * ViewModel is cleared.
 */
@StabilityInferred(parameters = 0)
class CoverViewModel : ViewModel() {

    // 单一事实来源
    private val _uiState = MutableStateFlow(CoverUiState())
    /**
     * Gate for the status loop: startPolling sets it before launching, and stopPolling clears it.
     */
    private var polling = false

    /**
     * The running status loop, kept so that a new start or a stop can cancel it.
     */
    private var pollJob: Job? = null
    /**
     * Gate for the user-template loop, set by startModelPolling and cleared by stopModelPolling.
     */
    private var modelPolling = false

    /**
     * The running user-template loop, cancelled and replaced on each startModelPolling.
     */
    private var modelPollJob: Job? = null

    /**
     * Task ids still waiting for a finished result. Cleared, filled and pruned only on the Main
     * dispatcher, from restartPolling and pollGenerateStatus; the poll loop reads it on IO, so it
     * is a copy-on-write list.
     */
    private val pollIds = CopyOnWriteArrayList<Int>()



    // ==================== 核心业务方法 ====================

    /**
     * 加载 Cover 音乐生成列表 (历史记录)
     */
    fun loadPage(pageNum: Int = 1) {
        // Without a login no request is made; only needRefresh is cleared, so the screen stops
        // asking for a refresh.
        if (!UserHelper.isLoggedIn()) {
            updateState { it.clearRefreshing() }
            return
        }
        Logger.logDebug("加载第${pageNum}页的数据")
        // Page 1 marks a pull-to-refresh and any other page marks a load-more; for example,
        // pageNum 3 gives isRefresh false and isLoading true.
        updateState { it.setPageLoading(pageNum) }
        // 启动协程
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            e.printStackTrace() // 记录日志
            // Any exception from the request or from onPageResponse ends up here and turns the
            // page into a load error, keeping the requested page number.
            setPageError(pageNum)
        }) {
            val response =
                ApiClient.createApiService().getCoverGenerateList(pageNum = pageNum)
            // onPageResponse runs on the IO thread, and it also restarts status polling for
            // whatever is still unfinished.
            onPageResponse(pageNum, response)

        }
    }

        /**
         * 获取 Cover 模板分类列表
         */
        fun fetchCoverTemplates() {

            // On an exception the tabs are emptied and loading is cleared, so no category is shown
            // and model polling does not start.
            viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
                updateState {
                    it.copy(
                        isLoading = false,
                        templateTabs = arrayListOf(),
                    )
                }
            }) {
                val response = ApiClient.createApiService().queryCoverTemplateCate()

                // 更新基础状态
                updateState {
                    // Publishes the tabs right away; the loop below then inserts into the same
                    // category item lists that this state already holds.
                    it.copy(
                        isLoading = false,
                        templateTabs = if (response?.isSucceed == true) {
                            response.data
                        } else arrayListOf(),
                    )
                }

                if (response != null && response.isSucceed && !response.data.isNullOrEmpty()) {
                    val categories = response.data
                    var customList = arrayListOf<CoverTemplateBean>()
                    var allTabIndex = 0

                    // Mutates each category's own item list so that DEFAULT_TEMPLATE sits at index
                    // 0; a category whose items are null gets nothing. If several categories are
                    // flagged isAll, the last one wins, and with none flagged the first tab, index
                    // 0, is selected.
                    categories.forEachIndexed { index, cat ->
                        cat.items?.add(0, DEFAULT_TEMPLATE)
                        if (cat.isCustom) {
                            // Written to the shared companion field, so every instance sees the
                            // index found by the most recent fetch.
                            customCategoryIndex = index
                            customList = cat.items ?: arrayListOf()
                        }
                        if (cat.isAll) {
                            allTabIndex = index

                        }
                    }

                    // 更新分类和私有模板
                    updateState {
                        // customList is the custom category's list with the default entry at its
                        // head, which selectTab shows when that tab is chosen.
                        it.copy(
                            isLoading = false,
                            templateTabs = categories,
                            customTemplateList = customList
                        )
                    }

                    // 默认选中“全部”分类
                    selectTab(allTabIndex)

                    // 启动模型状态轮询
                    startModelPolling()
                }else{
                    // 更新基础状态
                    updateState {
                        // A failed or empty response leaves no tabs and no selection, and model
                        // polling is not started.
                        it.copy(
                            isLoading = false,
                            templateTabs = arrayListOf(),
                        )
                    }
                }
            }
        }

        /**
         * 轮询用户模板列表 (状态更新)
         */
        fun pollUserTemplates() {
            // Stored so that startModelPolling and stopModelPolling can cancel it; when
            // modelPolling is false the loop body never runs.
            modelPollJob =
                viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                    e.printStackTrace()
                }) {
                    while (isActive && modelPolling) {
                        // 用户未登录，停止轮询
                        if (!UserHelper.isLoggedIn()) {
                            return@launch
                        }

                        // 请求接口
                        val response = ApiClient.createApiService().queryCoverUserTemplate()

                        if (response != null && response.isSucceed) {
                            // The default entry always comes first, so two user templates, for
                            // example, give a list of three.
                            val newList = arrayListOf(DEFAULT_TEMPLATE) // 默认项
                            if (!response.data.isNullOrEmpty()) {
                                newList.addAll(response.data)
                            }
                            // Only when the custom tab is on screen does the visible grid change;
                            // otherwise just the stored custom list is refreshed for a later
                            // selectTab.
                            if (_uiState.value.curTabIndex == customCategoryIndex) {
                                // 更新 UI
                                updateState {
                                    it.copy(
                                        templateList = newList,
                                        customTemplateList = newList,
                                    )
                                }
                            } else {
                                // 更新 UI
                                updateState {
                                    it.copy(
                                        customTemplateList = newList,
                                    )
                                }
                            }

                            // Looks for any template that is not completed yet; with null or empty
                            // data none is found and polling stops.
                            val hasProcessing = response.data?.firstOrNull {
                                !it.isCompleted
                            }

                            // 如果没有没完成的项目，停止轮询
                            if (hasProcessing == null) {
                                // stopModelPolling cancels this very job, so the coroutine ends at
                                // its next suspension point, and the flag check below also ends
                                // the loop.
                                stopModelPolling()
                            } else {
                                // 间隔 10 秒
                                delay(10000)
                            }
                        }

                        // 再次检查状态，防止停止后还在 delay
                        if (!isActive || !modelPolling) break
                        // A logout during the wait ends the loop without touching the lists.
                        if (!UserHelper.isLoggedIn()) break
                    }
                }
        }

        /**
         * 开始轮询生成状态 (任务状态)
         */
        fun pollGenerateStatus() {
            // Runs only while polling is true, which startPolling sets before it calls this; with
            // the flag false the coroutine ends at once.
            pollJob = viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
            }) {
                while (isActive && polling) {
                    // Ends once every tracked task has finished and been pruned, or after logout;
                    // in that case the flag stays true but the job is done.
                    if (pollIds.isEmpty() || !UserHelper.isLoggedIn()) {
                        break
                    }
                    // 构造请求 JSON
                    val idsJson = "{\"ids\":" + JsonUtils.toJson(pollIds) + "}"
                    Logger.logDebug("轮询的json: $idsJson")
                    val mediaType = "application/json; charset=utf-8".toMediaType()
                    val requestBody = idsJson.toRequestBody(mediaType)
                    val response = ApiClient.createApiService().getCoverGenerateListByIds(requestBody)
                    Logger.logDebug("轮询结果：$response")

                    // A failed call or an empty result stops polling altogether; only a later
                    // restartPolling or startPolling resumes it.
                    if (response?.isSucceed == true && !response.data.isNullOrEmpty()) {
                        refreshHistory(response.data!!)

                        // 已完成的任务不再轮询
                        val filtered = (response.data!!).filter { it.isTaskCompleted }.toMutableList()
                        if(filtered.isNotEmpty()){
                            withContext(Dispatchers.Main){
                                filtered.forEach{
                                    pollIds.remove(it.id)
                                }
                            }
                        }
                        // The wait comes after the pruning, so when the last task completes, the
                        // loop still sleeps 10 seconds before the empty check ends it.
                        delay(10000)
                    }else{
                        stopPolling()
                    }
                }
            }
        }

        // ==================== 辅助逻辑方法 ====================

        /**
         * 刷新状态更新到 UI
         */
        private fun refreshHistory(refreshList: List<MusicHistoryBean>) {
            // Only entries already in the list are replaced, matched by id, so order and size stay
            // the same and returned items not in the list are ignored. For example, current ids 3,
            // 4, 5 refreshed with item 4 give 3, the new 4, and 5.
            val currentList = _uiState.value.historyList
            if (currentList.isEmpty() || refreshList.isEmpty()) return
            val updatedList = currentList.map { current ->
                refreshList.find { it.id == current.id } ?: current
            }.toMutableList()

            // The playing-item event is posted after every non-empty merge, whether or not any
            // item actually changed.
            updateState { it.copy(historyList = updatedList) }

            // 通知刷新正在播放的条目
            EventBus.getSender().post(String::class.java, "event_refresh_playing_item", "event_refresh_playing_item")
        }

        /**
         * 重置所有标签页状态
         */
        fun resetTabs() {
            // Both loops stop first so that neither can write results back after the lists are
            // cleared.
            stopPolling()
            stopModelPolling()
            // The custom list goes back to just the default entry; the visible grid is reset as
            // well only when the custom tab is the current one.
            if (customCategoryIndex == _uiState.value.curTabIndex) {
                updateState {
                    it.copy(
                        historyList = arrayListOf(),
                        templateList = arrayListOf(DEFAULT_TEMPLATE),
                        customTemplateList = arrayListOf(DEFAULT_TEMPLATE)
                    )
                }
            } else {
                updateState {
                    it.copy(
                        historyList = arrayListOf(),
                        customTemplateList = arrayListOf(DEFAULT_TEMPLATE)
                    )
                }
            }
        }

        /**
         * 选中自定义分类并开始模型轮询
         */
        fun selectCustomTab() {
            // If no custom category has been found the index is -1, so selectTab leaves the state
            // unchanged, yet model polling still starts.
            selectTab(customCategoryIndex)
            startModelPolling()
        }

        // 重启轮询
        fun restartPolling(genIds: List<Int>?, targetState: Lifecycle.State? = Lifecycle.State.RESUMED) {
            // Stops the running loop before the id list is replaced, and a null genIds leaves the
            // list empty. Any targetState other than RESUMED, null included, only stores the ids
            // without starting, so a later startPolling picks them up.
            viewModelScope.launch(Dispatchers.Main) {
                stopPolling()
                pollIds.clear()
                if (genIds != null) {
                    pollIds.addAll(genIds)
                }
                Logger.logDebug("更新后的轮询ids: ${genIds?.toString()}")
                if (targetState == Lifecycle.State.RESUMED) {
                    startPolling()
                }
            }
        }

        fun startPolling() {
            Logger.logDebug("开始轮询")
            // Cancels the earlier loop so that repeated starts do not stack; the flag must be set
            // before the launch because the loop checks it on its first pass.
            pollJob?.cancel()
            polling = true
            pollGenerateStatus()
        }

        fun startModelPolling() {
            Logger.logDebug("模型开始轮询")
            // Same order as startPolling: cancel the old job, set the flag, then launch.
            modelPollJob?.cancel()
            modelPolling = true
            pollUserTemplates()
        }

        fun stopPolling() {
            Logger.logDebug("停止轮询")
            // Clearing the flag and cancelling both end the loop: cancellation interrupts a
            // pending delay, and the flag ends a pass that reaches its check without suspending.
            polling = false
            pollJob?.cancel()
        }


        fun stopModelPolling() {
            Logger.logDebug("模型停止轮询")
            // Also called from inside the template loop itself once no template is left
            // processing.
            modelPolling = false
            modelPollJob?.cancel()
        }

        fun updateState(update: (CoverUiState) -> CoverUiState) {
            // MutableStateFlow.update retries the lambda until its compare-and-set succeeds, so
            // updates from IO and Main coroutines are not lost; the lambda may run more than once
            // and should only build a new state.
            _uiState.update { update(it) }
        }


    private fun CoverUiState.clearRefreshing(): CoverUiState {
        // Used when loading is skipped because the user is not logged in.
        return copy(needRefresh = false)
    }

    private fun CoverUiState.setPageLoading(pageNum: Int): CoverUiState {
        return copy(
            loadState = LoadState(
                isRefresh = pageNum == 1,
                isLoading = pageNum != 1,
            )
        )
    }

        fun getUiState(): StateFlow<CoverUiState> {
           // Callers get a read-only view and cannot set the state directly.
           return  _uiState.asStateFlow()
        }

        private fun setPageError(pageNum: Int) {
            updateState { it.setPageError(pageNum) }
        }

        /**
         * Keeps the current list; needRefresh is cleared and a fresh LoadState with only
         * isLoadError set drops any refresh or load-more indicator.
         */
        private fun CoverUiState.setPageError(pageNum: Int): CoverUiState {
            return this.copy(
                needRefresh = false,
                pageNum = pageNum,
                loadState = LoadState(
                    isLoadError = true
                ),
            )
        }

        private fun onPageResponse(
            pageNum: Int,
            response: BaseResponse<List<MusicHistoryBean>>?
        ) {
            // Page 1 replaces the history, and later pages append to the list already in state;
            // for example, 20 shown items plus a page of 20 give 40.
            if (response?.isSucceed == true) {
                var list: MutableList<MusicHistoryBean> = response.data?.toMutableList() ?: arrayListOf()
                if (pageNum != 1) {
                    val currentList = _uiState.value.historyList.toMutableList()
                    currentList.addAll(list)
                    list = currentList
                }
                updateState { it.setPageResult(response, pageNum, list) }
                // The playing-item event goes out only for page 1, when the list has been rebuilt
                // from scratch.
                if (pageNum == 1) {
                    EventBus.getSender().post(String::class.java, "event_refresh_playing_item", "event_refresh_playing_item")
                }
            } else {
                setPageError(pageNum)
            }
            Logger.logDebug("第${pageNum}页的数据：$response")
            // 拿到所有未完成的，启动所有的轮询
            val ids = _uiState.value.historyList.filter {
                !it.isTaskCompleted
            }.map { it.id }
            restartPolling(ids)
        }

        private fun CoverUiState.setPageResult(
            response: BaseResponse<*>,
            pageNum: Int,
            historyList: MutableList<MusicHistoryBean>
        ): CoverUiState {
            // Every loading flag is cleared, and canLoadMore is the inverse of the response's
            // isLastPage.
            return this.copy(
                needRefresh = false,
                pageNum = pageNum,
                loadState = LoadState(
                    isRefresh = false,
                    isLoading = false,
                    canLoadMore = !response.isLastPage,
                ),
                historyList = historyList,
            )
        }

        fun selectTab(index: Int) {
            // 获取选中的分类
            val selectedCategory = _uiState.value.templateTabs.getOrNull(index) ?: return
            var subList: List<CoverTemplateBean>
            // 自定义分类使用私有模板列表
            if (selectedCategory.isCustom) {
                // The custom tab reads customTemplateList, which pollUserTemplates and
                // removeTemplateById keep current; every other tab gets a copy of its category's
                // items.
                subList = _uiState.value.customTemplateList
            } else {
                subList = selectedCategory.items?.toMutableList() ?: arrayListOf()
            }
            // 更新当前分类的模板列表,以及模板列表
            updateState {
                it.setSelectedTab(selectedCategory, index, subList)
            }
        }

        private fun CoverUiState.setSelectedTab(
            selectedCategory: CoverTemplateTabBean,
            index: Int,
            subList: List<CoverTemplateBean>
        ): CoverUiState {
            // A new LazyGridState puts the grid back at the top. curItemIndex is -1 for the custom
            // tab and 1 otherwise, the entry right after the DEFAULT_TEMPLATE that
            // fetchCoverTemplates puts at index 0.
            return this.copy(
                curTabIndex = index,
                curItemIndex = if (selectedCategory.isCustom) -1 else 1,
                verticalScrollState =  LazyGridState(),
                templateList = subList
            )
        }

        /**
         * 创建 Cover 音乐 (生成任务)
         */
        fun createCoverMusic(id: Int, songId: Int) {
            // 构造请求体
            val request = CreateAiMusic(id, songId)

            // An exception only clears loading; no event is posted and no message is shown.
            viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
                updateState { it.copy(isLoading = false) }
            }) {
                // 1. 显示全局 Loading
                updateState { it.copy(isLoading = true) }
                // 2. 调用接口
                val response = ApiClient.createApiService().createCoverMusic(request)

                // 3. 处理结果
                if (response != null && response.isSucceed) {
                    // 创建成功，发送通知
                    updateState { it.copy(isLoading = false) }
                    // The rest of the app learns of the new task only through this event; this
                    // method does not start status polling itself.
                    EventBus.getSender().post(String::class.java, "event_create_cover_music_succeed", "event_create_cover_music_succeed")
                }

                // 4. 特殊错误码处理
                if (response != null && response.code == 210) {
                    // Code 210 gets its own message, shown on Main because a toast needs the main
                    // thread; loading is cleared afterwards on every path.
                    withContext(Dispatchers.Main) {
                        // 弹出提示
                        showToastResource(AppContext.getContext(), R.string.cover_create_error)
                    }
                }

                // 5. 隐藏 Loading
                updateState { it.copy(isLoading = false) }
            }
        }

        /**
         * 删除生成的历史记录
         */
        fun removeHistoryById(id: Int) {
            // An exception only clears loading; the list and the delete event are left untouched.
            viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
                updateState { it.copy(isLoading = false) }
            }) {
                // 更新 UI 为加载中
                updateState { it.copy(isLoading = true) }

                val request = DeleteMusicRequest(id)
                val response = ApiClient.createApiService().deleteCoverMusic(request)

                if (response != null && response.isSucceed) {
                    // 从本地列表中移除该 Item
                    val currentList = _uiState.value.historyList
                    val newList = currentList.filter { it.id != id }.toMutableList()

                    // Fewer than 10 remaining entries make the state ask for a reload from page 1.
                    // For example, deleting one of 10 leaves 9 and sets needRefresh, while
                    // deleting one of 25 leaves 24 and only shrinks the list.
                    if ((newList.size) < 10) {
                        // 剩余不足 10 条，标记刷新并回到第一页
                        updateState {
                            it.copy(
                                isLoading = false,
                                needRefresh = true,
                                pageNum = 1,
                                historyList = newList
                            )
                        }
                    } else {
                        // 更新列表
                        updateState { it.copy(isLoading = false, historyList = newList) }
                    }
                    // Posted only when the delete succeeded.
                    EventBus.getSender().post(Int::class.javaObjectType, "event_music_delete_succeed", id)
                }


                // 恢复正常 UI 状态
                updateState { it.copy(isLoading = false) }
            }
        }

        /**
         * 删除模板
         */
        fun removeTemplateById(id: Int) {
            viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
                updateState { it.copy(isLoading = false) }
            }) {

                // 更新 UI 为加载中
                updateState { it.copy(isLoading = true) }

                val request = DeleteMusicRequest(id)
                val response = ApiClient.createApiService().deleteCoverTemplate(request)

                // On success both the stored custom list and the visible grid get the filtered
                // list, whichever tab is current.
                if (response != null && response.isSucceed) {
                    // 从本地列表中移除该 Item
                    val currentList = _uiState.value.customTemplateList
                    val newList = currentList.toMutableList()
                    // Removes every entry with that id, not just the first one.
                    newList.removeAllWhere { it.id == id }
                    updateState {
                        it.copy(
                            customTemplateList = newList,
                            templateList = newList
                        )
                    }
                }

                // 恢复正常 UI 状态
                updateState { it.copy(isLoading = false) }
            }
        }

        companion object {
            /**
             * Shared by every instance of this class, not per screen. Holds the index of the
             * custom category found by fetchCoverTemplates, or -1 before one is found. Compared
             * with curTabIndex to decide whether template updates must also go to the visible grid.
             */
            var customCategoryIndex = -1
            /**
             * Put at the head of every category list and every user-template list; resetTabs uses
             * it alone as the empty list.
             */
            val DEFAULT_TEMPLATE = CoverTemplateBean(-1, null, null, null, null, -1, 1, 0)
        }
}
