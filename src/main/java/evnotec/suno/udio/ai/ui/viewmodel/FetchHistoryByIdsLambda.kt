/*
 * Requests the history entries for a list of ids and writes the outcome into the view model's
 * state. A non-empty list from a successful call replaces historyItems and shows the list; any
 * other outcome empties the list and hides it.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object FetchHistoryByIdsLambda {
	suspend operator fun invoke(ids: List<Int>, model: HistoryViewModel) {
		// JsonUtils serializes the ids, and the result is placed under the key ids in a hand-built
		// JSON object.
		val json = """{"ids":${JsonUtils.toJson(ids)}}"""
		val mediaType = "application/json; charset=utf-8".toMediaType()
		val requestBody = json.toRequestBody(mediaType)
		val apiService = ApiClient.createApiService()
		val response = apiService.getGenerateListByIds(requestBody)
		Logger.debug("结果：${response}")
		// A null response, null data, a failed call or an empty list all take the branch that
		// empties historyItems.
		response?.data?.takeIf { response.isSucceed() && it.isNotEmpty() }?.let { data ->
			model.updateState {
				it.copy(
					historyItems = data,
					showHistoryList = true,
				)
			}
		} ?: run {
			model.updateState {
				it.copy(
					historyItems = arrayListOf(),
					showHistoryList = false,
				)
			}
		}
	}
}
