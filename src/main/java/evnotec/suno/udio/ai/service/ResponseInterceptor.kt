/*
 * Checks each backend response, turns failures into IOException and ends the session when the
 * server reports a 403. A non-2xx status throws with the error body's text. A successful body is
 * read once, parsed as BaseResponse, and a 403 code inside it triggers the same logout. The
 * response is then handed on with a fresh body built from the read string.
 */
package evnotec.suno.udio.ai.service

import com.google.gson.Gson
import com.google.gson.JsonParseException
import javax.inject.Inject
import javax.inject.Singleton
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.BaseResponse
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

@Singleton
class ResponseInterceptor @Inject constructor(): Interceptor {


    /**
     * Clears stored user data and posts "event_token_invalid" on EventBus so listeners can react
     * to the logout.
     */
    fun handleTokenInvalid() {
        UserHelper.clearAll()
        EventBus.getInstance().post(String::class.java, "event_token_invalid", "event_token_invalid")
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            val errorBody = response.body?.string() ?: ""
            // Only acts while logged in, so repeated 403s after clearing do not post the event
            // again.
            if (response.code == 403 && UserHelper.isLoggedIn()) {
                handleTokenInvalid()
            }
            throw IOException(errorBody)
        }
        var responseBody =
            response.body?.string() ?: ""
        // Gson returns null for empty or "null" input, so "{}" keeps responseJson non-null, and
        // callers receive "{}" instead.
        if (responseBody == "null" || responseBody == "") {
            responseBody =
                "{}"
        }
        // A body that isn't a JSON object reaches callers as an IOException, as other failures do.
        val responseJson: BaseResponse<*> = try {
            Gson().fromJson(responseBody, BaseResponse::class.java)
        } catch (e: JsonParseException) {
            throw IOException(e)
        }
        // A 403 inside a 2xx response still passes through to the caller after logging out.
        if (responseJson.code == 403 && UserHelper.isLoggedIn()) {
            handleTokenInvalid()
        }
        // The original body has been consumed, so it is rebuilt from the read string.
        return response.newBuilder()
            .body(
                responseBody.toResponseBody(
                    response.body?.contentType()
                )
            )
            .build()

    }
}
