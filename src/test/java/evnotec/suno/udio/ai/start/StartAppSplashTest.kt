package evnotec.suno.udio.ai.start

import android.content.Intent
import android.os.Looper
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.activity.SplashActivity
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher: a new user waits for the common config, a returning user goes straight on. */
@RunWith(RobolectricTestRunner::class)
class StartAppSplashTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            // start() returns the shared server object, so this value is what the app's config
            // request receives.
            TestServer.start().newbieGuide = 0
        }

        @JvmStatic
        @AfterClass
        fun restore() {
            // The server can outlive this class in the same JVM, so later test classes get the
            // value 1 again.
            TestServer.backend.newbieGuide = 1
        }
    }

    private fun nextStarted(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // There are at most 50 rounds of 100 ms of looper time plus 100 ms of real sleep, which
        // lets replies from IO threads arrive; the first started intent is returned, and null
        // after about 5 s.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun firstLaunchWithGuideOffReachesMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        // The default differs from 0, so the check fails if the config value was never stored.
        assertEquals(0, PrefsHelper.getInt(null, "newbie_guide", -35100))
        assertEquals(true, splash.isFinishing)
    }

    @Test
    fun noConfigWithinTheTimeoutStillReachesMain() {
        // the app's own config request lands first; with its value gone, no config event is to come
        repeat(50) { if (!PrefsHelper.contains("newbie_guide")) Thread.sleep(100) }
        // The stored value is removed only after the app's own request has written it, so the
        // splash finds no config.
        RuntimeEnvironment.getApplication().getSharedPreferences("evnotec_prefs", 0).edit().remove("newbie_guide").commit()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Nothing is started during setup; MainActivity comes only later, through polling.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun returningUserGoesStraightToMain() {
        PrefsHelper.putBoolean(null, "is_first_launch", false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // This is read right after setup with no looper idling, so the start has to happen inside
        // setup().
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started?.component?.className)
    }
}
