package evnotec.suno.udio.ai.ui.fragment

import evnotec.suno.udio.ai.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.core.view.isVisible
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.MusicBean
import evnotec.suno.udio.ai.databinding.FragmentGuideWelcomeBinding
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.ui.activity.GuideActivity
import evnotec.suno.udio.ai.ui.adapter.GuideMusicAdapter
import evnotec.suno.udio.ai.ui.layoutmanager.GalleryLayoutManager
import evnotec.suno.udio.ai.ui.transformer.PageScaleTransformer
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.JsonUtils

/**
 * A fragment of the guide that plays sample audio tracks for new users.
 *
 * Functionality:
 * - Displays a list of sample music tracks to the user in a gallery layout.
 * - Allows the user to navigate between tracks using "Previous" and "Next" buttons.
 * - Applies a page transformer to the items during scrolling.
 * - Provides a control for playing and pausing audio playback.
 * - Includes a playback listener to update the UI based on the current playback state.
 * - Pauses audio playback when the fragment is paused and resumes it when the fragment is resumed.
 *
 * UI:
 * - A RecyclerView displays the music list with a gallery layout.
 * - The layout features a play/pause toggle and a loading view for audio loading.
 * - Vertical scrolling of the gallery layout is disabled.
 */
@OptIn(UnstableApi::class)
class GuideWelcomeFragment : BaseCompatFragment<FragmentGuideWelcomeBinding>() {
    /**
     * Set only in onPause, so the first onResume does not start playback; only a resume after a
     * pause that stopped playing audio does.
     */
    private var paused: Boolean = false
    private var currentIndex: Int = 0
    private lateinit var musicAdapter: GuideMusicAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGuideWelcomeBinding = FragmentGuideWelcomeBinding.inflate(inflater)

    private class MusicListTypeToken : TypeToken<ArrayList<MusicBean>>()

    private val playbackListener: AiMusicPlayHelper.PlayListener =
        object : AiMusicPlayHelper.PlayListener {
            override fun onProgress(progress: Int, currentPosition: Long, duration: Long) {}

            override fun onPlay() {
                // The loading view stays up from onPlay until onReady or onBuffering hides it.
                binding.loadingView.isVisible = true
                binding.playStatusImage.setImageResource(R.drawable.X)
            }

            override fun onReady() {
                binding.loadingView.isVisible = false
                binding.playStatusImage.setImageResource(R.drawable.W)
            }

            override fun onBuffering(message: String) {
                binding.loadingView.isVisible = false
                binding.playStatusImage.setImageResource(R.drawable.X)
            }

            override fun onStop() {
                binding.playStatusImage.setImageResource(R.drawable.X)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here. onPause just pauses it.
        AiMusicPlayHelper.release()
    }

    override fun onPause() {
        super.onPause()
        paused = AiMusicPlayHelper.isPlayerPlaying()
        AiMusicPlayHelper.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // Resumes through togglePlayback only what onPause paused, not what the user had paused.
        if (paused) {
            AiMusicPlayHelper.togglePlayback()
        }

        paused = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsLogger.logNewbieStep("newbie_guide_music")

        val json = arguments?.getString("json")
        // A missing or malformed "json" argument, or a null parse result, gives an empty list. The
        // gallery then shows nothing, and Previous and Next never move.
        val musicList: ArrayList<MusicBean> = try {
            JsonUtils.fromJson(json, MusicListTypeToken().type)!!
        } catch (e: Exception) {
            ArrayList()
        }

        musicAdapter = GuideMusicAdapter()
        val galleryLayoutManager = object : GalleryLayoutManager(0) {
            // Vertical scrolling is blocked, so the gallery only moves sideways.
            override fun canScrollVertically(): Boolean = false
        }.apply {
            setPageTransformer(PageScaleTransformer())
            setOnItemClickListener { recyclerView, itemView, position ->
                onItemClick(musicList, recyclerView, itemView, position)
            }
        }

        binding.musicRecycler.run {
            layoutManager = galleryLayoutManager
            adapter = musicAdapter
        }
        musicAdapter.setList(musicList)

        binding.tryLayout.setOnClickListener { onContinueClicked(it) }
        binding.playStatusImage.setOnClickListener { onPlayStatusClicked(it) }
        binding.previousImage.setOnClickListener { onPreviousClicked(it) }
        binding.nextImage.setOnClickListener { onNextClicked(musicList, it) }

        // This listener drives the loading view and the play/pause icon.
        AiMusicPlayHelper.addPlayListener(playbackListener)

        // With two or more tracks, the gallery opens on the second item (index 1).
        if (musicList.size > 1) {
            galleryLayoutManager.setCurrentPosition(binding.musicRecycler, 1)
        }
    }

    private fun onContinueClicked(view: View) {
        val activity = requireActivity() as GuideActivity
        activity.showPage(GuideActivity.Page.MoodPage)
    }

    private fun onItemClick(
        musicList: ArrayList<MusicBean>,
        recyclerView: RecyclerView,
        itemView: View,
        position: Int,
    ) {
        // currentIndex follows the item clicked in the gallery, and Previous and Next step from
        // it.
        currentIndex = position
        AiMusicPlayHelper.playUrl(musicList[position].audioUrl, false)
    }

    private fun onPlayStatusClicked(view: View) {
        // Pauses if the player is playing. Otherwise it calls togglePlayback.
        if (AiMusicPlayHelper.isPlayerPlaying()) {
            AiMusicPlayHelper.pausePlayback()
        } else {
            AiMusicPlayHelper.togglePlayback()
        }
    }

    private fun onPreviousClicked(view: View) {
        if (currentIndex > 0) {
            // Pre-decrement changes the index before scrolling, so index 2 scrolls to 1. The index
            // never goes below 0.
            binding.musicRecycler.smoothScrollToPosition(--currentIndex)
        }
    }

    private fun onNextClicked(musicList: ArrayList<MusicBean>, view: View) {
        // Stops at the last index. With 3 tracks, index 2 is the limit.
        if (currentIndex < musicList.size - 1) {
            binding.musicRecycler.smoothScrollToPosition(++currentIndex)
        }
    }
}
