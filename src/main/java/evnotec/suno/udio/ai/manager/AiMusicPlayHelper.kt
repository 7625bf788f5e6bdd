/*
 * Plays audio through one shared ExoPlayer, and notifies registered PlayListener objects of what
 * happens. Remote URLs stream through a 1 GB least-recently-used disk cache, while local files
 * play directly. playUrl stops the player, loads the new source, swaps in a single Player.Listener
 * and starts playback. That listener turns player states into PlayListener callbacks, and once
 * playback starts it launches a main-thread loop that reports progress every 600 ms. The cache and
 * its data source factory are built lazily on the first remote play. release frees the player, and
 * a later playUrl builds a new one.
 */
package evnotec.suno.udio.ai.manager

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.Logger
import java.io.File

/**
 * Description 音频恢复播放管理帮助类
 *
 */
@UnstableApi
object AiMusicPlayHelper {
  // region CLASS_UTIL_PROP
  private const val TAG = "AiMusicPlayHelper"
  // endregion

  private var cache: SimpleCache? = null
  /**
   * Runs the progress loop on the main thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  // region VIEW_PROP

  var player: ExoPlayer? = ExoPlayer.Builder(AppContext.getContext()).build()

  /**
   * A plain list with no locking. addPlayListener keeps its entries unique.
   */
  private val playListeners: ArrayList<PlayListener> = ArrayList()

  // The one player listener, replaced on each playUrl() so callbacks are not repeated.
  private var playerListener: Player.Listener? = null

  /**
   * Built on the first remote playUrl, and building it also opens the SimpleCache. Local-file
   * playback never triggers it.
   */
  private val cacheDataSourceFactory: CacheDataSource.Factory by lazy {
    createCacheDataSourceFactory()
  }
  // endregion

  // region METHOD_BUSINESS

  fun addPlayListener(playListener: PlayListener) {
    if (playListeners.contains(playListener)) {
      return
    }
    playListeners.add(playListener)
  }

  private fun createCacheDataSourceFactory(): CacheDataSource.Factory {
    return CacheDataSource.Factory()
      .setCache(getOrCreateCache())
      .setUpstreamDataSourceFactory(
        DefaultHttpDataSource.Factory()
          .setAllowCrossProtocolRedirects(true)
      )
  }

  /**
   * Synchronized so that only one SimpleCache is ever opened on the folder. SimpleCache locks its
   * directory, and a second instance on the same folder throws.
   */
  @UnstableApi
  @Synchronized
  private fun getOrCreateCache(): SimpleCache {
    cache?.let {
      return cache!!
    }
    val context = AppContext.getContext()
    val cacheDir = File(context.cacheDir, "ai_music_cache")
    // 1024 × 1024 × 1024 bytes is 1 GiB. Once that is exceeded, the least recently used cached
    // spans are evicted.
    val evictor = LeastRecentlyUsedCacheEvictor(1024L * 1024 * 1024) // 1GB

    val databaseProvider = AiMusicDatabaseProvider(context)

    val instance = SimpleCache(cacheDir, evictor, databaseProvider)
    cache = instance
    return instance
  }

  val playerDuration: Long
    get() = player?.duration ?: 0

  fun isPlayerPlaying() =
    player?.isPlaying == true

  fun release() {
    // Removing the runnable stops the reposting loop. Without this it would keep running after the
    // player is gone.
    mainHandler.removeCallbacks(progressRunnable)
    playListeners.clear()
    player?.release()
    // The cache stays open. Only the player is dropped, and playUrl rebuilds it.
    player = null
  }

  /**
   * 发送进度
   */
  private fun dispatchProgress(currentPosition: Long, duration: Long) {
    // Skips a zero or unset duration (ExoPlayer reports an unknown duration as a negative
    // constant), which also avoids dividing by zero.
    if (duration > 0) {
      // Multiplies before dividing to keep integer precision. Example: 45,000 ms of 180,000 ms
      // gives 4,500,000 / 180,000 = 25.
      val progress = (currentPosition * 100 / duration).toInt()
      playListeners.forEach {
        it.onProgress(progress, currentPosition, duration)
      }
      Logger.logDebugTagged(TAG, "currentPosition:${currentPosition} duration:${duration} progress:${progress}")
    }
  }

  /**
   * Once posted, it reposts itself every 600 ms whether the player is playing or paused. It
   * reports only while playing, and only release removes it.
   */
  private val progressRunnable = object : Runnable {
    override fun run() {
      if (player != null && player?.isPlaying == true) {
        val currentPosition = player?.currentPosition ?: 0
        val duration = player!!.duration
        dispatchProgress(currentPosition, duration)
      }

      // 每隔600ms重复执行一次
      mainHandler.postDelayed(this, 600)
    }
  }

  /**
   * Listeners get onStop immediately, without waiting for a player state change.
   */
  fun pausePlayback() {
    player?.pause()
    playListeners.forEach {
      it.onStop()
    }
  }

  /**
   * At or past the end it only seeks to 0. play() is called only in the other branch, and
   * listeners get onReady either way.
   */
  fun togglePlayback() {
    player?.let { exoPlayer ->
      if (exoPlayer.duration > 0 && exoPlayer.currentPosition >= exoPlayer.duration) {
        exoPlayer.seekTo(0)
      } else {
        exoPlayer.play()
      }
    }
    playListeners.forEach {
      it.onReady()
    }
  }

  fun playUrl(
    url: String?,
    isLocalFile: Boolean
  ) {
    Logger.logDebugTagged(TAG, "play: ${player?.playbackState}")
    // A null or empty URL returns before the player is created or stopped.
    if (url.isNullOrEmpty()) return

    if (player == null) {
      player = ExoPlayer.Builder(AppContext.getContext()).build()
    }
    // Stops the current item before its source is replaced.
    player?.stop()

    // A local file is played directly; otherwise bytes pass through the disk cache.
    if (isLocalFile) {
      val mediaItem = MediaItem.fromUri(url)
      player?.setMediaItem(mediaItem)
    } else {
      val mediaItem = MediaItem.fromUri(url)
      // Remote bytes are read through the cache factory, so replaying the same URL can be served
      // from disk.
      val mediaSource =
        ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
      player?.setMediaSource(mediaSource)
    }

    player?.prepare()
    // Detaching the previous listener before adding the new one keeps exactly one set of state
    // callbacks attached.
    playerListener?.let { player?.removeListener(it) }
    playerListener = object : Player.Listener {

      override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        Logger.logDebugTagged(TAG, "onIsPlayingChanged:${isPlaying}")
        if (isPlaying) {
          // Removes before posting so only one copy of the loop is ever queued.
          mainHandler.removeCallbacks(progressRunnable)
          mainHandler.post(progressRunnable)
        }
      }

      override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        Logger.logDebugTagged(TAG, "onPlaybackStateChanged:${player?.playbackState}")
        when (state) {
          // Only IDLE, ENDED and READY are mapped. IDLE is forwarded as onBuffering with that
          // label.
          Player.STATE_IDLE -> {
            playListeners.forEach {
              it.onBuffering("STATE_BUFFERING")
            }
          }

          Player.STATE_ENDED -> {
            playListeners.forEach {
              // Sends a final 100% progress, because the polling loop reports only while playing
              // and may miss the exact end.
              it.onProgress(100, playerDuration, playerDuration)
              it.onStop()
            }
          }

          Player.STATE_READY -> {
            playListeners.forEach {
              it.onReady()
            }
          }
        }
      }
    }
    player?.addListener(playerListener!!)

    player?.play()
    // onPlay fires as soon as play() is requested, before the player reaches READY.
    playListeners.forEach {
      it.onPlay()
    }
  }

  fun removePlayListener(playListener: PlayListener) {
    playListeners.remove(playListener)
  }

  /**
   * 跳转到指定位置
   *
   * @param fraction
   */
  fun seekToFraction(fraction: Float) {
    // Fractions outside 0..1 are ignored. Example: 0.25 of a 200,000 ms duration seeks to 50,000
    // ms.
    if (fraction < 0 || fraction > 1) return
    player?.seekTo((fraction * playerDuration).toLong())

    // A paused player is resumed through togglePlayback, which also sends onReady.
    if (!isPlayerPlaying()) {
      togglePlayback()
    }
  }

  /**
   * Callbacks come both from the 600 ms progress loop and from the player listener set in playUrl.
   */
  interface PlayListener {
    fun onPlay()

    fun onStop()

    fun onProgress(progress: Int, currentPosition: Long, duration: Long)

    fun onReady()

    fun onBuffering(scene: String)
  }

  // endregion

}
