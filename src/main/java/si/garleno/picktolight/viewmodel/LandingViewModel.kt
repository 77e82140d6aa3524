package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import si.garleno.picktolight.data.barcode.normalizeBarcode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.data.repository.AppRepository

class LandingViewModel(
    private val repository: AppRepository,
) : ViewModel() {

    // Starts with default Settings and mirrors every value the repository emits.
    val settings: StateFlow<Settings> = run {
        val flow = MutableStateFlow(Settings())
        viewModelScope.launch { repository.settingsFlow.collect { flow.value = it } }
        flow.asStateFlow()
    }

    private val _flashState = MutableStateFlow<FlashState>(FlashState.Idle)
    val flashState: StateFlow<FlashState> = _flashState.asStateFlow()

    private val _scanInput = MutableStateFlow("")
    val scanInput: StateFlow<String> = _scanInput.asStateFlow()

    private val _stopMode = MutableStateFlow(false)
    val stopMode: StateFlow<Boolean> = _stopMode.asStateFlow()

    fun setStopMode(enabled: Boolean) { _stopMode.value = enabled }

    fun flash(scanned: String) {
        val s = settings.value
        // Normalizing before the launch lets the UI show the normalized barcode right away.
        val barcode = normalizeBarcode(scanned, s.medicalCodes, s.gtinOutput)
        _scanInput.value = barcode
        _flashState.value = FlashState.Loading
        // Stop mode is read once here, so toggling it while the request runs does not change how
        // this scan is sent.
        val stopping = _stopMode.value
        viewModelScope.launch {
            // Settings are read again here and may be newer than those used for normalizing. Stop
            // mode forces a zero duration.
            val cfg = if (stopping) settings.value.copy(flashDuration = 0) else settings.value
            val result = repository.flash(cfg, barcode)
            // The input is consumed either way; stop mode is turned off only once the
            // stop broadcast succeeded, otherwise it stays armed for the next scan.
            _scanInput.value = ""
            if (stopping && result.isSuccess) _stopMode.value = false
            _flashState.value = if (result.isSuccess) {
                FlashState.Success(barcode, result.getOrThrow())
            } else {
                // A failure that is not an AppError is shown as a generic connection error.
                val err = result.exceptionOrNull() as? AppError ?: AppError.GenericConnection
                FlashState.Error(err, barcode)
            }
        }
    }


    fun clearInput() { _scanInput.value = "" }
    fun clearState() { _flashState.value = FlashState.Idle }
}
