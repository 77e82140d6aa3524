/*
 * Hands the ViewModel provider a LinkViewModel built around the given repository.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import si.garleno.picktolight.data.repository.AppRepository

class LinkViewModelFactory(private val repository: AppRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the cast holds only for LinkViewModel requests.
        return LinkViewModel(repository) as T
    }
}
