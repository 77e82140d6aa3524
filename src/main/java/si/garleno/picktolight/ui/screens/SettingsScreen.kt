package si.garleno.picktolight.ui.screens

import si.garleno.picktolight.data.db.Settings

// Taps on the title needed within SECRET_TAP_WINDOW_MS to open the hidden menu.
private const val SECRET_TAP_COUNT = 7
/**
 * All seven taps must land within 1500 ms.
 */
private const val SECRET_TAP_WINDOW_MS = 1500L

/**
 * Each entry pairs a hex color string with its display label.
 */
private val FLASH_COLORS = listOf(
    "#00FF00" to "Green",
    "#FF0000" to "Red",
    "#0000FF" to "Blue",
    "#00FFFF" to "Cyan",
    "#FF00FF" to "Magenta",
    "#FFFF00" to "Yellow",
    "#FFFFFF" to "White",
)

private val FLASH_DURATIONS = listOf(4, 8, 30, 60, 300, 900, 1800)

/**
 * Returns a copy of [this] with the connection setting selected by [field] replaced by the scanned [value].
 */
private fun Settings.withScanned(field: ConnectionField, value: String): Settings = when (field) {
    // This when is an expression, so a new ConnectionField will not compile until it gets a branch
    // here.
    ConnectionField.API_URL -> copy(apiUrl = value)
    ConnectionField.USERNAME -> copy(username = value)
    ConnectionField.PASSWORD -> copy(password = value)
    ConnectionField.PLAZA_ENVIRONMENT -> copy(plazaEnvironment = value)
    ConnectionField.PLAZA_STORE_ID -> copy(plazaStoreId = value)
    ConnectionField.PLAZA_CLIENT_ID -> copy(plazaClientId = value)
    ConnectionField.PLAZA_CLIENT_SECRET -> copy(plazaClientSecret = value)
}
