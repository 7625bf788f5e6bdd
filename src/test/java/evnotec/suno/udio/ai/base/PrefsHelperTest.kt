/*
 * Checks that the app's preference helper reads back what it stores, through both the key-only
 * calls and the calls that take a context (null or the application) and a default.
 */
package evnotec.suno.udio.ai.base

import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsHelperTest {
    @Test
    fun roundTripsInBothConventions() {
        assertFalse(PrefsHelper.contains("token_key"))
        // An absent key reads as null in the key-only form.
        assertNull(PrefsHelper.getString("token_key"))
        PrefsHelper.putString("token_key", "abc")
        assertTrue(PrefsHelper.contains("token_key"))
        assertEquals("abc", PrefsHelper.getString("token_key"))
        assertEquals("abc", PrefsHelper.getString(null, "token_key", ""))

        assertEquals(-35100, PrefsHelper.getInt(null, "show_count", -35100))
        PrefsHelper.putInt("show_count", 1)
        assertEquals(1, PrefsHelper.getInt(null, "show_count", -35100))

        assertTrue(PrefsHelper.getBoolean(null, "is_first_launch", true))
        PrefsHelper.putBoolean(null, "is_first_launch", false)
        // Written with a null context and read with the application context, both reach the same
        // store.
        assertFalse(PrefsHelper.getBoolean(ApplicationProvider.getApplicationContext(), "is_first_launch", true))
    }
}
