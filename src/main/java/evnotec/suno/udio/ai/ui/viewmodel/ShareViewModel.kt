/*
 * Fetches a share link for a music item and keeps the last one in a StateFlow so a repeat request
 * needs no network call. The cache holds one entry, musicId paired with shareUrl, and a fetch for
 * another id replaces it. Any failure returns an empty string.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

import evnotec.suno.udio.ai.service.ApiClient

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ShareViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow(ShareUiState())
    val uiState = mutableUiState

    /**
     * The reducer gets the current state and its result replaces it, typically a copy with changed
     * fields.
     */
    fun updateUiState(update: (ShareUiState) -> ShareUiState) {
        mutableUiState.value = update.invoke(mutableUiState.value)
    }

    suspend fun fetchShareUrl(musicId: String, shareType: Int = 0, generateType: Int = 0): String? {
        // A share link fetched earlier for the same music is reused
        val shareUrl = mutableUiState.value.takeIf { it.musicId == musicId }?.shareUrl.orEmpty()
        if (shareUrl.isNotEmpty()) {
            return shareUrl
        } else {
            return withContext(Dispatchers.IO) {
                var result = ""
                try {
                    // Ids are inserted unquoted, so musicId "12" sends {"id":12, …}.
                    val requestJson = "{\"id\":$musicId, \"type\":$shareType, \"generateType\":$generateType}"
                    val mediaType = "application/json; charset=utf-8".toMediaType()
                    val requestBody = requestJson.toRequestBody(mediaType)
                    val response = ApiClient.createApiService().getShareUrl(requestBody)
                    if (response != null && response.isSucceed) {
                        // A successful response with null data is cached as "", which the cache
                        // check treats as missing, so the next call fetches again.
                        val url = response.data ?: ""
                        updateUiState { it.copy(shareUrl = url, musicId = musicId) }
                        result = url
                    }
                } catch (ignore: Exception) {
                }
                // Stays "" when the call fails or throws.
                result
            }
        }
    }

    data class ShareUiState(val shareUrl: String = "", val showLoading: Boolean = false, val musicId: String = "")

}
