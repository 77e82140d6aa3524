/*
 * Six cases: three carry no data; BillingUnavailable and PurchaseFailed carry a detail string, and
 * ProductNotFound adds an integer code.
 */
package si.garleno.picktolight.data.repository

sealed class LicenseIssue {
    object NoSubscription : LicenseIssue()
    object NoOffer : LicenseIssue()
    object BillingNotReady : LicenseIssue()
    data class BillingUnavailable(val detail: String) : LicenseIssue()
    data class PurchaseFailed(val detail: String) : LicenseIssue()
    data class ProductNotFound(val code: Int, val detail: String) : LicenseIssue()
}
