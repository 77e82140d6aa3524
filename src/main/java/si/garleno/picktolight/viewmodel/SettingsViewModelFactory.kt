/*
 * Supplies a SettingsViewModel built from the repository and a dark mode flag fixed when the
 * factory is created.
 */
package si.garleno.picktolight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import si.garleno.picktolight.data.repository.AppRepository

class SettingsViewModelFactory(
    private val repository: AppRepository,
    private val initialDarkMode: Boolean,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so the cast holds only when SettingsViewModel is requested.
        return SettingsViewModel(repository, initialDarkMode) as T
    }
}
