package evnotec.suno.udio.ai.ui.fragment

import evnotec.suno.udio.ai.R
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GuideMusicStyleBean
import evnotec.suno.udio.ai.databinding.FragmentGuideStyleBinding
import evnotec.suno.udio.ai.ui.activity.GuideActivity
import evnotec.suno.udio.ai.ui.adapter.GuideMusicStyleAdapter
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * A fragment for the "style selection" step in the guide process.
 * Users select the style of music they would like to generate.
 * The selected mood and style are passed to the next step.
 *
 * Attributes:
 * - mood: The user's selected mood, passed from the previous step.
 * - selectedStyle: The currently selected music style.
 * - styleList: A list of available music styles.
 * - musicStyleAdapter: The adapter for the RecyclerView that displays the music style options.
 *
 * Functionality:
 * - Provides a grid view for users to select a music style.
 * - Animates the selected style with a typing effect.
 * - Moves to the next page, passing the selected mood and style.
 */
class GuideStyleFragment : BaseCompatFragment<FragmentGuideStyleBinding>() {

    /**
     * Null when the "mood" argument is absent; it is then passed on unchanged in the confirm
     * bundle.
     */
    private var mood: String? = null
    private lateinit var selectedStyle: String
    private lateinit var styleList: ArrayList<GuideMusicStyleBean>
    private var typingJob: Job? = null
    private lateinit var musicStyleAdapter: GuideMusicStyleAdapter

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentGuideStyleBinding =
        FragmentGuideStyleBinding.inflate(inflater)

    override fun onDestroy() {
        super.onDestroy()
        typingJob?.let {
            it.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsLogger.logNewbieStep("newbie_guide_step2")

        mood = arguments?.getString("mood")

        styleList = arrayListOf(
            GuideMusicStyleBean(R.mipmap.J0, "POP", true),
            GuideMusicStyleBean(R.mipmap.P0, "Rock"),
            GuideMusicStyleBean(R.mipmap.A0, "Hip-Hop"),
            GuideMusicStyleBean(R.mipmap.D0, "Jazz"),
        )

        musicStyleAdapter = GuideMusicStyleAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                onStyleClick(adapter, position)
            }
        }

        binding.styleRecycler.run {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = musicStyleAdapter
        }

        musicStyleAdapter.setList(styleList)

        // Starts as the first entry, the only bean built with checked = true, so confirming
        // without any click still sends "POP".
        selectedStyle = styleList[0].name

        // Shown at once with no typing effect. Later clicks rebuild this same "$mood，<style>
        // music" form one character at a time.
        binding.styleText.text = "$mood，$selectedStyle music"

        val fullText = getString(R.string.z)

        val spanText = SpannableString(fullText)

        val colorSpan = ForegroundColorSpan(requireContext().getColor(R.color.n))
        val boldSpan = StyleSpan(Typeface.BOLD)

        val targetWord = "STYLE"

        // The span covers the first "STYLE" in the string resource. For example, start 9 gives end
        // 14.
        val start = fullText.indexOf(targetWord)
        val end = start + targetWord.length

        spanText.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.descText.text = spanText

        binding.continueText.setOnClickListener { onConfirmClick(it) }
    }

    private fun onStyleClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Afterwards exactly one bean is checked, the clicked one, and all the others are cleared.
        styleList.forEachIndexed { index, bean ->
            bean.checked = index == position
            if (index == position) {
                selectedStyle = bean.name
                typeText("$selectedStyle music")
            }
        }
        // Both the previously checked row and the new one change, so the whole list is redrawn.
        adapter.notifyDataSetChanged()
    }

    private fun onConfirmClick(view: View) {
        // The host must be GuideActivity, or this cast throws.
        val activity = requireActivity() as GuideActivity
        val bundle = Bundle().apply {
            putString("mood", mood)
            putString("style", selectedStyle)
        }

        activity.showPage(GuideActivity.Page.LoadingPage, bundle)
    }

    private fun typeText(fullText: String) {
        // A running animation is cancelled first, so two jobs never append characters into the
        // same label.
        typingJob?.let {
            it.cancel()
        }

        // Resets the label to the mood prefix, and the loop appends the style text after it.
        binding.styleText.text = "$mood，"

        // Appends the text one character at a time with a short pause between characters
        typingJob = lifecycleScope.launch {
            fullText.forEach { char ->
                GuideMoodFragment.vibrate(requireContext())
                // Appends to whatever the label holds now. "Rock music" (10 characters) takes
                // about 1 second at 100 ms each.
                binding.styleText.text = "${binding.styleText.text}$char"
                withContext(Dispatchers.IO) {
                    delay(100)
                }
            }
        }
    }

}
