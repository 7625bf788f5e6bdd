/*
 * Shows the first guide step: a two-column grid of four moods in which tapping a mood checks only
 * that one and types its name, followed by a comma, into a text view. Each character appears with
 * a short vibration. onViewCreated builds the list, wires the adapter and click handling, and
 * highlights "MOOD" in the title. The continue button passes the checked mood's name to
 * GuideActivity's style page. typingJob is shared by typeText and onDestroy, and each new typing
 * run cancels the previous one, so a new tap restarts the text rather than mixing with the old
 * run.
 */
package evnotec.suno.udio.ai.ui.fragment

import evnotec.suno.udio.ai.R
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GuideMusicStyleBean
import evnotec.suno.udio.ai.databinding.FragmentGuideMoodBinding
import evnotec.suno.udio.ai.ui.activity.GuideActivity
import evnotec.suno.udio.ai.ui.adapter.GuideMusicStyleAdapter
import evnotec.suno.udio.ai.utils.AnalyticsLogger

class GuideMoodFragment: BaseCompatFragment<FragmentGuideMoodBinding>() {

    companion object {
        fun vibrate(context: Context) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Pulses for 20 ms at amplitude 128 on a 1–255 scale; before API 26 only the
                // duration can be set.
                vibrator.vibrate(VibrationEffect.createOneShot(20, 128))
            } else {
                vibrator.vibrate(20)
            }
        }
    }

    lateinit var list: ArrayList<GuideMusicStyleBean>
    lateinit var musicStyleAdapter: GuideMusicStyleAdapter
    var typingJob: Job? = null

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentGuideMoodBinding {
        return FragmentGuideMoodBinding.inflate(inflater)
    }

    /**
     * Stops any typing run that is still in progress when the fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        typingJob?.apply {
            cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logEvent("newbie_guide_step1")
        // The first mood is created already checked, which matches the initial text set below, so
        // continue works without a tap.
        list = ArrayList<GuideMusicStyleBean>().apply {
            add(GuideMusicStyleBean(R.mipmap.moodHappy, "Happy", true))
            add(GuideMusicStyleBean(R.mipmap.moodChill, "Chill"))
            add(GuideMusicStyleBean(R.mipmap.moodSad, "Sad"))
            add(GuideMusicStyleBean(R.mipmap.moodAngry, "Angry"))
        }
        musicStyleAdapter = GuideMusicStyleAdapter(R.layout.itemGuideMusicStyle).apply {
            setOnItemClickListener { adapter, view, position ->
                list.forEachIndexed { index, item ->
                    item.isChecked = index == position
                    // Every item's flag is rewritten so that exactly one stays checked, and only
                    // the tapped item restarts typing.
                    if (index == position) {
                        val contents = "${item.name}，"
                        typeText(contents)
                    }
                }
                // A full refresh redraws both the previously checked row and the newly checked
                // one.
                adapter.notifyDataSetChanged()
            }
        }
        binding.moodRecycler.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = musicStyleAdapter
        }
        musicStyleAdapter.setList(list)
        binding.moodText.text = "${list[0].name}，"

        val text = getString(R.string.guideMoodTitle)
        val spannable = SpannableString(text)

        // Highlight the word "MOOD" in the title
        val color = ForegroundColorSpan(requireContext().getColor(R.color.moodHighlight))
        val bold = StyleSpan(Typeface.BOLD)
        val start = text.indexOf("MOOD")
        // The 4 is the length of "MOOD", so both spans cover only the first case-sensitive match.
        val end = start + 4
        spannable.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(bold, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.descText.text = spannable
        binding.continueText.setOnClickListener {
            // With nothing checked, the page stays put.
            val mood = list.firstOrNull { it.isChecked } ?: return@setOnClickListener
            val act = requireActivity() as GuideActivity
            val bundle = Bundle()
            bundle.putString("mood", mood.name)
            act.showPage(GuideActivity.Page.StylePage, bundle)
        }
    }

    // Types the text out one character at a time, vibrating briefly for each character
    fun typeText(content: String) {
        typingJob?.apply {
            cancel()
        }
        binding.moodText.text = ""

        // Runs on lifecycleScope, so each character is written to the view from the main thread.
        typingJob = lifecycleScope.launch {
            for (ch in content) {
                vibrate(requireContext())
                // Appends to whatever the view currently shows, which typeText cleared just before
                // launching.
                binding.moodText.text = "${binding.moodText.text}$ch"
                // The delay suspends off the main thread and then resumes there, so "Happy，" (6
                // characters) takes about 600 ms and gives 6 vibrations.
                withContext(Dispatchers.IO) {
                    delay(100)
                }
            }
        }
    }
}
