/*
 * Runs the share flow against the in-process test server. Each test signs up a fresh account,
 * creates a song through the app's API and writes its status on the server. It then drives the
 * share job directly with a stub host activity and reads what that job started. A song at status 1
 * yields a server share link sent to the chosen package, while a song at status 0 yields no link,
 * only a toast.
 */
package evnotec.suno.udio.ai.cert

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.view.ShareItemCoroutine
import evnotec.suno.udio.ai.ui.viewmodel.ShareViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The share dialog's job, through the coroutine it runs for a share target (ShareViewModel, ShareHelper). */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var user: BackendServer.User

    @Before
    fun setUp() {
        TestServer.start()
        val email = "share${System.nanoTime()}@example.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        UserHelper.saveToken(TestServer.backend.login(uid, email))
        user = TestServer.backend.userByUid(uid)
    }

    /**
     * The status is written straight into the server's copy of the song just created.
     */
    private fun song(status: Int): BackendServer.Song {
        runBlocking { ApiClient.createApiService().create(CreateRequest(tag = "folk", title = "Shared")) }
        return TestServer.backend.songsOf(user).last().also { it.status = status }
    }

    /**
     * Runs the share job to completion on the calling thread, so its toast or started activity can
     * be read as soon as this returns.
     */
    private fun share(s: BackendServer.Song): ComponentActivity {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        runBlocking { ShareItemCoroutine(ShareViewModel(), MusicItem(id = s.id.toString()), 1, arrayOf("com.twitter.android"), host).run() }
        return host
    }

    @Test
    fun shareSendsServerLinkToTheShareIntent() {
        // Installing the target package gives the package manager an app to aim the send intent
        // at.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.twitter.android" })
        val chooser = shadowOf(share(song(status = 1))).nextStartedActivity
        // The started activity is a chooser, and the send intent it wraps carries the target
        // package and the link.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.twitter.android", send.`package`)
        val link = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link, link.startsWith(TestServer.backend.baseUrl() + "share/"))
    }

    @Test
    fun secondSongGetsItsOwnLink() {
        val model = ShareViewModel()
        val first = runBlocking { model.fetchShareUrl(song(status = 1).id.toString(), 1) }!!
        // Two songs asked for one after the other must get different share links.
        val second = runBlocking { model.fetchShareUrl(song(status = 1).id.toString(), 1) }!!
        assertTrue(first, first.startsWith(TestServer.backend.baseUrl() + "share/"))
        assertNotEquals(first, second)
    }

    @Test
    fun emptyLinkShowsNothingToShare() {
        val host = share(song(status = 0))
        assertEquals(app.getString(R.string.ui_share_url_is_null), ShadowToast.getTextOfLatestToast())
        // With no link, nothing was started.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
