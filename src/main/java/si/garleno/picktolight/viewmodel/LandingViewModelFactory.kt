/*
 * Builds LandingViewModel instances around the given AppRepository for ViewModelProvider.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import si.garleno.picktolight.data.repository.AppRepository

class LandingViewModelFactory(
    private val repository: AppRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked; every request yields a new LandingViewModel, cast unchecked
        // to T.
        return LandingViewModel(repository) as T
    }
}
