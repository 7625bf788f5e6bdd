/*
 * Fetches one history page and passes the page number, with the raw response, to handlePage.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.service.ApiClient

object FetchHistoryPageLambda {
    
    suspend operator fun invoke(page: Int, model: HistoryViewModel) {
	    // 请求接口数据
        val apiService = ApiClient.createApiService()
        val response = apiService.getGenerateList(pageNum = page)
	    model.handlePage(page, response)
    }
    
}
