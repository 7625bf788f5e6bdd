package evnotec.suno.udio.ai.base

import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.utils.ConfigLoader
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import org.junit.Assert.assertEquals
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
            ConfigLoader.loadCommonConfig()
            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline &&
                !(PrefsHelper.getString("key_engine_infos").orEmpty().contains("S 3.5") &&
                    PrefsHelper.getInt(null, "newbie_guide", -35100) == 0)) Thread.sleep(50)
            assertTrue(PrefsHelper.getString("key_engine_infos").orEmpty().contains("lyricsMaxLength"))
            assertEquals(0, PrefsHelper.getInt(null, "newbie_guide", -35100))
        } finally {
            backend.newbieGuide = 1
        }
    }
}
