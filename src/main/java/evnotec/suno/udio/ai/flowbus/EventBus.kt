package evnotec.suno.udio.ai.flowbus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * One flow per event key (see createSharedFlow: not sticky, newest wins). An observer gets the
 * values of its key whose type is the observed class; primitive and boxed classes count as one.
 */
class EventBus private constructor() {
    private val flows = ConcurrentHashMap<String, MutableSharedFlow<Any?>>()

    private fun flowOf(key: String): MutableSharedFlow<Any?> =
        flows.computeIfAbsent(key) { createSharedFlow() }

    // tryEmit never suspends, so posting is safe from any thread.
    fun <T> post(clazz: Class<T>, key: String, value: T) {
        flowOf(key).tryEmit(value)
    }

    fun <T> postEvent(clazz: Class<T>, key: String, value: T) = post(clazz, key, value)

    // The value defaults to the key, as the typed posts of String events do.
    fun post(event: String, value: Any? = event) {
        flowOf(event).tryEmit(value)
    }

    fun <T : Any> observe(
        clazz: Class<T>,
        owner: LifecycleOwner,
        key: String,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        action: (T) -> Unit
    ) {
        val type = clazz.kotlin.javaObjectType
        flowOf(key).collectInLifecycle(owner, minState) {
            if (type.isInstance(it)) action(type.cast(it))
        }
    }

    fun <T : Any> observeEvent(
        clazz: Class<T>,
        owner: LifecycleOwner,
        key: String,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        action: (T) -> Unit
    ) = observe(clazz, owner, key, minState, action)

    companion object {
        private val shared = EventBus()

        fun default(): EventBus = shared

        fun getDefault(): EventBus = shared

        fun getInstance(): EventBus = shared

        fun getSender(): EventBus = shared

        fun bus(): EventBus = shared
    }
}
