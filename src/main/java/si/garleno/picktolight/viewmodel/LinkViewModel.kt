/*
 * Routes each typed or scanned value into one of two text fields, deciding the field by whether
 * the value matches PRICE_TAG_PATTERN. Values that do not match are normalized with the current
 * settings first. Once both fields are non-blank, a coroutine calls repository.linkLabel, clears
 * both fields and publishes Success or Error through linkState. scannerBlocked is the shared gate
 * that every input path checks first. The settings flow mirrors repository.settingsFlow through a
 * collector started in init.
 */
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

/**
 * Holds the two scanned values and links them once both are filled. Input is dropped while a link
 * runs, and a failed link blocks it until dismissError.
 */
class LinkViewModel(private val repository: AppRepository) : ViewModel() {

    private val _settings = MutableStateFlow(Settings())
    val settings: StateFlow<Settings> = _settings.asStateFlow()

    private val _priceTagText = MutableStateFlow("")
    val priceTagText: StateFlow<String> = _priceTagText.asStateFlow()

    private val _productText = MutableStateFlow("")
    val productText: StateFlow<String> = _productText.asStateFlow()

    private val _linkState = MutableStateFlow<LinkState>(LinkState.Idle)
    val linkState: StateFlow<LinkState> = _linkState.asStateFlow()

    private val _scannerBlocked = MutableStateFlow(false)
    val scannerBlocked: StateFlow<Boolean> = _scannerBlocked.asStateFlow()

    /**
     * Until the first emission arrives, settings holds a default Settings(), so an early scan is
     * normalized with those defaults.
     */
    init {
        viewModelScope.launch {
            repository.settingsFlow.collect { settings ->
                _settings.value = settings
            }
        }
    }

    fun onManualPriceTagInput(value: String) {
        if (_scannerBlocked.value) return
        // Blank input clears only this field and never triggers a link.
        if (value.isBlank()) {
            _priceTagText.value = ""
            return
        }
        processScan(value.trim(), fromPriceTagField = true)
    }

    fun onManualProductInput(value: String) {
        if (_scannerBlocked.value) return
        if (value.isBlank()) {
            _productText.value = ""
            return
        }
        processScan(value.trim(), fromPriceTagField = false)
    }

    /**
     * The field is chosen from the content itself, so a mismatch can never happen here. The value
     * is not trimmed, so surrounding spaces make a price tag fail the pattern and go through
     * normalizeBarcode.
     */
    fun onIntentScan(barcode: String) {
        if (_scannerBlocked.value || barcode.isBlank()) return
        processScan(barcode, fromPriceTagField = PRICE_TAG_PATTERN.matches(barcode))
    }

    /**
     * A value goes to the field its content matches, not the field it was typed into. For example,
     * "A1234567890123456" typed into the product field fills priceTagText, and the mismatch then
     * empties productText.
     */
    private fun processScan(raw: String, fromPriceTagField: Boolean) {
        if (raw.isBlank()) return

        val isPriceTag = PRICE_TAG_PATTERN.matches(raw)
        val finalValue = if (isPriceTag) {
            raw
        } else {
            val s = settings.value
            normalizeBarcode(raw, s.medicalCodes, s.gtinOutput)
        }

        // This is true when the source field and the detected kind differ.
        val isMismatched = (fromPriceTagField && !isPriceTag) || (!fromPriceTagField && isPriceTag)

        if (isPriceTag) {
            _priceTagText.value = finalValue
            if (isMismatched) _productText.value = ""
        } else {
            _productText.value = finalValue
            if (isMismatched) _priceTagText.value = ""
        }

        val pt = _priceTagText.value
        val prod = _productText.value
        // A link starts only when both fields hold values, which may come from separate calls in
        // either order.
        if (pt.isNotBlank() && prod.isNotBlank()) {
            performLink(pt, prod)
        }
    }

    private fun performLink(priceTag: String, product: String) {
        viewModelScope.launch {
            _linkState.value = LinkState.Loading
            _scannerBlocked.value = true
            val currentSettings = settings.value
            val result = repository.linkLabel(currentSettings, priceTag, product)
            // Both fields are cleared whatever the result, so after a failure the scanned values
            // survive only inside LinkState.Error.
            _priceTagText.value = ""
            _productText.value = ""
            if (result.isSuccess) {
                _scannerBlocked.value = false
                _linkState.value = LinkState.Success(priceTag, product)
            } else {
                _scannerBlocked.value = true
                // A failure that is not an AppError is reported as GenericConnection.
                val error = result.exceptionOrNull() as? AppError ?: AppError.GenericConnection
                _linkState.value = LinkState.Error(error, priceTag, product)
            }
        }
    }

    fun dismissError() {
        _linkState.value = LinkState.Idle
        _scannerBlocked.value = false
    }

    /**
     * This leaves scannerBlocked as it is, because a successful link has already unblocked it.
     */
    fun clearSuccess() {
        _linkState.value = LinkState.Idle
    }
}
