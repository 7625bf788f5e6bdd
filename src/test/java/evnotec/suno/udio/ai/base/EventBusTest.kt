/*
 * Checks the app's flow-based event bus through a lifecycle owner whose state the test sets by
 * hand. Observers register on a key with a payload type and a minimum lifecycle state. A post
 * reaches an observer only when key, type and state all match, and it arrives only after the main
 * looper is drained. The several accessor names are used interchangeably for the one bus.
 */
package evnotec.suno.udio.ai.base

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import evnotec.suno.udio.ai.flowbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    /**
     * A lifecycle owner that the test moves through its states by writing to the registry, so that
     * delivery can be gated on the state.
     */
    private class Owner(state: Lifecycle.State) : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = state }
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Deliveries land through the main looper, so each post is followed by draining it before
     * anything is checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun deliversByKeyAndType() {
        val owner = Owner(Lifecycle.State.CREATED)
        val strings = mutableListOf<String>()
        val flags = mutableListOf<Boolean>()
        EventBus.getDefault().observe(String::class.java, owner, "t_refresh", Lifecycle.State.CREATED) { strings += it }
        EventBus.default().observe(Boolean::class.javaObjectType, owner, "t_result", minState = Lifecycle.State.CREATED) { flags += it }
        idle()

        // Posted as primitive boolean, observed as boxed Boolean; one accessor name is as good as another.
        EventBus.bus().post(Boolean::class.java, "t_result", true)
        idle()
        // The key is the same but the payload is a String, so the Boolean observer does not get
        // it: the payload type is part of the match.
        EventBus.getInstance().post(String::class.java, "t_result", "not a Boolean")
        idle()
        // Posted with the key alone, the String observer on that key receives the key text itself,
        // as the assertion below shows.
        EventBus.getSender().post(event = "t_refresh")
        idle()
        EventBus.getDefault().postEvent(String::class.java, "t_other", "other key")
        idle()

        assertEquals(listOf(true), flags)
        assertEquals(listOf("t_refresh"), strings)
    }

    @Test
    fun deliversOnlyAtMinStateAndFromAnyThread() {
        val owner = Owner(Lifecycle.State.CREATED)
        val got = mutableListOf<Int>()
        EventBus.getInstance().observeEvent(Int::class.javaObjectType, owner, "t_count") { got += it }
        idle()

        EventBus.getDefault().post(Int::class.javaObjectType, "t_count", 1)
        idle()
        owner.registry.currentState = Lifecycle.State.STARTED
        idle()
        // Posted from a second thread and joined, then handed to the main thread by the next
        // idle().
        Thread { EventBus.getDefault().post(event = "t_count", 2) }.apply { start(); join() }
        idle()
        owner.registry.currentState = Lifecycle.State.CREATED
        idle()
        EventBus.getDefault().post(Int::class.javaObjectType, "t_count", 3)
        idle()

        // 1 and 3 came below STARTED and are lost (the bus is not sticky).
        assertEquals(listOf(2), got)
    }
}
