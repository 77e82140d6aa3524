package si.garleno.picktolight.data.config

import com.google.gson.JsonParser
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.Settings

/** Connection settings carried by a scanned code; a null field leaves that setting as it is. */
data class ConnectionConfig(
    val connectionMode: ConnectionMode? = null,
    val apiUrl: String? = null,
    val username: String? = null,
    val password: String? = null,
    val plazaEnvironment: String? = null,
    val plazaStoreId: String? = null,
    val plazaClientId: String? = null,
    val plazaClientSecret: String? = null,
) {
    /** True when the code sets any admin-only field, that is any connection field but the store ID. */
    val needsAdmin: Boolean
        get() = listOf(apiUrl, username, password, plazaEnvironment, plazaClientId, plazaClientSecret).any { it != null }

    fun applyTo(settings: Settings): Settings = settings.copy(
        connectionMode = connectionMode ?: settings.connectionMode,
        apiUrl = apiUrl ?: settings.apiUrl,
        username = username ?: settings.username,
        password = password ?: settings.password,
        plazaEnvironment = plazaEnvironment ?: settings.plazaEnvironment,
        plazaStoreId = plazaStoreId ?: settings.plazaStoreId,
        plazaClientId = plazaClientId ?: settings.plazaClientId,
        plazaClientSecret = plazaClientSecret ?: settings.plazaClientSecret,
    )
}

private val CONFIG_KEYS = setOf(
    "connectionMode", "apiUrl", "username", "password",
    "plazaEnvironment", "plazaStoreId", "plazaClientId", "plazaClientSecret",
)

/**
 * A connection-settings code is a JSON object whose keys are [CONFIG_KEYS] (README, "Connection-settings code").
 * Text that does not start with "{" is an ordinary barcode; an object that does not parse, is
 * empty, has another key, a non-text value or an unknown connection mode is invalid.
 */
fun parseConnectionConfig(text: String): ConnectionConfigScan {
    val trimmed = text.trim()
    if (!trimmed.startsWith("{")) return ConnectionConfigScan.NotConfig
    val values = try {
        JsonParser.parseString(trimmed).asJsonObject.entrySet().associate { (key, value) -> key to value.asJsonPrimitive.asString }
    } catch (e: RuntimeException) {
        return ConnectionConfigScan.Invalid
    }
    if (values.isEmpty() || !CONFIG_KEYS.containsAll(values.keys)) return ConnectionConfigScan.Invalid
    val mode = values["connectionMode"]?.let { name ->
        ConnectionMode.entries.firstOrNull { it.name == name } ?: return ConnectionConfigScan.Invalid
    }
    return ConnectionConfigScan.Config(
        ConnectionConfig(
            connectionMode = mode,
            apiUrl = values["apiUrl"],
            username = values["username"],
            password = values["password"],
            plazaEnvironment = values["plazaEnvironment"],
            plazaStoreId = values["plazaStoreId"],
            plazaClientId = values["plazaClientId"],
            plazaClientSecret = values["plazaClientSecret"],
        )
    )
}
