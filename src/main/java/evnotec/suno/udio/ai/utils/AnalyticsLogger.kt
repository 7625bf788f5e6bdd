/*
 * Sends analytics events to Firebase Analytics. Each helper builds an optional Bundle of string
 * parameters and ends in logEvent, which swaps dots for underscores in the name, writes a debug
 * line and then sends the event. The one-argument aliases forward only their first argument to
 * logEvent, logPageView or logButtonClick, so those methods' optional parameters stay null. A null
 * optional parameter is left out of the bundle instead of being stored.
 */
package evnotec.suno.udio.ai.utils

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsLogger {
    const val CATEGORY_CREATE = "create"

    fun logEvent(name: String, bundle: Bundle? = null) {
        // Firebase event names accept only letters, digits and underscores, so a name such as
        // "home.open" is sent as "home_open".
        val eventName = name.replace(".", "_") // 将.替换成_
        LogUtils.logDebug("AnalyticsLogger value:${eventName} -->  ${bundle?.toString()}")
        Firebase.analytics.logEvent(eventName, bundle)
    }

    /**
     * These aliases add no parameters, so an alias that reaches logEvent sends the event with a
     * null bundle.
     */
    fun logSimpleEvent(name: String) = logEvent(name)

    fun trackEvent(name: String) = logEvent(name)

    fun logNewbieStep(step: String) = logEvent(step)

    fun logPage(pageName: String) = logPageView(pageName)

    fun logPageOpen(pageName: String) = logPageView(pageName)

    fun logClick(buttonName: String) = logButtonClick(buttonName)

    fun logClickEvent(buttonName: String) = logButtonClick(buttonName)

    fun logAction(buttonName: String) = logButtonClick(buttonName)

    fun logPageView(pageName: String, from: String? = null) {
        val bundle = Bundle().apply {
            putString("pageName", pageName)
            if (from != null) {
                putString("from", from)
            }
        }
        logEvent("page_view", bundle)
    }

    fun logPopupView(popupName: String) {
        val bundle = Bundle().apply {
            putString("popupName", popupName)
        }
        logEvent("popup_view", bundle)
    }

    /**
     * A bundle passed by the caller is not copied. pageName and buttonName are written into that
     * same object and replace any keys of those names the caller set.
     */
    fun logButtonClick(buttonName: String, pageName: String? = null, bundle: Bundle? = null) {
        val bundleClick = if (null == bundle) {
            Bundle()
        } else {
            bundle
        }
        bundleClick.apply {
            if (null != pageName) {
                putString("pageName", pageName)
            }
            putString("buttonName", buttonName)
        }

        logEvent("button_click", bundleClick)
    }

    fun logPermissionRequest(permissionName: String, pageName: String? = null) {
        val bundle = Bundle().apply {
            putString("permissionName", permissionName)
            if (pageName != null) {
                putString("pageName", pageName)
            }
        }
        logEvent("permission_request", bundle)
    }

    fun logPermissionGranted(permissionName: String, pageName: String? = null) {

        val bundle = Bundle().apply {
            putString("permissionName", permissionName)
            if (pageName != null) {
                putString("pageName", pageName)
            }
        }
        logEvent("permission_granted", bundle)
    }

    fun logPermissionDenied(permissionName: String, pageName: String? = null) {
        val bundle = Bundle().apply {
            putString("permissionName", permissionName)
            if (pageName != null) {
                putString("pageName", pageName)
            }
        }
        logEvent("permission_denied", bundle)
    }

    fun logCreateOrder(productId: String, productType: String, pageName: String? = null) {
        val bundle = Bundle().apply {
            putString("productId", productId)
            putString("productType", productType)
            if (null != pageName) {
                putString("pageName", pageName)
            }
        }
        logEvent("create_order", bundle)
    }


    /**
     * result defaults to false, so a call that leaves it out logs "failed". Dropping the argument
     * never yields "success".
     */
    fun logPayOrder(
        productId: String,
        productType: String,
        result:Boolean = false,
        pageName: String? = null,
    ) {
        val bundle = Bundle().apply {
            putString("productId", productId)
            putString("productType", productType)
            // The boolean is stored as the string "success" or "failed", so both outcomes land on
            // one pay_order event name.
            putString("result", if (result) "success" else "failed")

            if (null != pageName) {
                putString("pageName", pageName)
            }
        }
        logEvent("pay_order", bundle)
    }

    /**
     * Uses the same parameter layout as logPayOrder and the same "failed" default, but sends it
     * under the event name consumption_order.
     */
    fun logConsumptionOrder(
        productId: String,
        productType: String,
        result:Boolean = false,
        pageName: String? = null,
    ) {
        val bundle = Bundle().apply {
            putString("productId", productId)
            putString("productType", productType)
            putString("result", if (result) "success" else "failed")
            if (null != pageName) {
                putString("pageName", pageName)
            }
        }
        logEvent("consumption_order", bundle)
    }

}
