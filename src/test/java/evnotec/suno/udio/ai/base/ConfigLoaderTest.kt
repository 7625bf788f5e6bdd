package evnotec.suno.udio.ai.base

import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.utils.ConfigLoader
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The common config from the server lands in prefs, where the splash and the Create tab read it. */
@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {
    @Test
    fun storesWhatTheServerReturns() {
        val backend = TestServer.start()
        backend.newbieGuide = 0
        try {
            PrefsHelper.putString("key_engine_infos", "")
            // A config load left running by an earlier test may still land (with its own newbie_guide), so ask
            // again until this one's answer is seen, and check what was seen then.
            var seen = false
            val deadline = System.currentTimeMillis() + 15_000
            while (!seen && System.currentTimeMillis() < deadline) {
                ConfigLoader.loadCommonConfig()
                repeat(20) {
                    if (!seen) {
                        Thread.sleep(50)
                        seen = PrefsHelper.getString("key_engine_infos").orEmpty().contains("lyricsMaxLength") &&
                            PrefsHelper.getInt(null, "newbie_guide", -35100) == 0
                    }
                }
            }
            assertTrue(seen)
        } finally {
            backend.newbieGuide = 1
        }
    }
}
