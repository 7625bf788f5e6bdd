package evnotec.suno.udio.ai.testing

import evnotec.suno.udio.ai.stubs.server.BackendServer
import java.net.BindException

/**
 * Starts the backend stand-in (stubs/server) once per JVM on 127.0.0.1:8089, where the app's
 * backend.properties points. `backend` gives the server object for reading or preparing state.
 * Robolectric may load this class again in another sandbox; then the server of the other copy is
 * stopped and a new one takes the port (with fresh state). While another process holds the port
 * (another test run, ./run.sh), start() waits for it, up to 15 minutes.
 */
object TestServer {
    private const val KEY = "evnotec.testing.backend"
    private var server: BackendServer? = null

    val backend: BackendServer
        get() = start()

    @Synchronized
    fun start(): BackendServer {
        server?.takeIf { it.isRunning }?.let { return it }
        synchronized(System.getProperties()) {
            val other = System.getProperties()[KEY]
            if (other is BackendServer && other.isRunning) return other.also { server = it }
            if (other != null) other.javaClass.getMethod("stop").invoke(other)
            return bind().also {
                server = it
                System.getProperties()[KEY] = it
            }
        }
    }

    private fun bind(): BackendServer {
        val deadline = System.currentTimeMillis() + 15 * 60_000L
        var told = false
        while (true) {
            try {
                return BackendServer.start(BackendServer.DEFAULT_PORT)
            } catch (e: BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                if (!told) println("TestServer: port ${BackendServer.DEFAULT_PORT} is in use, waiting for it")
                told = true
                Thread.sleep(1000)
            }
        }
    }
}
