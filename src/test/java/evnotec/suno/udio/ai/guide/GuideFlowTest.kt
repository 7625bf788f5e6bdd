/*
 * Runs the new-user guide in GuideActivity under Robolectric, fed with the guide songs the test
 * server returns once its newbieGuide flag is set. runGuide walks the pages by clicking views and
 * draining the main looper, checking which song AiMusicPlayHelper's player holds. expect then
 * compares the finished page with the same-named entry of the bundled guide_music.json asset and
 * checks that continuing opens MemberActivity. The loading page runs on real time, so those waits
 * sleep between drains under a 15 s deadline.
 */
package evnotec.suno.udio.ai.guide

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.reflect.TypeToken
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.bean.GuideMusicBean
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.testing.TestServer
import evnotec.suno.udio.ai.ui.activity.GuideActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.fragment.GuideFinishedFragment
import evnotec.suno.udio.ai.ui.fragment.GuideMoodFragment
import evnotec.suno.udio.ai.ui.fragment.GuideStyleFragment
import evnotec.suno.udio.ai.utils.JsonUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@OptIn(UnstableApi::class)
@RunWith(RobolectricTestRunner::class)
class GuideFlowTest {

    private val songs by lazy {
        // Fetched once per test instance, on first use. newbieGuide is set to 1 before the
        // request, and the response must carry data.
        TestServer.backend.newbieGuide = 1
        runBlocking { ApiClient.createApiService().musicsWithNewbieGuide() }!!.data!!
    }

    // Opened as SplashActivity opens it: the server's guide songs as JSON under "json".
    private fun openGuide(): GuideActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), GuideActivity::class.java)
            .putExtra("json", JsonUtils.toJson(songs))
        return Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Drains the main looper while moving its clock forward by the given seconds; 0 runs only what
     * is already due.
     */
    private fun idle(seconds: Long = 1) = ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS)

    private fun page(activity: GuideActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The URI string of the player's current item. With no player or no item, this is the string
     * "null".
     */
    private fun playing() = AiMusicPlayHelper.player?.currentMediaItem?.localConfiguration?.uri.toString()

    private fun clickItem(activity: GuideActivity, recycler: Int, position: Int) {
        val rv = activity.findViewById<RecyclerView>(recycler)
        // The view holder is null for a position that is not laid out, so the !! fails if the row
        // is off screen.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    // Goes welcome -> mood -> style -> loading -> finished and returns the finished page's activity.
    private fun runGuide(mood: Int, style: Int): GuideActivity {
        val activity = openGuide()
        val gallery = activity.findViewById<RecyclerView>(R.id.musicRecycler)
        assertEquals(songs.size, gallery.adapter!!.itemCount)
        // The gallery opens on the second song and plays it; "next" brings and plays the third.
        assertEquals(songs[1].audioUrl, playing())
        activity.findViewById<View>(R.id.next_image).performClick()
        // Allows three seconds of looper time before checking the next song.
        idle(3)
        assertEquals(songs[2].audioUrl, playing())
        val centred = gallery.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(songs[2].title, centred.findViewById<TextView>(R.id.tvTitle).text.toString())

        activity.findViewById<View>(R.id.try_layout).performClick()
        idle()
        assertTrue(page(activity) is GuideMoodFragment)
        // mood and style are adapter positions in their lists.
        clickItem(activity, R.id.mood_recycler, mood)
        activity.findViewById<View>(R.id.continue_text).performClick()
        idle()
        assertTrue(page(activity) is GuideStyleFragment)
        clickItem(activity, R.id.style_recycler, style)
        activity.findViewById<View>(R.id.continue_text).performClick()

        // The loading step counts to 100 % (up to 10 s, on real time) and opens the result.
        val deadline = System.currentTimeMillis() + 15_000
        // The first loop waits for the finished page and the second for its lyrics, both under the
        // same deadline.
        while (page(activity) !is GuideFinishedFragment && System.currentTimeMillis() < deadline) {
            idle(0)
            Thread.sleep(50)
        }
        assertTrue(page(activity) is GuideFinishedFragment)
        while (activity.findViewById<TextView>(R.id.lyrics_edit).text.isEmpty() && System.currentTimeMillis() < deadline) {
            idle(0)
            Thread.sleep(20)
        }
        return activity
    }

    private fun expect(activity: GuideActivity, name: String, file: String) {
        val json = activity.assets.open("guide_music.json").bufferedReader().use { it.readText() }
        val bundled: List<GuideMusicBean> = JsonUtils.fromJson(json, object : TypeToken<List<GuideMusicBean>>() {}.type)
        // The expected result is looked up by name. For example, mood 2 with style 3 gives
        // "Sad+Jazz", which must play asset music/sad_jazz.ogg and show mipmap guide_sad_jazz.
        val bean = bundled.first { it.name == name }
        assertEquals(bean.lyrics, activity.findViewById<TextView>(R.id.lyrics_edit).text.toString())
        assertEquals(bean.style, activity.findViewById<TextView>(R.id.name_text).text.toString())
        assertEquals("file:///android_asset/music/$file.ogg", playing())
        val cover = activity.findViewById<android.widget.ImageView>(R.id.cover_image).drawable
        assertEquals(activity.resources.getIdentifier("guide_$file", "mipmap", activity.packageName),
            shadowOf(cover).createdFromResId)

        // Continue opens the Pro offer from the guide and closes the guide.
        activity.findViewById<View>(R.id.continue_text).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("fromGuide", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideLeadsFromSampleSongsToTheChosenResultAndTheProOffer() {
        // Two runs, each with a fresh activity, so the second must show its own result and not the
        // first's.
        expect(runGuide(mood = 2, style = 3), "Sad+Jazz", "sad_jazz")
        expect(runGuide(mood = 1, style = 2), "Chill+Hip-Hop", "chill_hip_hop")
        // Analytics events are read from the log under the FirebaseAnalytics tag. Each guide event
        // must appear at least once across both runs.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(events.any { it.contains("newbie_guide_music") })
        assertTrue(events.any { it.contains("guide_results_page") })
    }

    @Test
    fun aSongThatStoppedStaysStoppedWhenTheAppComesBack() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), GuideActivity::class.java)
            .putExtra("json", JsonUtils.toJson(songs))
        // The controller is kept so the test can drive the activity's lifecycle later.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().also { idle() }
        // the opening song plays to its end, so nothing plays when the app goes to the background
        val player = AiMusicPlayHelper.player!!
        val deadline = System.currentTimeMillis() + 15_000
        while (player.playbackState != Player.STATE_ENDED && System.currentTimeMillis() < deadline) {
            // the player's clock moves only with the main looper's
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals(Player.STATE_ENDED, player.playbackState)
        // Sends the app to the background and brings it back. The player must still be ended, not
        // restarted.
        guide.pause().stop().start().resume()
        idle()
        assertEquals(Player.STATE_ENDED, player.playbackState)
    }

    @Test
    fun continueWithNoMoodPickedStaysOnTheMoodPage() {
        val activity = openGuide()
        activity.findViewById<View>(R.id.try_layout).performClick()
        idle()
        val mood = page(activity) as GuideMoodFragment
        // Unchecks every entry in the mood fragment's list, whatever was checked by default.
        // Continue must then leave that same fragment instance in place.
        mood.list.forEach { it.isChecked = false }
        activity.findViewById<View>(R.id.continue_text).performClick()
        idle()
        assertTrue(page(activity) === mood)
    }
}
