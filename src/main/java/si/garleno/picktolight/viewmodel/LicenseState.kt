package si.garleno.picktolight.viewmodel

import si.garleno.picktolight.data.repository.LicenseIssue

/**
 * Publicly observable license state.
 * - [Loading]: not yet decided.
 * - [Valid]: full content.
 * - [Locked]: gated content, with an optional [LicenseIssue].
 */
sealed class LicenseState {
    object Loading : LicenseState()
    object Valid : LicenseState()
    /**
     * A null issue means locked with no specific LicenseIssue attached.
     */
    data class Locked(val issue: LicenseIssue? = null) : LicenseState()
}
