/*
 * Builds Paging 3 Pagers with integer page keys from an AppPagingConfig. createPager copies the
 * config into a PagingConfig and wraps a caller-supplied load lambda in a PagingSource.
 * createResponsePager sits on top of it. It turns a (pageNum, pageSize) call that returns a
 * BaseResponse list into Page or Error results. It starts at page 1 and stops once the response
 * reports its last page.
 */
package evnotec.suno.udio.ai.pager

import androidx.lifecycle.ViewModel
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import evnotec.suno.udio.ai.service.vo.BaseResponse

fun <V : Any> ViewModel.createPager(
    config: AppPagingConfig = AppPagingConfig(),
    initialKey: Int? = null,
    loadData: (suspend (params: PagingSource.LoadParams<Int>) -> PagingSource.LoadResult<Int, V>)
): Pager<Int, V> {
    val pagingConfig = PagingConfig(
        pageSize = config.pageSize,
        prefetchDistance = config.prefetchDistance,
        enablePlaceholders = config.enablePlaceholders,
        initialLoadSize = config.initialLoadSize, // 首屏加载数量
        maxSize = config.maxSize
    )
    // The factory lambda builds a new PagingSource each time it is called, because Paging needs a
    // fresh instance after every invalidation.
    return Pager(
        config = pagingConfig,
        initialKey = initialKey,
        pagingSourceFactory = {
            object : PagingSource<Int, V>() {
                /**
                 * Recovers the key of the page nearest the last viewed position. A page with
                 * prevKey 2 gives 3, and a first page with nextKey 2 gives 1. The result is null
                 * when nothing is loaded or the page has neither key, and createResponsePager then
                 * falls back to page 1.
                 */
                override fun getRefreshKey(state: PagingState<Int, V>): Int? {
                    val anchorPosition = state.anchorPosition ?: return null
                    val anchorPage = state.closestPageToPosition(anchorPosition)
                    if (anchorPage?.prevKey != null) {
                        return anchorPage.prevKey!! + 1
                    } else if (anchorPage != null) {
                        return (anchorPage.nextKey ?: return null) - 1
                    }
                    return null
                }

                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, V> {
                    return loadData.invoke(params)
                }
            }
        }
    )
}

/**
 * Every page is asked for with pageSize, so page numbers keep their place: with the defaults the
 * requests are (page 1, 10), then (page 2, 10).
 */
fun <T : Any> ViewModel.createResponsePager(
    config: AppPagingConfig = AppPagingConfig(),
    callAction: suspend (pageNum: Int, pageSize: Int) -> BaseResponse<List<T>>?
): Pager<Int, T> {
    val defaultPageNum = 1
    return createPager(
        config = config,
        initialKey = defaultPageNum,
        loadData = { params: PagingSource.LoadParams<Int> ->
            val page = params.key ?: defaultPageNum
            var error: Throwable? = null
            val response = try {
                // 加载指定页数据
                callAction.invoke(
                    page, // 页数
                    config.pageSize, // 单次请求的数据量
                )
            } catch (e: Throwable) {
                error = e
                null
            }
            if (response?.isSucceed() == true) {
                // Page 1 gets no prevKey, so paging never goes below it; nextKey becomes null once
                // isLastPage() is true, which ends appending.
                PagingSource.LoadResult.Page(
                    data = response.data!!,
                    prevKey = if (page > defaultPageNum) page - 1 else null,
                    nextKey = if (!response.isLastPage()) page + 1 else null
                )
            } else {
                // 请求异常优先，否则用服务端返回的消息
                PagingSource.LoadResult.Error(
                    throwable = error ?: Exception(response?.msg),
                )
            }
        },
    )
}
