package evnotec.suno.udio.ai.stubs.play

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Stand-in for Google Play's billing service (the process the real billing client 7.1.1 binds to),
 * registered with Robolectric: it answers "billing supported", the product details of the server's
 * goods (names from the server, a test price), no owned purchases, and every purchase as unpaid
 * (BILLING_UNAVAILABLE). A completed or owned purchase only ever comes from a test's own call of [pay] or [own].
 */
object PlayBillingDouble : Binder() {
    private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
    const val UNPAID = 3
    private val owned = mutableListOf<Pair<String, String>>()

    /** Device setup: a Wi-Fi network (the app checks it first) and the Play billing service to bind, connected at once. */
    fun install(app: Application) {
        owned.clear()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        val service = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = service.packageName; name = service.className }
        })
        shadowOf(app).setComponentNameAndServiceForBindService(service, this)
        // Play's service is already running on a device and answers a bind at once, not on a later looper turn
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
    }

    private fun purchase(order: BackendServer.Order, user: BackendServer.User, packageName: String) = JSONObject()
        .put("orderId", "GPA." + order.id).put("packageName", packageName)
        .put("productId", order.productId).put("purchaseTime", 1L).put("purchaseState", 0)
        .put("purchaseToken", "token-" + order.id).put("obfuscatedAccountId", user.uid)
        .put("obfuscatedProfileId", order.id).put("acknowledged", false).toString()

    /** A test's own call: Play reports the order's purchase as completed to the app's purchase listener. */
    fun pay(order: BackendServer.Order, user: BackendServer.User, packageName: String) {
        val listener = GoogleBillingManager::class.java.getDeclaredField("purchasesUpdatedListener")
            .apply { isAccessible = true }.get(GoogleBillingManager) as PurchasesUpdatedListener
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
            mutableListOf(Purchase(purchase(order, user, packageName), "signature")))
    }

    /** A test's own call: Play holds the order's purchase, not yet acknowledged, for the app to restore. */
    fun own(order: BackendServer.Order, user: BackendServer.User, packageName: String, type: String = "inapp") {
        owned += type to purchase(order, user, packageName)
    }

    private fun details(type: String, ids: List<String>): ArrayList<String> = ArrayList(
        TestServer.backend.goods.filter { it.shopId in ids && (if (it.forever) "inapp" else "subs") == type }.map { g ->
            val dollars = TestServer.backend.goods.indexOf(g) + 1
            val price = JSONObject().put("formattedPrice", "$$dollars.99")
                .put("priceAmountMicros", dollars * 1_000_000L + 990_000L).put("priceCurrencyCode", "USD")
            JSONObject().put("productId", g.shopId).put("type", type).put("title", g.name).put("name", g.name)
                .put("description", g.desc).apply {
                    if (type == "inapp") put("oneTimePurchaseOfferDetails", price)
                    else put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("basePlanId", "base")
                        .put("offerIdToken", "offer-" + g.shopId)
                        .put("pricingPhases", JSONArray().put(price.put("billingPeriod", "P1M").put("recurrenceMode", 1)))))
                }.toString()
        })

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code == IBinder.INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val out = Bundle()
        when (code) {
            1, 5, 10 -> { // isBillingSupported: yes; consume: unpaid
                reply?.writeNoException()
                reply?.writeInt(if (code == 5) UNPAID else 0)
                return true
            }
            901 -> { // product details
                data.readInt(); data.readString()
                val type = data.readString()!!
                data.readInt()
                val ids = Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST").orEmpty()
                out.putInt("RESPONSE_CODE", 0)
                out.putStringArrayList("DETAILS_LIST", details(type, ids))
            }
            11 -> { // owned purchases of the asked type: only what a test's own call put there
                data.readInt(); data.readString()
                val type = data.readString()
                val list = owned.filter { it.first == type }.map { it.second }
                out.putInt("RESPONSE_CODE", 0)
                out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(list.map { JSONObject(it).getString("productId") }))
                out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(list))
                out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(list.map { "signature" }))
            }
            in 1201..1999 -> return true
            else -> { // the buy intent and anything else: unpaid
                out.putInt("RESPONSE_CODE", UNPAID)
                out.putString("DEBUG_MESSAGE", "Play stand-in: unpaid")
            }
        }
        reply?.writeNoException()
        reply?.writeInt(1)
        out.writeToParcel(reply!!, 0)
        return true
    }
}
