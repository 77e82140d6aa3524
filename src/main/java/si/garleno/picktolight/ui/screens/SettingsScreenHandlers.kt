/*
 * Connects the settings screen's controls to SettingsViewModel. Each change handler copies the
 * current Settings snapshot with one field replaced and passes the whole object to
 * viewModel.update. Focus handlers only write which connection field is active into a shared
 * MutableState. Dark mode and the showroom blink and stop actions call dedicated view-model
 * methods instead, and the showroom actions report their result through showShowroomResult.
 * Because every handler builds on settings.value at the moment of the event, each relies on that
 * State already reflecting earlier updates.
 */
package si.garleno.picktolight.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.ui.strings.AppStrings
import si.garleno.picktolight.viewmodel.SettingsViewModel

// ---------------------------------------------------------------------------

/** On-prem / Plaza choice; each button switches the stored connection mode. */
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.ConnectionModeButtons(
    viewModel: SettingsViewModel,
    settings: State<Settings>,
    strings: AppStrings
) {
    // The shape for index 0 of count 2 gives the leading segment, and weight 1f on both buttons
    // splits the row evenly. A button shows as selected only when the stored mode equals its own
    // value.
    SegmentedButton(
        selected = settings.value.connectionMode == ConnectionMode.ON_PREM,
        onClick = { viewModel.update(settings.value.copy(connectionMode = ConnectionMode.ON_PREM)) },
        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
        modifier = Modifier.weight(1f)
    ) {
        // Using one line with an ellipsis keeps a long translated label from wrapping inside its
        // half-width segment.
        Text(strings.settingsOnPremise, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    // The shape for index 1 of count 2 gives the trailing segment, so both indices must stay in
    // step with the number of buttons.
    SegmentedButton(
        selected = settings.value.connectionMode == ConnectionMode.PLAZA,
        onClick = { viewModel.update(settings.value.copy(connectionMode = ConnectionMode.PLAZA)) },
        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
        modifier = Modifier.weight(1f)
    ) {
        Text(strings.settingsPricerPlaza, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// ---------------------------------------------------------------------------
// Connection fields: focus tracking and value updates.

internal fun onApiUrlFocused(focusedField: MutableState<ConnectionField>) {
    // Each focus handler overwrites the shared value, so only the most recently focused field is
    // held, and nothing here clears it.
    focusedField.value = ConnectionField.API_URL
}

internal fun onApiUrlChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    // This runs on every edit, so update receives each intermediate text, including an empty
    // string when the field is cleared.
    viewModel.update(settings.value.copy(apiUrl = it))
}

internal fun onUsernameFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.USERNAME
}

internal fun onUsernameChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    viewModel.update(settings.value.copy(username = it))
}

internal fun onPasswordFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.PASSWORD
}

internal fun onPasswordChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    viewModel.update(settings.value.copy(password = it))
}

internal fun onPlazaEnvironmentFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.PLAZA_ENVIRONMENT
}

internal fun onPlazaEnvironmentChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    // The Plaza fields follow the same copy-and-update pattern whatever the connection mode is, so
    // their values are kept even while on-prem is selected.
    viewModel.update(settings.value.copy(plazaEnvironment = it))
}

internal fun onPlazaStoreIdFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.PLAZA_STORE_ID
}

internal fun onPlazaStoreIdChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    viewModel.update(settings.value.copy(plazaStoreId = it))
}

internal fun onPlazaClientIdFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.PLAZA_CLIENT_ID
}

internal fun onPlazaClientIdChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    viewModel.update(settings.value.copy(plazaClientId = it))
}

internal fun onPlazaClientSecretFocused(focusedField: MutableState<ConnectionField>) {
    focusedField.value = ConnectionField.PLAZA_CLIENT_SECRET
}

internal fun onPlazaClientSecretChange(viewModel: SettingsViewModel, settings: State<Settings>, it: String) {
    viewModel.update(settings.value.copy(plazaClientSecret = it))
}

// ---------------------------------------------------------------------------
// LED output.

/** Stores the picked preset colour. */
internal fun onFlashColorSelect(viewModel: SettingsViewModel, hex: String, settings: State<Settings>) {
    // The hex string is stored exactly as given, with no format check here.
    viewModel.update(settings.value.copy(flashColor = hex))
}

internal fun onFlashStrengthChange(viewModel: SettingsViewModel, settings: State<Settings>, it: Int) {
    // No clamping happens here, so the stored strength is whatever integer the control supplies;
    // the same holds for duration below.
    viewModel.update(settings.value.copy(flashStrength = it))
}

internal fun onFlashDurationChange(viewModel: SettingsViewModel, settings: State<Settings>, it: Int) {
    viewModel.update(settings.value.copy(flashDuration = it))
}

// ---------------------------------------------------------------------------
// Medical scanning.

/** Adds or removes one code from the enabled set. */
internal fun onMedicalCodeToggle(
    code: MedicalCode,
    viewModel: SettingsViewModel,
    settings: State<Settings>,
    on: Boolean
) {
    // Set plus and minus leave the set unchanged when adding a code that is already present or
    // removing one that is absent, yet update is still called with an equal set.
    val codes: Set<MedicalCode> =
        if (on) (settings.value.medicalCodes + code) else (settings.value.medicalCodes - code)
    viewModel.update(settings.value.copy(medicalCodes = codes))
}

internal fun onGtinOutputSelect(viewModel: SettingsViewModel, settings: State<Settings>, idx: Int) {
    // The index maps to GtinOutput by declaration order, so the options must be listed in that
    // order. An index outside the entries throws instead of falling back.
    viewModel.update(settings.value.copy(gtinOutput = GtinOutput.entries[idx]))
}

// ---------------------------------------------------------------------------
// General.

internal fun onDarkModeChange(viewModel: SettingsViewModel, it: Boolean) {
    // Dark mode goes through setDarkMode rather than a Settings copy.
    viewModel.setDarkMode(it)
}

/** Stores the language code of the picked option, falling back to "system". */
internal fun onLanguageSelect(
    languageOptions: List<Pair<String, String>>,
    viewModel: SettingsViewModel,
    settings: State<Settings>,
    idx: Int
) {
    // Only the first element of the pair is stored. Any index without an option, such as 5 with
    // three options or -1, yields "system".
    val code = languageOptions.getOrNull(idx)?.first ?: "system"
    viewModel.update(settings.value.copy(language = code))
}

// ---------------------------------------------------------------------------
// Showroom.

internal fun onBlinkAllClick(viewModel: SettingsViewModel, context: Context, strings: AppStrings) {
    // The callback passes showroomBlinking as the message to show with the result, and needs the
    // context to display it.
    viewModel.blinkAllTags { result ->
        showShowroomResult(context, result, strings.showroomBlinking, strings)
    }
}

@Composable
internal fun RowScope.ShowroomBlinkAllLabel(strings: AppStrings) {
    // This only supplies the label; the click itself is handled by onBlinkAllClick.
    Text(strings.showroomStart)
}

internal fun onStopAllClick(viewModel: SettingsViewModel, context: Context, strings: AppStrings) {
    // This mirrors blink-all but shows showroomStopped with the stop result.
    viewModel.stopAllTags { result ->
        showShowroomResult(context, result, strings.showroomStopped, strings)
    }
}

@Composable
internal fun RowScope.ShowroomStopAllLabel(strings: AppStrings) {
    Text(strings.showroomStop)
}
