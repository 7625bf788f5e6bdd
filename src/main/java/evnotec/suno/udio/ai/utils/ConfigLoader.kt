/*
 * Fetches the remote common config on a background coroutine, writes its fields to preferences and
 * ImpressionTracker, then notifies listeners over EventBus. The request names three config keys.
 * On success the engine info is stored as JSON before event_engine_infos is posted.
 * event_refresh_common_config follows only after newbie_guide and the popup limit are written, so
 * subscribers read fresh values. Thrown failures go to CoroutineErrorHandler, which only prints
 * them.
 */
package evnotec.suno.udio.ai.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.CommonConfigRequest
import evnotec.suno.udio.ai.service.vo.CommonConfigResponse
import evnotec.suno.udio.ai.service.vo.ConfigName
import evnotec.suno.udio.ai.utils.sp.PrefsHelper

object ConfigLoader {

    fun loadCommonConfig() {
        // Launch a coroutine in the IO dispatcher for network operations
        GlobalScope.launch(Dispatchers.IO + CoroutineErrorHandler(CoroutineExceptionHandler)) {
            // Build the request
            val request = CommonConfigRequest(
                listOf(
                    ConfigName("engine_type"),
                    ConfigName("newbie_guide", 0),
                    ConfigName("lifetime_pro_popup", 0)
                )
            )

            // Get API service
            val service = ApiClient.createApiService()

            // Make the API call
            val response: BaseResponse<CommonConfigResponse>? = service.getCommonConfig(request)

            // Handle successful response
            if (response?.isSucceed() == true && response.data != null) {
                PrefsHelper.putString("key_engine_infos",response.data?.engineType?.let {
                    toJson(it)
                })
                EventBus.getInstance()
                    .post(
                        String::class.java,
                        "event_engine_infos",
                        "event_engine_infos"
                    )
                // Handle newbie guide config
                PrefsHelper.putInt("newbie_guide", response.data!!.newbieGuide)

                // Handle lifetime pro popup
                response.data!!.lifetimeProPopup?.let { lifetimeProPopup ->
                    ImpressionTracker.setLifetimeImpressions(lifetimeProPopup)
                }?: run {
                    // With "0", ImpressionTracker.getLifetimeImpressions returns 0, so
                    // shouldShowToday tests showCount < 0 and is false every day.
                    ImpressionTracker.setLifetimeImpressions("0")
                }
                EventBus.getInstance()
                    .post(
                        String::class.java,
                        "event_refresh_common_config",
                        "event_refresh_common_config"
                    )

            }else{
                // Reached only for a non-success or empty response; an exception from the call
                // skips this branch and leaves newbie_guide as it was.
                PrefsHelper.putInt("newbie_guide", 0)
            }
        }
    }

    /**
     * Registered under CoroutineExceptionHandler's key so the launch uses it as the handler for
     * uncaught failures.
     */
    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
