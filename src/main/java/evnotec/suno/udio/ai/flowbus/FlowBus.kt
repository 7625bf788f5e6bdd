/*
 * Creates event flows and collects them against an Android lifecycle. collectInLifecycle sends a
 * StateFlow to collectStateFlowInLifecycle, which collects the whole time and keeps the newest
 * value while the owner is below minState. It delivers that value when the owner reaches minState
 * again. Other flows are collected only while the owner is at or above minState.
 */
package evnotec.suno.udio.ai.flowbus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * With no replay and one extra slot, a new subscriber sees only later events, and a burst keeps
 * just the newest unread one.
 */
fun <T> createSharedFlow() = MutableSharedFlow<T>(
    replay = 0, // 不缓存之前的事件

    extraBufferCapacity = 1, // 额外缓存一个事件

    onBufferOverflow = BufferOverflow.DROP_OLDEST // 缓存区满的策略：丢弃最老的事件
)

/**
 * Flow的扩展方法
 */
fun <T> Flow<T>.collectInLifecycle(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (value: T) -> Unit
) {
    if (this is StateFlow<T>) {
        this.collectStateFlowInLifecycle(owner, minState, action)
    } else {
        this.collectFlowInLifecycle(owner, minState, action)
    }
}

fun <T> Flow<T>.collectStateFlowInLifecycle(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (value: T) -> Unit
) {
    // Shared by both coroutines below; it holds only the last value seen below minState, so
    // earlier ones are overwritten.
    var cacheValue: T? = null

    // 注意：
    // - 在小于state时，触发的事件会被暂存并合并
    // - 当状态改变为大于等于state时，重新投送事件
    // - 事件可能会被合并

    // 重新投送事件，订阅事件
    owner.lifecycleScope.launch {
        // Each time the owner reaches minState, the cached value is delivered once and then
        // cleared.
        owner.lifecycle.repeatOnLifecycle(minState) {
            cacheValue?.let {
                action(it)
                cacheValue = null
            }
        }
    }
    owner.lifecycleScope.launch {
        collect {
            // With minState STARTED and the owner CREATED, the value is cached instead of
            // delivered.
            if (owner.lifecycle.currentState >= minState) {
                cacheValue = null // 如果有则丢弃，如果没有则什么都不做
                action(it)
            } else {
                cacheValue = it
            }
        }
    }
}

fun <T> Flow<T>.collectFlowInLifecycle(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (value: T) -> Unit
) {
    owner.lifecycleScope.launch {
        owner.lifecycle.run {
            // repeatOnLifecycle: 实现了事件会在state时启动，在state以下时停止（小于默认是销毁）
            repeatOnLifecycle(minState) {
                // Collection is cancelled below minState and restarted on return.
                collect {
                    action(it)
                }
            }
        }
    }
}
