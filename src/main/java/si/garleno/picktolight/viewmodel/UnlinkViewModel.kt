/*
 * Runs the unlink screen's scan-to-unlink flow: a scanned barcode becomes the scan input and is
 * sent to the repository's unlinkLabel with the current settings, and the result is published as
 * an UnlinkState. Settings are copied from the repository's flow when the ViewModel is created.
 * The blocked flag rejects scans while a request runs. After a failure it stays set until
 * dismissError clears it, so the user must dismiss an error before another scan is accepted.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.data.repository.AppRepository

/** ViewModel for the unlink screen. */
class UnlinkViewModel(private val repository: AppRepository) : ViewModel() {

    private val _settings = MutableStateFlow(Settings())
    val settings: StateFlow<Settings> = _settings.asStateFlow()

    private val _scanInput = MutableStateFlow("")
    val scanInput: StateFlow<String> = _scanInput.asStateFlow()

    private val _unlinkState = MutableStateFlow<UnlinkState>(UnlinkState.Idle)
    val unlinkState: StateFlow<UnlinkState> = _unlinkState.asStateFlow()

    private val _scannerBlocked = MutableStateFlow(false)
    val scannerBlocked: StateFlow<Boolean> = _scannerBlocked.asStateFlow()

    init {
        viewModelScope.launch {
            // Until the first emission arrives, _settings holds a default Settings(), so a scan
            // arriving earlier is unlinked with those defaults.
            repository.settingsFlow.collect { _settings.value = it }
        }
    }

    /** Called when a scanned barcode arrives. Ignored when scanner is blocked. */
    fun onIntentScan(barcode: String) {
        if (_scannerBlocked.value) return
        // A blank or whitespace-only barcode only clears the input and sends no request.
        if (barcode.isBlank()) {
            _scanInput.value = ""
            return
        }
        _scanInput.value = barcode
        performUnlink(barcode)
    }

    private fun performUnlink(barcode: String) {
        viewModelScope.launch {
            _unlinkState.value = UnlinkState.Loading
            // Scans that arrive while the request is pending are dropped by the check in
            // onIntentScan.
            _scannerBlocked.value = true
            repository.unlinkLabel(_settings.value, barcode)
                .onSuccess {
                    _scanInput.value = ""
                    _scannerBlocked.value = false
                    _unlinkState.value = UnlinkState.Success(barcode)
                }
                .onFailure { throwable ->
                    val appError = (throwable as? AppError) ?: AppError.GenericConnection
                    _unlinkState.value = UnlinkState.Error(appError, barcode)
                }
        }
    }

    /** Resets the error state and scan input and unblocks the scanner so the next scan can be accepted. */
    fun dismissError() {
        _unlinkState.value = UnlinkState.Idle
        _scannerBlocked.value = false
        _scanInput.value = ""
    }

    /** Resets only the unlink state to idle. */
    fun clearSuccess() {
        // Leaves scannerBlocked and scanInput unchanged, since a success has already cleared both.
        _unlinkState.value = UnlinkState.Idle
    }
}
