/*
 * Shows the guide result screen. When the view model's guide music list arrives, it picks the
 * entry matching the mood and style arguments, derives a cover resource and a bundled audio asset
 * from them, and starts playback through the shared AiMusicPlayHelper. A listener registered in
 * bindGuideMusic keeps the seek bar, time labels and play icon in step with the player, and the
 * seek bar seeks back when the user drags it. onPause remembers whether audio was playing and
 * pauses, onResume restarts playback only in that case, and onDestroy releases the player.
 */
package evnotec.suno.udio.ai.ui.fragment

import evnotec.suno.udio.ai.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.fragment.app.viewModels
import androidx.media3.common.util.UnstableApi
import java.util.Locale
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GuideMusicBean
import evnotec.suno.udio.ai.databinding.FragmentGuideFinishedBinding
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.MainViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@OptIn(UnstableApi::class)
class GuideFinishedFragment() : BaseCompatFragment<FragmentGuideFinishedBinding>() {
    private val viewModel: MainViewModel by viewModels()
    private var paused = false

    /**
     * Its callbacks write straight into binding, so they only take effect once it is registered in
     * bindGuideMusic.
     */
    private val playbackListener = object : AiMusicPlayHelper.PlayListener {
        // Starts at 1 and is replaced by the player's duration in onReady.
        var totalDuration: Long = 1L

        override fun onProgress(progress: Int, currentPosition: Long, duration: Long) {
            // The seek handler divides the bar's value by 100, so the value is treated as a 0–100
            // percentage.
            binding.seekBar.progress = progress
            binding.currentProgressText.text = currentPosition.formatDuration
        }

        override fun onPlay() {
            binding.playStatusImage.setImageResource(R.drawable.ic_play)
        }

        override fun onStop() {
            binding.playStatusImage.setImageResource(R.drawable.ic_play)
        }

        override fun onReady() {
            totalDuration = AiMusicPlayHelper.playerDuration
            binding.totalProgressText.text = totalDuration.formatDuration
            binding.playStatusImage.setImageResource(R.drawable.ic_pause)
        }

        override fun onBuffering(message: String) {
            binding.playStatusImage.setImageResource(R.drawable.ic_play)
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGuideFinishedBinding {
        return FragmentGuideFinishedBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 页面埋点
        AnalyticsLogger.logPageView("guide_results_page")
        // Either argument may be null, and string templates would then build names containing
        // "null".
        val mood = arguments?.getString("mood")
        val style = arguments?.getString("style")

        // 获取 guideMusicsLiveData
        val guideMusicsLiveData = viewModel.guideMusicsLiveData

        // 使用观察者模式来获取 LiveData 的数据
        guideMusicsLiveData.observe(viewLifecycleOwner) { list ->

            // 如果列表非空，则处理数据
            if (list.isNotEmpty()) {

                // 根据歌曲名过滤，获取满足条件的 GuideMusicBean
                val guideMusic = list.firstOrNull { it.name.equals(mood + "+" + style, ignoreCase = true) }

                // 构建封面和音频路径
                if (guideMusic != null) {
                    // For example, mood "Happy" and style "Lo-Fi" match the list name
                    // "Happy+Lo-Fi" ignoring case. They then give coverName "happy_lo_fi", the
                    // mipmap "guide_happy_lo_fi" and the asset "happy_lo_fi.ogg".
                    val coverName = "${mood}_${style}".lowercase(Locale.getDefault()).replace("-", "_")
                    // getIdentifier returns 0 when no resource with that name exists.
                    guideMusic.coverId = resources.getIdentifier(
                        "guide_$coverName",
                        "mipmap",
                        requireContext().packageName
                    )

                    val audioName = "${coverName}.ogg"
                    // The android_asset URI scheme reads from the app's assets folder, here its
                    // music subfolder.
                    val audioPath = "file:///android_asset/music/$audioName"

                    guideMusic.audioName = audioName
                    guideMusic.audioPath = audioPath

                    bindGuideMusic(guideMusic)
                }
            }
        }

        // The observer is attached first, so the loaded list reaches bindGuideMusic through the
        // LiveData.
        viewModel.loadGuideMusic()
        binding.continueText.setOnClickListener {
            openMembership(requireContext())
            requireActivity().finish()
        }

        binding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic updates from onProgress also fire this callback, and the fromUser
                // check keeps them from seeking back into the player.
                if (fromUser) {
                    AiMusicPlayHelper.seekToFraction(progress * 1.0f / 100)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * Runs on every matching emission, and each run calls playUrl and addPlayListener again.
     */
    fun bindGuideMusic(data: GuideMusicBean) {
        binding.playStatusImage.setOnClickListener {
            onPlayClick(it)
        }
        binding.coverImage.setImageResource(data.coverId)
        binding.lyricsEdit.setText(data.lyrics)
        binding.nameText.setText(data.style)
        AiMusicPlayHelper.playUrl(data.audioPath,true)
        AiMusicPlayHelper.addPlayListener(playbackListener)
    }

    private fun onPlayClick(view: View) {
        if (AiMusicPlayHelper.isPlayerPlaying()) {
            AiMusicPlayHelper.pausePlayback()
        } else {
            AiMusicPlayHelper.togglePlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only if onPause stopped it playing. On the first resume nothing
        // toggles, because bindGuideMusic starts playback itself.
        if (paused) {
            AiMusicPlayHelper.togglePlayback()
        }
        paused = false
    }

    override fun onPause() {
        super.onPause()
        // The playing state must be read before pausing, because afterwards it would always be
        // false.
        paused = AiMusicPlayHelper.isPlayerPlaying()
        AiMusicPlayHelper.pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on fragment destruction, not view destruction, so the player outlives a recreated
        // view.
        AiMusicPlayHelper.release()
    }

    private fun openMembership(context: Context) {
        MemberActivity.start(context, true)
    }
}
