package evnotec.suno.udio.ai.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取谷歌广告id
 */
object AdvertisingIdHelper {
    /**
     * 获取 GAID (Google Advertising ID)
     * @return GAID 字符串，如果获取失败或限制了广告跟踪则返回 null
     */
    suspend fun fetchAdvertisingId(context: Context): String? {
        return withContext(Dispatchers.IO) { // 在后台线程执行网络IO
            var adId: String? = null
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (!adInfo.isLimitAdTrackingEnabled) { // isLimitAdTrackingEnabled() returns false if tracking is allowed
                    adId = adInfo.id
                } else {
                    adId = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            adId
        }
    }
}
