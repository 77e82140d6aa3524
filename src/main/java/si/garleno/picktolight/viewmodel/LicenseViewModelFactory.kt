/*
 * Builds LicenseViewModel around the given billing repository. Create ignores modelClass and
 * casts, so it should only be asked for LicenseViewModel.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import si.garleno.picktolight.data.repository.BillingRepository

class LicenseViewModelFactory(
    private val billingRepository: BillingRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LicenseViewModel(billingRepository) as T
    }
}
