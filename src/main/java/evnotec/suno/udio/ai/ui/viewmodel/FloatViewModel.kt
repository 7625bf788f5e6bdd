/*
 * Holds the state of a floating music player and keeps it in step with AiMusicPlayHelper. Playback
 * events arrive through one shared listener and are turned into copies of an immutable
 * FloatViewState, which is published through a StateFlow. play() records the track, starts
 * playback and registers the listener. detachListener() and attachListener() let the host unhook
 * and rehook that same listener. stopMusicById() pauses playback and clears the track only when
 * the given id matches the current history entry.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.annotation.OptIn
import androidx.lifecycle.ViewModel
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.utils.Logger

@OptIn(UnstableApi::class)
class FloatViewModel : ViewModel() {
    companion object {
        const val TAG = "FloatViewModel"
        /**
         * Sentinel id for "no track", carried by EMPTY_MUSIC_ITEM, which is the default state and
         * the value that stopMusicById() restores.
         */
        const val EMPTY_ID: String = "-10001" // 空音频Id

        val EMPTY_MUSIC_ITEM: MusicItem = MusicItem(
            artist = "",
            id = EMPTY_ID,
            title = "",
            imageLargeUrl = "",
            imageLargeUrl2 = "",
            url = ""
        )
    }

    /**
     * Every update copies this snapshot, so collectors of state always receive a new object and
     * never see it change in place.
     */
    data class FloatViewState(
        val currentMusicItem: MusicItem = EMPTY_MUSIC_ITEM,
        val currentMusicHistoryBean: MusicHistoryBean? = null,
        val isPlaying: Boolean = false,
        val isFloatViewClose: Boolean = false,
        val isShowMusicDetail: Boolean = false, // 是否开启音乐详情页
        val progress: Int = 0,
        val currentDuration: Long = 0,
        val totalDuration: Long = 0,
        val showProgressBar: Boolean = true,
        val showDownload: Boolean = false
    )

    private val _state = MutableStateFlow(FloatViewState())
    val state: StateFlow<FloatViewState> = _state

    /**
     * One listener instance is shared by play(), attachListener() and detachListener(), so
     * removing it undoes the registration made by either of them.
     */
    private val playerListener = object : AiMusicPlayHelper.PlayListener {
        override fun onReady() {
            Logger.logDebugTagged(TAG, "onPlayStart")
            // Resets the elapsed time for the new track; totalDuration falls back to 0 while the
            // helper has no player.
            updateState {
                it.copy(
                    isPlaying = true,
                    currentDuration = 0,
                    totalDuration = AiMusicPlayHelper.player?.duration ?: 0,
                    showProgressBar = false
                )
            }
        }

        override fun onPlay() {
            Logger.logDebugTagged(TAG, "onPrepare")
            // 增加加载显示
            updateState {
                it.copy(showProgressBar = true)
            }
        }

        override fun onBuffering(msg: String) {
            Logger.logDebugTagged(TAG, "onError message:$msg")
            updateState { it.copy(isPlaying = false) }
        }

        override fun onProgress(progress: Int, currentDuration: Long, totalDuration: Long) {
            // A progress tick marks the player as playing again, which clears an earlier buffering
            // or stop flag.
            updateState {
                it.copy(
                    isPlaying = true,
                    progress = progress,
                    currentDuration = currentDuration,
                    totalDuration = totalDuration
                )
            }
        }

        override fun onStop() {
            Logger.logDebugTagged(TAG, "onPlayEnd")
            updateState { it.copy(isPlaying = false) }
        }
    }

    fun detachListener() {
        AiMusicPlayHelper.removePlayListener(playerListener)
    }

    // Player logic
    fun play(musicItem: MusicItem, musicHistory: MusicHistoryBean? = null) {
        // Progress is zeroed before playback starts, so the old track's position is never shown
        // for the new one.
        updateState { it.copy(currentMusicItem = musicItem, currentMusicHistoryBean = musicHistory, isFloatViewClose = false, progress = 0, showProgressBar = false) }
        // 播放之前,将之前的进度全部清掉
        AiMusicPlayHelper.playUrl(musicItem.url, musicItem.isLocalFile)
        AiMusicPlayHelper.addPlayListener(playerListener)
    }

    fun updateFloatViewClose(isFloatViewClose: Boolean) {
        updateState { it.copy(isFloatViewClose = isFloatViewClose) }
    }

    fun attachListener() {
        AiMusicPlayHelper.addPlayListener(playerListener)
    }

    fun stopMusicById(id: Int) {
        // Only history entries can match; when currentMusicHistoryBean is null the comparison is
        // false and nothing happens.
        if (state.value.currentMusicHistoryBean?.id == id) {
            AiMusicPlayHelper.pausePlayback()
            updateState {
                it.copy(currentMusicItem = EMPTY_MUSIC_ITEM,
                    currentMusicHistoryBean = null, isFloatViewClose = true, isShowMusicDetail = false)
            }
        }
    }

    /**
     * Applies transform to the current snapshot and publishes the result, so callers change only
     * the fields they copy.
     */
    fun updateState(transform: (FloatViewState) -> FloatViewState) {
        _state.value = transform(_state.value)
    }
}
