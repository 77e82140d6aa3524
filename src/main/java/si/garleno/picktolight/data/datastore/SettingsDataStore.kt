/*
 * Maps one Preferences DataStore file to and from the Settings model. Reads go through
 * settingsFlow, which rebuilds a complete Settings on every DataStore emission and fills missing
 * or unparseable entries with defaults. Writes go through saveSettings, which overwrites every
 * settings key in a single edit transaction. The admin password hash lives under its own key and
 * is read and written separately from the other settings. Stored colour names are turned into hex
 * only on read, so the hex form reaches disk only after the next save.
 */
package si.garleno.picktolight.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.data.db.Settings

/** The app's one Preferences DataStore file. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Persists all [Settings] in Jetpack DataStore (Preferences).
 * Exposes [settingsFlow] for reactive observation.
 */
class SettingsDataStore(private val context: Context) {

    // Every entry has a fallback, so a fresh install still yields a usable Settings. For example,
    // a stored connection mode "FOO" makes valueOf throw, so ON_PREM is used, and a flash duration
    // of 0 or below becomes 4. Flash strength has no such check. Medical code names that no longer
    // parse are dropped, but a stored empty set stays empty rather than falling back to DEFAULT. A
    // stored flash colour "cyan" comes back as "#00FFFF".
    val settingsFlow: Flow<Settings> = context.dataStore.data.map { prefs ->
        Settings(
            connectionMode    = runCatching { ConnectionMode.valueOf(prefs[Keys.CONNECTION_MODE] ?: ConnectionMode.ON_PREM.name) }
                                    .getOrDefault(ConnectionMode.ON_PREM),
            apiUrl            = prefs[Keys.API_URL]    ?: Settings().apiUrl,
            username          = prefs[Keys.USERNAME]   ?: "",
            password          = prefs[Keys.PASSWORD]   ?: "",
            plazaEnvironment  = prefs[Keys.PLAZA_ENVIRONMENT]  ?: "",
            plazaStoreId      = prefs[Keys.PLAZA_STORE_ID]      ?: "",
            plazaClientId     = prefs[Keys.PLAZA_CLIENT_ID]     ?: "",
            plazaClientSecret = prefs[Keys.PLAZA_CLIENT_SECRET] ?: "",
            flashColor        = migrateColor(prefs[Keys.FLASH_COLOR]    ?: "#00FF00"),
            flashDuration     = prefs[Keys.FLASH_DURATION].let { if (it != null && it > 0) it else 4 },
            flashStrength     = prefs[Keys.FLASH_STRENGTH]  ?: 10,
            medicalCodes      = prefs[Keys.MEDICAL_CODES]
                                    ?.mapNotNull { name -> runCatching { MedicalCode.valueOf(name) }.getOrNull() }
                                    ?.toSet() ?: MedicalCode.DEFAULT,
            gtinOutput        = runCatching { GtinOutput.valueOf(prefs[Keys.GTIN_OUTPUT] ?: GtinOutput.AS_PRINTED.name) }
                                    .getOrDefault(GtinOutput.AS_PRINTED),
            darkMode          = prefs[Keys.DARK_MODE] ?: true,
            language          = prefs[Keys.LANGUAGE] ?: "system",
            showroomMode      = prefs[Keys.SHOWROOM_MODE] ?: false
        )
    }

    /** Flow of the stored admin password hash, or null if not yet set. */
    val adminPasswordHashFlow: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[Keys.ADMIN_PASSWORD_HASH]
    }

    // Writes only the hash key, so the other settings are left as they are.
    suspend fun saveAdminPasswordHash(hash: String) {
        context.dataStore.edit { prefs -> prefs[Keys.ADMIN_PASSWORD_HASH] = hash }
    }

    // All keys are written in one edit, so collectors of settingsFlow see a single new emission
    // rather than a partly updated state. The admin hash key is not touched.
    suspend fun saveSettings(settings: Settings) {
        context.dataStore.edit { prefs: MutablePreferences ->
            prefs[Keys.CONNECTION_MODE]     = settings.connectionMode.name
            prefs[Keys.API_URL]             = settings.apiUrl
            prefs[Keys.USERNAME]            = settings.username
            prefs[Keys.PASSWORD]            = settings.password
            prefs[Keys.PLAZA_ENVIRONMENT]   = settings.plazaEnvironment
            prefs[Keys.PLAZA_STORE_ID]      = settings.plazaStoreId
            prefs[Keys.PLAZA_CLIENT_ID]     = settings.plazaClientId
            prefs[Keys.PLAZA_CLIENT_SECRET] = settings.plazaClientSecret
            // This persists whatever settingsFlow produced, so a legacy colour name is stored back
            // as hex once the settings are saved.
            prefs[Keys.FLASH_COLOR]         = settings.flashColor
            prefs[Keys.FLASH_DURATION]      = settings.flashDuration
            prefs[Keys.FLASH_STRENGTH]      = settings.flashStrength
            // Enums are stored by constant name, so renaming a MedicalCode constant makes its
            // stored entry vanish on the next read.
            prefs[Keys.MEDICAL_CODES]       = settings.medicalCodes.map { it.name }.toSet()
            // Stored by name as well; if the stored name no longer matches a GtinOutput constant,
            // it reads back as AS_PRINTED.
            prefs[Keys.GTIN_OUTPUT]         = settings.gtinOutput.name
            prefs[Keys.DARK_MODE]           = settings.darkMode
            prefs[Keys.LANGUAGE]            = settings.language
            prefs[Keys.SHOWROOM_MODE]       = settings.showroomMode
        }
    }

    // migrateColor sits in the companion as a private helper that the settingsFlow mapping lambda
    // calls.
    companion object {
        /**
         * Maps a colour name stored as value (e.g. "CYAN", any case) to hex (e.g. "#00FFFF").
         * Any other value is passed through unchanged.
         */
        private fun migrateColor(stored: String): String = when (stored.uppercase()) {
            "GREEN"   -> "#00FF00"
            "RED"     -> "#FF0000"
            "BLUE"    -> "#0000FF"
            "YELLOW"  -> "#FFFF00"
            "CYAN"    -> "#00FFFF"
            "MAGENTA" -> "#FF00FF"
            "WHITE"   -> "#FFFFFF"
            else      -> stored  // already hex or custom
        }
    }
}
