/*
 * Drives the music certificate flow end to end against the in-process test server and the billing
 * double. Each test signs up a fresh account, saves its server token and makes finished songs
 * through the app's own API. The first test opens the certificate screen from a recorded intent,
 * lets a purchase fail and then pays it, and saves and shares the generated certificate. The
 * second test pays and generates through the API instead, then reaches the certificate from the
 * main screen's proofs list.
 */
package evnotec.suno.udio.ai.cert

import android.app.Application
import android.content.Intent
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.stubs.play.PlayBillingDouble
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateOrderReq
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.GenerateCertificateRequest
import evnotec.suno.udio.ai.stubs.server.BackendServer
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.CertificateActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.MyProofsActivity
import evnotec.suno.udio.ai.ui.viewmodel.CertificateViewModel
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CertificateTest {
    /**
     * The rule is empty because the tests launch their own activities through ActivityScenario; it
     * only reads and drives whatever Compose content is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var user: BackendServer.User

    @Before
    fun setUp() {
        TestServer.start()
        PlayBillingDouble.install(app)
        // The nanosecond suffix gives each test a new account, so the songs and orders of earlier
        // tests are not in its lists.
        val email = "cert${System.nanoTime()}@example.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The backend issues a token for this account, and saving it makes the app's API calls act
        // as this user.
        UserHelper.saveToken(TestServer.backend.login(uid, email))
        user = TestServer.backend.userByUid(uid)
    }

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** A finished song of the user, made through the app's API. */
    private fun song(title: String): BackendServer.Song {
        runBlocking { ApiClient.createApiService().create(CreateRequest(tag = "folk", title = title)) }
        // The song just created is the user's last one, and status 1 makes it a finished song in
        // the server's copy.
        return TestServer.backend.songsOf(user).last().also { it.title = title; it.status = 1 }
    }

    @Test
    fun unpaidThenTestPaidCertificateIsGeneratedAndShared() {
        val s = song("Paid Song")
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // This launch only records the intent on the host's shadow; the next line starts it for
        // real.
        CertificateActivity.launch(host, s.id.toString(), 0)
        val page = ActivityScenario.launch<CertificateActivity>(shadowOf(host).nextStartedActivity)
        waitFor { compose.onAllNodes(hasText("Price:", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("Ada Owner")
        // Tapping the price starts the purchase, and because the billing double has not paid yet,
        // the page reports that the payment failed.
        compose.onNode(hasText("Price:", substring = true)).performScrollTo().performClick()
        waitForText(app.getString(R.string.pay_failed))
        // The failed purchase left this order behind: it is tied to this song, it is unpaid, and
        // no certificate has been issued yet.
        val order = TestServer.backend.orders.values.last { it.userId == user.id }
        assertEquals(s.id.toString(), order.musicId)
        assertFalse(order.paid)
        assertEquals("", s.certificateId)

        // Completing the order through the billing double lets the page generate the certificate,
        // after which Download shows.
        PlayBillingDouble.pay(order, user, app.packageName)
        waitForText(app.getString(R.string.download))
        assertTrue(order.paid)
        assertTrue(s.certificateId.isNotEmpty())

        // Saved as a PDF of the certificate image the server drew (400 x 280). A device's Downloads lie under its
        // external storage (Robolectric's don't), and FileProvider keeps the roots of the JVM's first test.
        val storage = Files.createTempDirectory("sdcard")
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        // Clearing FileProvider's static cache makes its next lookup read the directories just
        // set.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        compose.onNodeWithText(app.getString(R.string.download)).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.saveSucceeded) }
        // The file is read as ISO-8859-1 so that each byte maps to one character and the PDF
        // header and MediaBox can be searched as text.
        val pdf = downloads.listFiles()!!.single { it.name.endsWith(".pdf") }.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && "MediaBox[0 0 400 280]" in pdf)

        compose.onNodeWithText(app.getString(R.string.share)).performClick()
        page.onActivity { a ->
            var sent = shadowOf(a).nextStartedActivity
            // Earlier starts are still queued on the shadow, so entries are skipped until the send
            // intent comes up.
            while (sent.action != Intent.ACTION_SEND) sent = shadowOf(a).nextStartedActivity
            // The shared text is the server's certificate page: the base URL, then cert/, then the
            // certificate id.
            assertEquals(TestServer.backend.baseUrl() + "cert/" + s.certificateId, sent.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun mainsMyProofsListsSongsWithCertificatesAndOpensOnesCertificate() {
        song("Plain Song")
        val proven = song("Proven Song")
        runBlocking {
            val order = ApiClient.createPayService().createOrder(CreateOrderReq("evnotec.certificate.music", proven.id.toString())).data!!
            TestServer.backend.orders.getValue(order.obfuscatedProfileId!!).paid = true
            ApiClient.createApiService().generateCertificate(GenerateCertificateRequest(proven.id.toString(), "Ada Owner", 0))
        }
        val main = ActivityScenario.launch(MainActivity::class.java)
        // the bottom bar's 4th button is HISTORY; its header holds My proofs
        waitFor { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 4 }
        // The bar buttons are the clickable nodes that share the lowest bottom edge on screen,
        // ordered by their left edge.
        val bar = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().let { all ->
            all.filter { it.boundsInWindow.bottom == all.maxOf { n -> n.boundsInWindow.bottom } }.sortedBy { it.boundsInWindow.left }
        }
        compose.onNode(SemanticsMatcher("HISTORY") { it.id == bar[3].id }).performClick()
        waitForText(app.getString(R.string.myProofs))
        compose.onNodeWithText(app.getString(R.string.myProofs)).performClick()
        // The tap only queues the intent on the application's shadow. Launching it here opens the
        // proofs list, and closing the main screen leaves only that list on screen.
        ActivityScenario.launch<MyProofsActivity>(shadowOf(app).nextStartedActivity)
        main.close()
        waitForText("Proven Song")
        assertTrue(compose.onAllNodesWithText("Plain Song").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Proven Song").performClick()
        // Tapping the proven song queues the certificate screen's intent, which is launched the
        // same way.
        val page = ActivityScenario.launch<CertificateActivity>(shadowOf(app).nextStartedActivity)
        // the certificate with its Share and Download, not the purchase form
        waitForText(app.getString(R.string.download))
        assertTrue(compose.onAllNodes(hasText("Price:", substring = true)).fetchSemanticsNodes().isEmpty())
        page.onActivity {
            val state = ViewModelProvider(it)[CertificateViewModel::class.java].uiState.value
            // The view model holds the tapped song and is not in preview. Its web address is built
            // from the base URL, cert/ and the certificate id.
            assertEquals(proven.id.toString() to false, state.musicId to state.isPreview)
            assertEquals(TestServer.backend.baseUrl() + "cert/" + proven.certificateId, state.certificateBean!!.websiteUrl)
        }
    }
}
