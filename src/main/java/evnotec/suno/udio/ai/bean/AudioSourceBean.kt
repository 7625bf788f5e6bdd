package evnotec.suno.udio.ai.bean

/**
 * An audio file for a template: duration in ms, size in bytes; selectedChannel 0 = uploaded file,
 * 1 = recording.
 */
data class AudioSourceBean(
    val name: String?,
    val path: String?,
    val duration: Long?,
    val size: Long?,
    val selectedChannel: Int = 0
) {
    val type: Int
        get() = selectedChannel
}
