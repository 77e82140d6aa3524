/*
 * Models one barcode flash request's progress: idle, loading, success carrying the barcode and its
 * target, or error with an AppError.
 */
package si.garleno.picktolight.viewmodel

import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.data.repository.FlashTarget

sealed class FlashState {
    object Idle : FlashState()
    object Loading : FlashState()
    data class Success(val barcode: String, val target: FlashTarget) : FlashState()
    data class Error(val error: AppError, val barcode: String = "") : FlashState()
}
