/*
 * Loads two music lists on the IO dispatcher and publishes them through LiveData for observers.
 * Each loader launches in viewModelScope with its own exception handler, so a failure ends in a
 * posted value instead of a crash. Guide music is parsed from a bundled JSON asset, and an empty
 * list marks its failure. Newbie musics come from the API, and null marks theirs.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.reflect.TypeToken

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import evnotec.suno.udio.ai.bean.GuideMusicBean
import evnotec.suno.udio.ai.bean.MusicBean
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.JsonUtils

class MainViewModel : ViewModel() {
    val musicsLiveData: MutableLiveData<List<MusicBean>> = MutableLiveData()
    val guideMusicsLiveData: MutableLiveData<List<GuideMusicBean>> = MutableLiveData()

    fun loadGuideMusic() {
        // Only a Throwable that is not an Exception reaches this handler, since the try below
        // catches every Exception.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, ex: Throwable) {
                guideMusicsLiveData.postValue(arrayListOf())
            }
        }
        viewModelScope.launch(Dispatchers.IO + handler) {
            try {
                val json = AppContext.get().assets.open("guide_music.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
                // An empty asset posts an empty list without calling the parser.
                if (json.isEmpty()) {
                    guideMusicsLiveData.postValue(arrayListOf())
                } else {
                    // The anonymous TypeToken subclass keeps the full ArrayList<GuideMusicBean>
                    // type, which erasure would otherwise lose, so the parser can build the
                    // element objects.
                    val type = object : TypeToken<ArrayList<GuideMusicBean>>() {}.type
                    val list: ArrayList<GuideMusicBean> = JsonUtils.fromJson(json, type)
                    guideMusicsLiveData.postValue(list)
                }
            } catch (e: Exception) {
                // A missing or malformed asset leaves the guide empty
                guideMusicsLiveData.postValue(arrayListOf())
            }
        }
    }

    fun fetchNewbieMusics() {
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, ex: Throwable) {
                ex.printStackTrace()
                // Null rather than an empty list tells observers the fetch failed.
                musicsLiveData.postValue(null)
            }
        }
        viewModelScope.launch(Dispatchers.IO + handler) {
            val response = ApiClient.createApiService().musicsWithNewbieGuide()
            // Observers get null when the server reports failure or sends no data, and a
            // successful list is posted as is.
            if (response != null && response.isSucceed && response.data != null) {
                musicsLiveData.postValue(response.data)
            } else {
                musicsLiveData.postValue(null)
            }
        }
    }

    companion object {
        const val TAG = "MainModel"
    }
}
