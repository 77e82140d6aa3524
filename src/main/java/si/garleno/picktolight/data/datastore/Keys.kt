/*
 * Declares the typed Preferences DataStore keys, one per persisted setting, so every read and
 * write of a setting uses the same name and value type. The key types match the Settings fields:
 * integer keys for flash duration and strength, boolean keys for dark mode and showroom mode, a
 * string-set key for medical codes, and string keys for the rest.
 */
package si.garleno.picktolight.data.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/** Preferences DataStore keys. */
internal object Keys {
    val CONNECTION_MODE = stringPreferencesKey("connection_mode")
    val API_URL = stringPreferencesKey("api_url")
    val USERNAME = stringPreferencesKey("username")
    val PASSWORD = stringPreferencesKey("password")
    val PLAZA_ENVIRONMENT = stringPreferencesKey("plaza_environment")
    val PLAZA_STORE_ID = stringPreferencesKey("plaza_store_id")
    val PLAZA_CLIENT_ID = stringPreferencesKey("plaza_client_id")
    val PLAZA_CLIENT_SECRET = stringPreferencesKey("plaza_client_secret")
    val FLASH_COLOR = stringPreferencesKey("flash_color")
    val FLASH_DURATION = intPreferencesKey("flash_duration")
    val FLASH_STRENGTH = intPreferencesKey("flash_strength")
    val MEDICAL_CODES = stringSetPreferencesKey("medical_codes")
    val GTIN_OUTPUT = stringPreferencesKey("gtin_output")
    val DARK_MODE = booleanPreferencesKey("dark_mode")
    val LANGUAGE = stringPreferencesKey("language")
    val SHOWROOM_MODE = booleanPreferencesKey("showroom_mode")
    /**
     * Settings has no field that corresponds to this key.
     */
    val ADMIN_PASSWORD_HASH = stringPreferencesKey("admin_password_hash")
}
