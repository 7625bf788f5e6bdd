package evnotec.suno.udio.ai.utils

import java.util.Properties

/**
 * Backend settings from assets/backend.properties (base_url, login_public_key, order_public_key, s3_endpoint).
 * Without the file the app talks to a server on this machine and keeps the code's own keys.
 */
object BackendSettings {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8089/"

    private val props: Properties by lazy {
        Properties().apply {
            try {
                AppContext.getContext().assets.open("backend.properties").use { load(it) }
            } catch (_: Exception) {
            }
        }
    }

    val baseUrl: String
        get() = props.getProperty("base_url")?.trim().takeUnless { it.isNullOrEmpty() } ?: DEFAULT_BASE_URL

    val loginPublicKey: String
        get() = props.getProperty("login_public_key")?.trim().orEmpty()

    val orderPublicKey: String
        get() = props.getProperty("order_public_key")?.trim().orEmpty()

    val s3Endpoint: String
        get() = props.getProperty("s3_endpoint")?.trim().orEmpty()
}
