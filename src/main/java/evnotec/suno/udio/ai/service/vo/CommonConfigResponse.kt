package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Keys are the requested config names; engine_type is kept as JSON and stored as it came.
 */
@Keep
data class CommonConfigResponse(
    @SerializedName(value = "engine_type", alternate = ["engineType"])
    val engineType: JsonElement? = null,
    @SerializedName(value = "newbie_guide", alternate = ["newbieGuide"])
    val newbieGuide: Int = 0,
    @SerializedName(value = "lifetime_pro_popup", alternate = ["lifetimeProPopup"])
    val lifetimeProPopup: String? = null
)
