package evnotec.suno.udio.ai.bean

import androidx.compose.ui.graphics.Color
import evnotec.suno.udio.ai.ui.theme.ColorSwatch27

/**
 * A generation engine: type is the engine id sent as engineType, sort its display rank.
 */
data class EngineBean(
    val type: Int,
    val name: String,
    val desc: String,
    val lyricsMaxLength: Int = 3000,
    val tagMaxLength: Int = 120,
    val tagIconTintColor: Color = ColorSwatch27,
    val sort: Int = 0
)
