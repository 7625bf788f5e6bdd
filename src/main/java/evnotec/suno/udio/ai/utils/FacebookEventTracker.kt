/*
 * Sends app events to the Facebook SDK through a single AppEventsLogger held by this object.
 * logEvent sends a bare event name. logPurchase attaches a GoodBean's currency code, name and
 * price description as parameters, and adds its price in major units as the value to sum.
 */
package evnotec.suno.udio.ai.utils

import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import evnotec.suno.udio.ai.service.vo.GoodBean

object FacebookEventTracker {

    /**
     * The lazy delegate creates the logger on first access, so AppContext.getContext() must
     * already return a usable context before the first call to either method.
     */
    val logger: AppEventsLogger by lazy {
        createLogger()
    }


    private fun createLogger(): AppEventsLogger {
        val context = AppContext.getContext()
        return AppEventsLogger.newLogger(context)
    }

    /**
     * 记录自定义事件。
     *
     * @param eventName 事件名称，例如 "button_clicked", "user_registered"。
     * 命名应简洁明了。
     */
    fun logEvent(eventName: String) {
        logger.logEvent(eventName)
    }

    fun logPurchase(eventName: String, item: GoodBean) {
        val parameters = Bundle()
        parameters.putString(
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            item.priceCurrencyCode
        )
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item.name)
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, item.priceDes)
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "")


        // _valueToSum 为价格 (priceAmountMicros /1000000)
        parameters.putDouble(
            AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM,
            item.priceAmountMicros / 1e6
        )

        // Facebook 购买事件
        logger.logEvent(eventName, parameters)
    }
}
