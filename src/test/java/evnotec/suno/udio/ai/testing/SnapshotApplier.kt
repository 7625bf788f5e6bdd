package evnotec.suno.udio.ai.testing

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Applies Compose state written outside composition (a tap, a reply on an IO thread) on the main
 * looper, as Compose's own snapshot manager does. That manager runs on a main-thread dispatcher
 * that is one per JVM and posts its work once, until the post has run; when Robolectric drops the
 * looper's queue between tests just after such a post, it never runs again, and every later
 * screen test's waitForIdle times out on the unapplied change. These posts have no such flag:
 * a dropped one is made again by the next write.
 */
class SnapshotApplier : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (registered) return
        registered = true
        Snapshot.registerGlobalWriteObserver {
            Looper.getMainLooper()?.let { Handler(it).post { Snapshot.sendApplyNotifications() } }
        }
    }

    private companion object {
        var registered = false
    }
}
