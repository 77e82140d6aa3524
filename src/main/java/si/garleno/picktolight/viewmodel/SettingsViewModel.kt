/*
 * Holds the settings screen state as state flows, mirrors stored settings and the admin-password
 * flag from the repository, and sends changes back to it. Settings edits show at once and are
 * saved later: update debounces saves by 500 ms, and setDarkMode writes the new darkMode into
 * settings before a delayed save. Admin access is a PIN gate whose hashing and checking run on
 * Dispatchers.Default, with the unlocked flag held only in memory. Showroom commands run one at a
 * time behind a busy flag and report a count or a failure through a callback.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppRepository

/**
 * initialDarkMode seeds both settings and darkMode until the repository's first emission replaces
 * them.
 */
class SettingsViewModel(
    private val repository: AppRepository,
    initialDarkMode: Boolean = Settings().darkMode,
) : ViewModel() {

    private val _settings = MutableStateFlow(Settings(darkMode = initialDarkMode))
    val settings: StateFlow<Settings> = _settings.asStateFlow()

    // True if dark mode is enabled
    private val _darkMode = MutableStateFlow(initialDarkMode)
    val darkMode: StateFlow<Boolean> = _darkMode.asStateFlow()

    // Current UI language.
    private val _language = MutableStateFlow(Settings().language)
    val language: StateFlow<String> = _language.asStateFlow()

    // True while a Blink All / Stop All is in flight; a second command is ignored meanwhile.
    private val _showroomBusy = MutableStateFlow(false)
    val showroomBusy: StateFlow<Boolean> = _showroomBusy.asStateFlow()

    // null = unknown, true = a password is set, false = no password set.
    private val _adminPasswordSet = MutableStateFlow<Boolean?>(null)
    val adminPasswordSet: StateFlow<Boolean?> = _adminPasswordSet.asStateFlow()

    private val _adminUnlocked = MutableStateFlow(false)
    val adminUnlocked: StateFlow<Boolean> = _adminUnlocked.asStateFlow()

    init {
        viewModelScope.launch {
            // Each stored emission overwrites all three flows, including values set optimistically
            // by update or setDarkMode.
            repository.settingsFlow.collect { loaded ->
                _settings.value = loaded
                _darkMode.value = loaded.darkMode
                _language.value = loaded.language
            }
        }
        viewModelScope.launch {
            repository.adminPasswordSetFlow.collect { set ->
                _adminPasswordSet.value = set
            }
        }
    }

    /** Checks [password] against the stored PIN; on success unlocks the gate.
     *  The hash comparison runs off the main thread. */
    fun verifyAdminPassword(password: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            AdminGateTiming.mark("vm: started")
            val stored = repository.adminPasswordHash()
            AdminGateTiming.mark("vm: stored hash read")
            // With no stored hash the result is false without any hashing, because &&
            // short-circuits before the withContext block.
            val ok = stored != null && withContext(Dispatchers.Default) {
                PasswordHasher.verify(password, stored)
            }
            AdminGateTiming.mark("vm: compared")
            if (ok) _adminUnlocked.value = true
            onResult(ok)
        }
    }

    /** Sets the initial admin PIN (only when none exists) and unlocks admin mode. */
    fun setAdminPassword(password: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val stored = repository.adminPasswordHash()
            // Refuses when a hash is already stored or the new PIN is under four characters, so
            // with no hash stored "123" fails and "1234" succeeds.
            if (stored != null || password.length < 4) { onResult(false); return@launch }
            val hash = withContext(Dispatchers.Default) { PasswordHasher.hash(password) }
            repository.saveAdminPasswordHash(hash)
            _adminUnlocked.value = true
            onResult(true)
        }
    }

    /** Changes the PIN: [oldPassword] must match the stored PIN. */
    fun changeAdminPassword(oldPassword: String, newPassword: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val stored = repository.adminPasswordHash()
            // A new PIN under four characters is rejected before the old one is checked; success
            // leaves the unlocked flag as it is.
            val ok = stored != null && newPassword.length >= 4 &&
                withContext(Dispatchers.Default) { PasswordHasher.verify(oldPassword, stored) }
            if (!ok) { onResult(false); return@launch }
            val hash = withContext(Dispatchers.Default) { PasswordHasher.hash(newPassword) }
            repository.saveAdminPasswordHash(hash)
            onResult(true)
        }
    }

    /** Locks admin mode again. */
    fun lockAdmin() { _adminUnlocked.value = false }

    private var saveJob: Job? = null

    /**
     * Debounces saving: each call cancels the pending save, so calls at 0, 200 and 400 ms persist
     * only the last settings, at about 900 ms.
     */
    fun update(settings: Settings) {
        _settings.value = settings
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            delay(500)
            repository.saveSettings(settings)
        }
    }

    fun blinkAllTags(onResult: (Result<Int>) -> Unit) =
        runShowroom(onResult, repository::blinkAllLabels)

    fun stopAllTags(onResult: (Result<Int>) -> Unit) =
        runShowroom(onResult, repository::stopAllLabels)

    private fun runShowroom(
        onResult: (Result<Int>) -> Unit,
        action: suspend (Settings) -> Result<Int>,
    ) {
        // The check and the set happen together before any suspension, so a second tap while the
        // action is running is dropped rather than queued.
        if (_showroomBusy.value) return
        _showroomBusy.value = true
        viewModelScope.launch {
            // The action gets the settings as they are when it starts, which may include edits
            // from update that are not saved yet.
            onResult(action(_settings.value))
            _showroomBusy.value = false
        }
    }

    fun setDarkMode(enabled: Boolean) {
        // settings change at once, while darkMode follows 300 ms later, and the save then writes
        // whatever settings hold at that moment.
        _settings.value = _settings.value.copy(darkMode = enabled) // optimistic update
        viewModelScope.launch {
            delay(300)
            _darkMode.value = enabled
            repository.saveSettings(_settings.value)
        }
    }

}
