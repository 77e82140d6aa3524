/*
 * Turns the billing repository's license results into a LicenseState flow for the UI. It also
 * forwards recheck and subscribe requests to the repository inside viewModelScope, so they end
 * when the ViewModel is cleared.
 */
package si.garleno.picktolight.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import si.garleno.picktolight.data.repository.BillingRepository
import si.garleno.picktolight.data.repository.LicenseCheckResult
import si.garleno.picktolight.data.repository.LicenseIssue

class LicenseViewModel(private val billingRepository: BillingRepository) : ViewModel() {

    /**
     * Collected eagerly from construction, so it starts as Loading and follows every repository
     * result; Invalid keeps its issue inside Locked.
     */
    val state: StateFlow<LicenseState> = billingRepository.state
        .map { result ->
            when (result) {
                is LicenseCheckResult.Valid -> LicenseState.Valid
                is LicenseCheckResult.Invalid -> LicenseState.Locked(result.issue)
                LicenseCheckResult.Loading -> LicenseState.Loading
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, LicenseState.Loading)

    fun recheck() {
        viewModelScope.launch { billingRepository.checkSubscription() }
    }

    fun subscribe(activity: Activity, onIssue: (LicenseIssue) -> Unit) {
        viewModelScope.launch {
            val issue = billingRepository.launchBillingFlow(activity)
            // A null result means no issue came back, so the caller is told only about a problem.
            if (issue != null) onIssue(issue)
        }
    }
}
