package evnotec.suno.udio.ai.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    // Generic in the return so the caller's declared type (e.g. ArrayList<...>) is taken as is.
    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}

fun toJson(any: Any?): String = JsonUtils.toJson(any)
