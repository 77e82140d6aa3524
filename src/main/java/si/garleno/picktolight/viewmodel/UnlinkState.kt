/*
 * Unlink progress states: Success carries the barcode, and Error carries an AppError plus a
 * barcode that defaults to empty.
 */
package si.garleno.picktolight.viewmodel

import si.garleno.picktolight.data.repository.AppError

sealed class UnlinkState {
    object Idle : UnlinkState()
    object Loading : UnlinkState()
    data class Success(val barcode: String) : UnlinkState()
    data class Error(val error: AppError, val barcode: String = "") : UnlinkState()
}
