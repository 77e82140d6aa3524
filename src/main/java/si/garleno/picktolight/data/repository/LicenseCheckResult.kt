/*
 * A check is Loading, Valid, or Invalid carrying exactly one LicenseIssue.
 */
package si.garleno.picktolight.data.repository

sealed class LicenseCheckResult {
    object Loading : LicenseCheckResult()
    object Valid : LicenseCheckResult()
    data class Invalid(val issue: LicenseIssue) : LicenseCheckResult()
}
