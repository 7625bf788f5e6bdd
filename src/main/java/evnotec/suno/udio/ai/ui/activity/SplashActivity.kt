/*
 * Picks the first screen after launch. Returning users, meaning those past their first launch or
 * holding a token, go straight to MainActivity. New users wait for the common config flag
 * "newbie_guide", either already stored or announced by an EventBus event. If that flag enables
 * the guide, newbie music is fetched and GuideActivity opens with it. Each wait has a 3-second
 * fallback to MainActivity, and whichever result arrives first cancels the other.
 */
package evnotec.suno.udio.ai.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.view.LoadingDialog
import evnotec.suno.udio.ai.ui.viewmodel.MainViewModel
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.Logger
import evnotec.suno.udio.ai.utils.sp.PrefsHelper

class SplashActivity : AppCompatActivity() {
	private val viewModel: MainViewModel by viewModels()
	/**
	 * Set only while the config is missing; the config event cancels it so the event and the
	 * timeout don't both navigate.
	 */
	private var configTimeoutJob: Job? = null

	@OptIn(UnstableApi::class)
	fun observeCommonConfig() {
		EventBus.getInstance().observeEvent(
			String::class.java,
			this@SplashActivity,
			"event_refresh_common_config",
			Lifecycle.State.RESUMED
		) {
			Logger.logDebug("收到公共参数获取完成的通知")
			// 取消超时任务
			configTimeoutJob?.cancel()
			// Read again because the event means the config has just been stored; 1 turns the
			// guide on.
			val guideVisibility = PrefsHelper.getInt(null, "newbie_guide", -35100)
			if (guideVisibility == 1) {
				// 开启了引导页，加载引导页数据
				loadGuideData()
			} else {
				// 未开启引导页，直接进入主页
				MainActivity.start(this@SplashActivity)
				finish() // 关闭启动页
			}
		}
	}

	@OptIn(UnstableApi::class)
	override fun onCreate(savedInstanceState: Bundle?) {
		installSplashScreen()
		super.onCreate(savedInstanceState)
		// -35100 is the default returned when the key is absent, so it marks config not yet
		// fetched.
		val guideVisibility = PrefsHelper.getInt(null, "newbie_guide", -35100)
		// The first-launch flag defaults to true, so a missing key counts as a first launch.
		if (!PrefsHelper.getBoolean(null, "is_first_launch", true)
			|| UserHelper.getToken().isNotEmpty()
		) {
			Logger.logDebug("非新用户")
			MainActivity.start(this)
			finish()
			return
		}
		// Any stored value other than 1 means the config arrived with the guide off.
		if (guideVisibility != -35100 &&
            guideVisibility != 1
        ) {
			Logger.logDebug("获取到了公共参数，且未开启引导页")
			MainActivity.start(this)
			finish()
			return
		}
		if (guideVisibility == -35100) {
			Logger.logDebug("未获取到公共参数")
			// 注册通知监听
			observeCommonConfig()
			// 设置3秒超时
			configTimeoutJob = lifecycleScope.launch(Dispatchers.Default) {
				delay(3000L)
				Logger.logDebug("超时未获取到公共参数")
				// Starting activities and finishing must run on the main thread.
				withContext(Dispatchers.Main) {
					MainActivity.start(this@SplashActivity)
					finish()
				}
			}
		} else {
			loadGuideData()
		}

		// Receives the result of fetchNewbieMusics; a null or empty list goes to the main screen.
		val data = viewModel.musicsLiveData
		data.observe(this) {
			// 取消超时任务
			guideTimeoutJob?.cancel()
			LoadingDialog.dismissLoading()
			if (it != null && it.isNotEmpty()) {
				GuideActivity.start(this, JsonUtils.toJson(it))
			} else {
				// 无引导页数据，直接跳转主页
				MainActivity.start(this@SplashActivity)
			}
			finish()
		}
	}

	private var guideTimeoutJob: Job? = null

	/**
	 * Writing is_first_launch as false makes every later launch take the returning-user branch.
	 */
	override fun onDestroy() {
		super.onDestroy()
		// 标记已经显示过启动页
		PrefsHelper.putBoolean(null, "is_first_launch", false)
		// 取消超时任务
		guideTimeoutJob?.cancel()
	}

	@OptIn(UnstableApi::class)
	fun loadGuideData() {
		Logger.logDebug("开始获取引导页数据")
		viewModel.fetchNewbieMusics()
		LoadingDialog.showLoading(this)
		// 设置3秒加载超时
		guideTimeoutJob = lifecycleScope.launch {
			withContext(Dispatchers.IO) {
				delay(3000L)
			}
			Logger.logDebug("获取引导页数据超时")
			LoadingDialog.dismissLoading()
			MainActivity.start(this@SplashActivity)
			finish()
		}
	}
}
