/*
 * Builds one shared HTTP stack for backend calls and hands out Retrofit service proxies built on
 * it. Each request passes through ResponseInterceptor first, then through the inner interceptor
 * that adds authorization and device headers. Responses return through the same chain in reverse,
 * so ResponseInterceptor sees them last. Both factory methods share this client, its timeouts and
 * BackendSettings.baseUrl.
 */
package evnotec.suno.udio.ai.service

import android.os.Build
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.pay.service.PayService
import evnotec.suno.udio.ai.utils.BackendSettings
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Returns the object itself, so ApiClient.instance and ApiClient name the same singleton.
     */
    val instance: ApiClient
        get() = this

    val okHttpClient = OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(ResponseInterceptor())
        .addInterceptor(object : Interceptor {
            // Runs on every call, so the token and locale are read at request time. addHeader
            // appends, so a header the request already has is kept alongside this one.
            override fun intercept(chain: Interceptor.Chain): Response {
                val request =
                    chain.request().newBuilder().addHeader("Authorization", UserHelper.getToken())
                        .addHeader(
                            "Platform",
                            "android"
                        )
                        .addHeader(
                            "brand",
                            Build.BRAND
                        )
                        .addHeader(
                            "model", Build.MODEL
                        )
                        .addHeader(
                            "sdk_int",
                            Build.VERSION.SDK_INT.toString()
                        )
                        .addHeader(
                            "version-code",
                            "100090"
                        )
                        .addHeader(
                            "version-name",
                            "1.0.9"
                        )
                        .addHeader(
                            "language",
                            Locale.getDefault().language
                        )

                return chain.proceed(request.build())
            }
        })
        .build()

    /**
     * Initialized with the object, so baseUrl is read only once, and later changes to
     * BackendSettings.baseUrl do not reach this instance.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BackendSettings.baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    fun createPayService(): PayService {
        return retrofit.create(PayService::class.java)
    }

    fun createApiService(): ApiService {
        return retrofit.create(ApiService::class.java)
    }
}
