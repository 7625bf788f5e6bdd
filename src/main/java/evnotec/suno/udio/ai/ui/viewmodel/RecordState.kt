/*
 * Names four recording states as singletons: idle, recording, paused and completed.
 */
package evnotec.suno.udio.ai.ui.viewmodel

/**
 * 录制状态
 */
sealed class RecordState {
    data object Idle : RecordState()
    data object Recording : RecordState()
    data object Paused : RecordState()
    data object Completed : RecordState()
}
