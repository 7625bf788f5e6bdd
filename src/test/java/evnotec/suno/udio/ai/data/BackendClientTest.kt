/*
 * Calls the app's ApiClient service directly against the test server, with no screen involved. It
 * covers login with RSA-encrypted fields, user info, song creation and polling by id, a 403 token
 * rejection, and a successful response whose body is not JSON. The suspend calls run inside
 * runBlocking. The main looper is drained by hand where EventBus delivers on the main thread.
 */
package evnotec.suno.udio.ai.data

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.LoginRequest
import evnotec.suno.udio.ai.service.vo.isTaskCompleted
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.utils.BackendSettings
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.RsaUtils
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** The app's own ApiClient/ApiService against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    /**
     * A getter, so each use builds the service again from ApiClient.instance instead of holding
     * one.
     */
    private val api get() = ApiClient.instance.createApiService()

    @Test
    fun logInCreateSongAndPollUntilDone() = runBlocking {
        TestServer.start()
        // The login fields are encrypted as the sign-in screen does it.
        val key = BackendSettings.loginPublicKey
        val login = api.login(LoginRequest(RsaUtils.encrypt("uid-" + System.nanoTime(), key), RsaUtils.encrypt("d@example.com", key)))
        assertTrue(login!!.isSucceed())
        UserHelper.saveToken(login.data.token)

        UserHelper.saveUserInfo(api.getUserInfo()!!.data)
        // Points are read right after saving user info, as the baseline for the drop checked after
        // create.
        val points = UserHelper.getPoint()
        assertTrue(UserHelper.getUserId().isNotEmpty())

        // Creates in customMode 1 with only a tag. The user info is fetched again so the lower
        // point count comes from the server.
        assertTrue(api.create(CreateRequest(tag = "a calm piano song", customMode = 1))!!.isSucceed())
        UserHelper.saveUserInfo(api.getUserInfo()!!.data)
        assertTrue(UserHelper.getPoint() < points)

        // single() requires that page 1 hold just this user's new song, not yet completed.
        val song = api.getGenerateList(pageNum = 1)!!.data.single()
        assertFalse(song.isTaskCompleted)
        var polled = song
        // Polls by id at most five times, stopping once the song is complete. The backend must
        // finish it within those polls, and each body is a JSON object with an ids array.
        repeat(5) {
            if (!polled.isTaskCompleted) {
                val body = "{\"ids\":${JsonUtils.toJson(listOf(song.id))}}"
                    .toRequestBody("application/json; charset=utf-8".toMediaType())
                polled = api.getGenerateListByIds(body)!!.data.single()
            }
        }
        assertEquals(1, polled.status)
        // The audio URL must be served under the configured base URL, with its trailing slash
        // ignored.
        assertTrue(polled.audioUrl!!.startsWith(BackendSettings.baseUrl.trimEnd('/')))
    }

    /**
     * An owner held at RESUMED, so observers registered with it are active from the start.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun rejectedTokenIsClearedAndAnnounced() {
        TestServer.start()
        val events = mutableListOf<String>()
        EventBus.getDefault().observe(String::class.java, Owner(), "event_token_invalid") { events += it }
        // The looper is drained here and again after the call, so anything EventBus posts to the
        // main thread has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        UserHelper.saveToken("expired-token")

        try {
            // The 403 must surface from the suspend call as an IOException. The empty catch is the
            // expected path.
            runBlocking { api.getUserInfo() }
            fail("a 403 reaches the caller as an exception")
        } catch (e: IOException) {
        }
        shadowOf(Looper.getMainLooper()).idle()

        // The token and the cached user info must both be gone, and exactly one
        // event_token_invalid must have been seen.
        assertFalse(UserHelper.isLoggedIn())
        assertNull(UserHelper.loadUserInfo())
        assertEquals(listOf("event_token_invalid"), events)
    }

    @Test
    fun aSucceededBodyThatIsNotJsonReachesTheCallerAsAnIOException() {
        TestServer.start()
        // A media file on the same server returns HTTP success with a body that is not JSON.
        // Through ApiClient's shared OkHttpClient, execute must throw an IOException rather than
        // return a response.
        val url = BackendSettings.baseUrl.toHttpUrl().resolve("/media/tone.wav")!!
        try {
            ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute()
            fail("a body that is not JSON reaches the caller as an exception")
        } catch (e: IOException) {
        }
    }
}
