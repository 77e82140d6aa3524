/*
 * Builds UnlinkViewModel around the given repository for ViewModelProvider; create ignores
 * modelClass and casts the result to whatever type is requested.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import si.garleno.picktolight.data.repository.AppRepository

class UnlinkViewModelFactory(
    private val repository: AppRepository,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return UnlinkViewModel(repository) as T
    }
}
