/*
 * Shows a fake loading screen in the onboarding flow. The percentage rises in random steps toward
 * 100 within about ten seconds, and then the host GuideActivity is asked to show its finished
 * page. onViewCreated logs an analytics event and starts the counting coroutine, which is kept in
 * job so onDestroy can cancel it. If counting ends while the fragment is not resumed, a flag moves
 * the page change to onResume, which waits 200 ms before switching.
 */
package evnotec.suno.udio.ai.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.databinding.FragmentGuideLoadingBinding
import evnotec.suno.udio.ai.ui.activity.GuideActivity
import evnotec.suno.udio.ai.utils.AnalyticsLogger

class GuideLoadingFragment : BaseCompatFragment<FragmentGuideLoadingBinding>() {

    private var progress = 0
    /**
     * Set only when counting ends outside the RESUMED state; once it is set, each later onResume
     * triggers the page change.
     */
    private var pendingNavigation = false
    /**
     * Assigned by startProgressAnimation and cancelled in onDestroy.
     */
    private lateinit var job: Job

    override fun onDestroy() {
        super.onDestroy()
        // 取消加载协程
        job.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (!pendingNavigation) return
        // 每次onResume时如果进度已到达100则进行一次跳转
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                delay(200)
            }
            (requireActivity() as GuideActivity).showPage(
                GuideActivity.Page.FinishedPage, arguments
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Log引导页面加载事件
        AnalyticsLogger.logEvent("newbie_guide_loading")
        // 启动进度条动画
        startProgressAnimation()
    }


    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentGuideLoadingBinding {
        return FragmentGuideLoadingBinding.inflate(inflater)
    }


    fun startProgressAnimation() {
        job = lifecycleScope.launch {
            // 动画对应时长 最大10s
            val expectedMaxLoadingTime = 10 * 1000
            // 开始时间 (ms)
            val startTime = System.currentTimeMillis()
            // 目标结束时间 (ms)
            val endTime: Long = startTime + expectedMaxLoadingTime
            while (System.currentTimeMillis() < endTime && progress < 100) {
                val remainingTime = endTime - System.currentTimeMillis()
                val remainingProgress = 100 - progress
                // 计算两个进度数字更新之间目标延迟 (ms)
                val delayTimer = remainingTime / remainingProgress
                // nextInt(1, 5) yields 1 to 4, capped so progress never passes 100; at 98 a draw
                // of 4 becomes 2.
                val incrementBy = Random.nextInt(1, 5).coerceAtMost(remainingProgress)
                progress += incrementBy
                binding.progressText.text = "$progress %"
                if (progress < 100) {
                    withContext(Dispatchers.IO) {
                        // IO线程执行延迟操作
                        delay(delayTimer)
                    }
                } else {
                    break
                }
            }
            // 超过时间之后进度仍未达到100则直接设为100
            if (progress < 100) {
                progress = 100
                binding.progressText.text = "$progress %"
            }
            // 判断是否可以直接跳转
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // 跳转到下一个页面
                (requireActivity() as GuideActivity).showPage(
                    GuideActivity.Page.FinishedPage, arguments
                )
            } else {
                // 将跳转行为延迟到onResume
                pendingNavigation = true
            }

        }
    }


}
