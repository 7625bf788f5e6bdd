package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * type 0 asks for a plain value, 1 (the default) for a JSON value such as engine_type.
 */
@Keep
data class ConfigName(
    val name: String,
    val type: Int = 1
)
