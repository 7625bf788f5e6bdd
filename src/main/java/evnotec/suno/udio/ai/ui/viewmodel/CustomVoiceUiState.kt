/*
 * Pairs a RecordState status and total duration with timeDes text, which defaults to "0:00".
 */
package evnotec.suno.udio.ai.ui.viewmodel

data class CustomVoiceUiState(
    val status: RecordState,
    val totalDuration: Long,
    val timeDes: String = "0:00",
)
