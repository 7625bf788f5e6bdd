package evnotec.suno.udio.ai.res

import android.content.Context
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import evnotec.suno.udio.ai.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the code takes from the resource table: highlighted words, format arguments, pictures. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun guideTitlesHoldTheHighlightedWord() {
        // GuideMoodFragment / GuideStyleFragment span these words; a missing word makes setSpan throw
        assertTrue(context.getString(R.string.guideMoodTitle).contains("MOOD"))
        assertTrue(context.getString(R.string.z).contains("STYLE"))
    }

    @Test
    fun formatStringsShowTheirArgument() {
        for (id in listOf(R.string.engineDescS3, R.string.engineDescS35, R.string.engineDescU32,
                R.string.engine_desc_default, R.string.send_email_wait_tip)) {
            assertTrue(context.getString(id, 1250).contains("1250"))
        }
        for (id in listOf(R.string.pointPrice, R.string.operation_error_message, R.string.certificate_price,
                R.string.member_price_desc, R.string.lifetime_join_price)) {
            assertTrue(context.getString(id, "X9").contains("X9"))
        }
    }

    @Test
    fun imagesUnderEveryNameDecode() {
        // R8-shortened and camelCase names are aliases of placeholder files (aapt 1 takes no upper case in file names)
        for (id in listOf(R.drawable.K0, R.drawable.X, R.drawable.W, R.drawable.w, R.drawable.coverPlaceholder,
                R.mipmap.J0, R.mipmap.r, R.mipmap.loadingIcon, R.mipmap.guide_happy_hip_hop)) {
            assertNotNull(context.resources.getResourceName(id), BitmapFactory.decodeResource(context.resources, id))
        }
    }
}
