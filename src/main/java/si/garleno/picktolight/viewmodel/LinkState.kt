/*
 * Models the stages of a link request for the UI. Error carries the AppError, with price tag and
 * product optional.
 */
package si.garleno.picktolight.viewmodel

import si.garleno.picktolight.data.repository.AppError

sealed class LinkState {
    object Idle : LinkState()

    object Loading : LinkState()

    data class Success(val priceTag: String, val product: String) : LinkState()

    data class Error(
        val error: AppError,
        val priceTag: String = "",
        val product: String = ""
    ) : LinkState()
}
