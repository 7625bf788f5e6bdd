package evnotec.suno.udio.ai.utils

import android.app.Application
import android.content.Context

/**
 * Holds the application, set by MusicApplication before anything else runs.
 */
object AppContext {
    private lateinit var application: Application

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun get(): Application = application

    @JvmStatic
    fun getContext(): Context = application
}

fun appContext(): Context = AppContext.getContext()
