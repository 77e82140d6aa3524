package si.garleno.picktolight.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.ui.components.AdminPasswordDialog
import si.garleno.picktolight.ui.components.ChangeAdminPasswordDialog
import si.garleno.picktolight.ui.components.ScanIntentEffect
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.viewmodel.LicenseViewModel
import si.garleno.picktolight.viewmodel.SettingsViewModel

/**
 * These are the only durations offered. A stored duration outside this list shows an empty label
 * in the dropdown and no check mark.
 */
private val FLASH_DURATIONS = listOf(4, 8, 30, 60, 300, 900, 1800)

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    licenseVm: LicenseViewModel,
) {
    val strings = LocalStrings.current
    val settings by viewModel.settings.collectAsState()
    licenseVm.state.collectAsState()
    val showroomBusy by viewModel.showroomBusy.collectAsState()
    val context = LocalContext.current

    // Quick repeated taps on the Settings title toggle developer mode.
    var titleTapCount by remember { mutableIntStateOf(0) }
    var lastTitleTapAt by remember { mutableLongStateOf(0L) }

    // zip stops at the shorter list, so if fewer than five labels are supplied, the extra strength
    // values are dropped from the menu. The list is keyed on strings so labels follow a language
    // change.
    val flashStrengths = remember(strings) { listOf(10, 20, 30, 40, 50).zip(strings.brightnessLabels) }
    // Each value is passed unchanged as the dropdown value, and only its label is formatted.
    val flashDurationOptions = remember(strings) { FLASH_DURATIONS.map { s -> s to formatDuration(s, strings) } }
    val langOptions = remember(strings) {
        listOf(
            "system" to strings.langSystem,
            "en" to strings.langEn,
            "sl" to strings.langSl,
            "fr" to strings.langFr,
            "es" to strings.langEs,
            "it" to strings.langIt,
            "de" to strings.langDe,
        )
    }
    // Dropdown values here are indices into langOptions, not language codes. The index is mapped
    // back to the code when an option is selected.
    val languageDropdownOptions = remember(strings) { langOptions.mapIndexed { i, (_, label) -> i to label } }

    // Tracks which field the user last tapped so a barcode scan lands in the right
    // field (scan-only inputs ignore the keyboard, so the target is tracked here).
    var activeField by remember { mutableStateOf<String?>(null) }

    // Latest settings snapshot, kept current across recompositions for the scan handler.
    val currentSettings by rememberUpdatedState(settings)

    // Admin flow: protected fields ask for the admin password before a change is applied.
    // Quick repeated taps on the lock icon open the change-password dialog.
    val adminPasswordSet by viewModel.adminPasswordSet.collectAsState()
    val scope = rememberCoroutineScope()
    var tapCount by remember { mutableIntStateOf(0) }
    var lastTapAtMillis by remember { mutableLongStateOf(0L) }
    var showChangeAdminPassword by remember { mutableStateOf(false) }

    val onLockIconTap: () -> Unit = {
        if (adminPasswordSet == true) {
            val now = System.currentTimeMillis()
            // A gap of more than 2 s restarts the count at 1. For example, eight taps each within
            // 2 s of the previous one open the dialog, but a 2.1 s pause after the fifth tap
            // starts over. Taps count only when adminPasswordSet is true; null or false ignores
            // them.
            tapCount = if (now - lastTapAtMillis > 2_000L) 1 else tapCount + 1
            lastTapAtMillis = now
            if (tapCount >= 8) {
                // The counter is reset so that reopening the dialog needs another eight quick
                // taps.
                tapCount = 0
                showChangeAdminPassword = true
            }
        }
    }

    // Hold the action that triggered the lock so it can run after a successful
    // password entry.
    var pendingAdminAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // The whitelist is asked on every call, not once, so a change is seen without rebuilding this
    // lambda. When it does not allow a bypass, the action is parked, and the non-null pending
    // action is what shows AdminPasswordDialog.
    val requireAdmin: (pending: () -> Unit) -> Unit = remember(viewModel) {
        { pending ->
            if (viewModel.isAdminDismissalWhitelistedWithoutPassword()) pending() else pendingAdminAction = pending
        }
    }

    // Re-check the admin whitelist when Settings is stopped.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the owner, and the observer is removed on dispose, so a new owner
    // never leaves a second observer registered on the old lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                viewModel.notifyAdminWhitelistChanged()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A scan goes into the last tapped field; it is refused while a password dialog is open.
    val handleAdminPasswordScan: (String) -> Unit = { raw ->
        val field = activeField
        if (pendingAdminAction != null || showChangeAdminPassword) {
            Toast.makeText(context, strings.adminPasswordActionNotAllowed, Toast.LENGTH_SHORT).show()
        } else if (field != null) {
            // field is captured at scan time, so a later tap elsewhere does not redirect this
            // value. currentSettings is read when the action runs, which may be after password
            // entry, so the other credential it keeps is the latest one.
            requireAdmin {
                updateSettingsForField(viewModel, currentSettings, field, raw)
                // Clearing the target means the next scan needs a fresh tap on a field.
                activeField = null
            }
        }
    }

    ScanIntentEffect(onScanned = handleAdminPasswordScan)

    if (showChangeAdminPassword) {
        // The current password must verify before the new one is stored. The dialog closes only
        // when storing succeeds, but callback always gets the outcome.
        ChangeAdminPasswordDialog(
            onSubmit = { current, next, callback ->
                viewModel.verifyAdminPassword(current) { ok ->
                    if (ok) {
                        viewModel.setFirstAdminPassword(next) { success ->
                            if (success) {
                                showChangeAdminPassword = false
                                Toast.makeText(context, strings.adminPasswordChangeSuccess, Toast.LENGTH_SHORT).show()
                            }
                            callback(success)
                        }
                    } else callback(false)
                }
            },
            onDismiss = { showChangeAdminPassword = false },
        )
    }

    // Copied to a local so it can be smart-cast and invoked. The action run is the one this dialog
    // was opened for.
    val pendingAction = pendingAdminAction
    if (pendingAction != null) {
        AdminPasswordDialog(
            isFirstTime = adminPasswordSet == false,
            onSubmit = { password, callback ->
                scope.launch {
                    // Only an explicit false means first-time setup. A null (not yet known) state
                    // goes through verification.
                    if (adminPasswordSet == false) {
                        viewModel.setFirstAdminPassword(password) { success ->
                            if (success) {
                                // pendingAdminAction is cleared before the action runs, so
                                // anything the action parks itself is not wiped afterwards.
                                pendingAdminAction = null
                                pendingAction()
                            }
                            callback(success)
                        }
                    } else {
                        viewModel.verifyAdminPassword(password) { ok ->
                            if (ok) {
                                pendingAdminAction = null
                                pendingAction()
                            }
                            callback(ok)
                        }
                    }
                }
            },
            onDismiss = { pendingAdminAction = null },
        )
    }

    // verticalScroll comes before padding so the padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header — also the secret tap target for developer mode.
        Row(
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                val now = System.currentTimeMillis()
                // Same rule as the lock icon, except a gap of exactly 2 s still counts as
                // consecutive.
                titleTapCount = if (now - lastTitleTapAt <= 2_000L) titleTapCount + 1 else 1
                lastTitleTapAt = now
                if (titleTapCount >= 8) {
                    titleTapCount = 0
                    // The flag is read at the eighth tap, so the toast matches the value actually
                    // sent.
                    val next = !settings.developerMode
                    viewModel.setDeveloperMode(next)
                    Toast.makeText(
                        context,
                        if (next) strings.developerModeOn else strings.developerModeOff,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.size(10.dp))
            Text(
                text = strings.settingsTitle,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }

        Spacer(Modifier.height(20.dp))

        // API Connection
        SectionLabel(text = strings.settingsConnectionTitle)
        Spacer(Modifier.height(8.dp))

        // Connection mode: ON_PREM uses the API URL with username/password,
        // PLAZA uses the Plaza environment, store and client credentials.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Segment shapes come from enum order and count. The when has no else, so a new mode
            // will not compile until it gets a label.
            ConnectionMode.entries.forEachIndexed { index, mode ->
                val label = when (mode) {
                    ConnectionMode.ON_PREM -> strings.settingsOnPremise
                    ConnectionMode.PLAZA -> strings.settingsPricerPlaza
                }
                SegmentedButton(
                    selected = settings.connectionMode == mode,
                    onClick = { viewModel.updateConnectionMode(mode) },
                    shape = SegmentedButtonDefaults.itemShape(index, ConnectionMode.entries.size),
                ) { Text(label) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (settings.connectionMode == ConnectionMode.ON_PREM) strings.settingsOnPremiseDesc else strings.settingsPricerPlazaDesc,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(12.dp))

        // Only the selected mode's fields are composed. Switching modes drops the other fields
        // along with their remembered unlock state.
        if (settings.connectionMode == ConnectionMode.ON_PREM) {
            ScanOnlyField(
                value = settings.apiUrl, label = strings.settingsBaseUrl,
                leadingIcon = Icons.Default.WifiTethering,
                onClick = { activeField = "apiUrl" },
                onValueChange = { updateSettingsForField(viewModel, settings, "apiUrl", it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.username, label = strings.settingsUsername,
                leadingIcon = Icons.Default.Person,
                onClick = { activeField = "username" },
                onValueChange = { updateSettingsForField(viewModel, settings, "username", it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.password, label = strings.settingsPassword,
                leadingIcon = Icons.Default.Lock,
                isSecret = true, onClick = { activeField = "password" },
                onValueChange = { updateSettingsForField(viewModel, settings, "password", it) },
                requireAdmin = requireAdmin,
                onLockIconTap = onLockIconTap,
            )
        } else {
            // PLAZA mode: environment, store ID and client ID/secret.
            ScanOnlyField(
                value = settings.plazaEnvironment, label = strings.settingsEnvironment,
                leadingIcon = Icons.Default.WifiTethering,
                onClick = { activeField = "plazaEnvironment" },
                onValueChange = { updateSettingsForField(viewModel, settings, "plazaEnvironment", it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaStoreId, label = strings.settingsStoreId,
                leadingIcon = Icons.Default.WifiTethering,
                onClick = { activeField = "plazaStoreId" },
                onValueChange = { updateSettingsForField(viewModel, settings, "plazaStoreId", it) },
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaClientId, label = strings.settingsClientId,
                leadingIcon = Icons.Default.Person,
                onClick = { activeField = "plazaClientId" },
                onValueChange = { updateSettingsForField(viewModel, settings, "plazaClientId", it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaClientSecret, label = strings.settingsClientSecret,
                leadingIcon = Icons.Default.Lock,
                isSecret = true,
                onClick = { activeField = "plazaClientSecret" },
                onValueChange = { updateSettingsForField(viewModel, settings, "plazaClientSecret", it) },
                requireAdmin = requireAdmin,
                onLockIconTap = onLockIconTap,
            )
        }

        Spacer(Modifier.height(28.dp))

        // Flash Settings
        SectionLabel(text = strings.settingsFlash)
        Spacer(Modifier.height(8.dp))

        // Colour selector — horizontal row of colour circles
        Text(
            text = strings.settingsFlashColor,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            FLASH_COLORS.forEach { (hex, label) ->
                val composeColor = flashColorToCompose(hex)
                // Selection is an exact string match on the hex code. A stored colour that differs
                // in any character selects no circle.
                val selected = settings.flashColor == hex
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(composeColor, CircleShape)
                        .border(
                            width = if (selected) 3.dp else 1.dp,
                            color = if (selected) Color.White else Color.White.copy(alpha = 0.3f),
                            shape = CircleShape,
                        )
                        .clickable {
                            viewModel.updateFlashColor(hex)
                            // The current duration is re-sent unchanged right after the colour
                            // change.
                            viewModel.updateFlashDuration(settings.flashDuration)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = label,
                            modifier = Modifier.size(18.dp),
                            tint = if (hex == "#FFFFFF") Color.Black else Color.White,
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Duration dropdown
        DropdownSetting(
            label = strings.settingsFlashDuration,
            options = flashDurationOptions,
            selected = settings.flashDuration,
            onSelect = { duration ->
                viewModel.updateFlashDuration(duration)
            },
        )

        Spacer(Modifier.height(12.dp))

        // Strength dropdown
        DropdownSetting(
            label = strings.settingsFlashStrength,
            options = flashStrengths,
            selected = settings.flashStrength,
            onSelect = { strength ->
                viewModel.updateFlashStrength(strength)
            },
        )

        Spacer(Modifier.height(28.dp))

        // Medical barcode types, each switched on or off separately.
        SectionLabel(text = strings.medicalTitle)
        Spacer(Modifier.height(4.dp))
        Text(
            text = strings.medicalExplainer,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))
        MedicalCode.entries.forEach { code ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = strings.medicalCodeTitles.getOrElse(code.ordinal) { code.name },
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = strings.medicalCodeDescriptions.getOrElse(code.ordinal) { "" },
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.size(12.dp))
                Switch(
                    checked = settings.medicalCodes.contains(code),
                    onCheckedChange = { checked -> viewModel.setMedicalCode(code, checked) },
                )
            }
        }

        // GS1 output-mode: only shown when GS1 or GS1_DIGITAL_LINK is on.
        if (settings.medicalCodes.contains(MedicalCode.GS1) ||
            settings.medicalCodes.contains(MedicalCode.GS1_DIGITAL_LINK)) {
            Spacer(Modifier.height(12.dp))
            // The dropdown value is the enum ordinal, and entries[ordinal] turns it back into
            // GtinOutput. Labels fall back to the enum name when the list is short.
            val gtinOptions = GtinOutput.entries.map { mode ->
                mode.ordinal to strings.gtinModeOptions.getOrElse(mode.ordinal) { mode.name }
            }
            DropdownSetting(
                label = strings.gtinModeTitle,
                options = gtinOptions,
                selected = settings.gtinOutput.ordinal,
                onSelect = { ordinal -> viewModel.updateGtinOutput(GtinOutput.entries[ordinal]) },
            )
        }

        Spacer(Modifier.height(28.dp))

        // Appearance
        SectionLabel(text = strings.settingsAppearance)
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    imageVector = if (settings.darkMode) Icons.Default.DarkMode else Icons.Default.LightMode,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.size(10.dp))
                Column {
                    Text(
                        text = if (settings.darkMode) strings.settingsDarkMode else strings.settingsLightMode,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = if (settings.darkMode) strings.settingsDarkDesc else strings.settingsLightDesc,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Switch(
                checked = settings.darkMode,
                onCheckedChange = { viewModel.updateDarkMode(it) },
            )
        }

        Spacer(Modifier.height(28.dp))

        // Language
        SectionLabel(text = strings.settingsLanguage)
        Spacer(Modifier.height(8.dp))
        // An unknown or unset language code gives -1. That is coerced to 0, so the first option
        // ("system") is shown as selected.
        val selectedIndex = langOptions.indexOfFirst { (code, _) -> code == settings.language }
            .coerceAtLeast(0)
        DropdownSetting(
            label = strings.settingsLanguage,
            options = languageDropdownOptions,
            selected = selectedIndex,
            onSelect = { idx -> viewModel.updateLanguage(langOptions[idx].first) },
        )

        if (settings.showroomMode) {
            Spacer(Modifier.height(28.dp))

            SectionLabel(text = strings.showroomTitle)
            Spacer(Modifier.height(4.dp))
            Text(
                text = strings.showroomDescription,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(12.dp))

            // Both showroom buttons are disabled while showroomBusy is true, so generate and
            // delete cannot overlap from this screen. The result arrives as a string resource key
            // resolved through strings.get.
            Button(
                onClick = {
                    viewModel.generateShowroomDemoAll(context) { toastRes ->
                        Toast.makeText(context, strings.get(toastRes), Toast.LENGTH_LONG).show()
                    }
                },
                enabled = !showroomBusy,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(strings.showroomGenerateAll) }

            Spacer(Modifier.height(8.dp))

            OutlinedButton(
                onClick = {
                    viewModel.deleteShowroomDemoData { toastRes ->
                        Toast.makeText(context, strings.get(toastRes), Toast.LENGTH_LONG).show()
                    }
                },
                enabled = !showroomBusy,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(strings.showroomDelete) }

            if (showroomBusy) {
                Spacer(Modifier.height(12.dp))
                CircularProgressIndicator(modifier = Modifier.size(24.dp).align(Alignment.CenterHorizontally))
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun ScanOnlyField(
    value: String,
    label: String,
    leadingIcon: ImageVector,
    onClick: () -> Unit,
    onValueChange: (String) -> Unit,
    isSecret: Boolean = false,
    requireAdmin: ((pending: () -> Unit) -> Unit)? = null,
    onLockIconTap: (() -> Unit)? = null,
) {
    // Secret fields stay locked until the user has been authorized.
    val needsAuth = isSecret
    // Remembered per field instance with no key. Secret fields start locked and non-secret ones
    // start authorized, and the state lasts only while the field stays in composition.
    var authorized by remember { mutableStateOf(!needsAuth) }

    val isLocked = needsAuth && !authorized
    val iconTint = if (isLocked)
        MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)
    else
        MaterialTheme.colorScheme.primary
    // Tap handler for the leading icon; null means the icon is inert.
    val iconTap: (() -> Unit)? = if (isLocked) onLockIconTap
        else (onLockIconTap ?: if (isSecret) null else ({}))

    val outerCs = MaterialTheme.colorScheme
    OutlinedTextField(
        value = value,
        onValueChange = { newValue ->
            if (isLocked) return@OutlinedTextField
            if (requireAdmin != null) requireAdmin {
                authorized = true
                onClick()
                onValueChange(newValue)
            } else {
                onValueChange(newValue)
            }
        },
        label = { Text(label) },
        leadingIcon = {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(48.dp)) {
                Box(contentAlignment = Alignment.Center, modifier = Modifier
                    .size(32.dp)
                    .background(outerCs.surfaceVariant, CircleShape)
                    .then(iconTap?.let { tap ->
                        Modifier.clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null,
                            onClick = tap,
                        )
                    } ?: Modifier)) {
                    Icon(leadingIcon, contentDescription = null, tint = iconTint, modifier = Modifier.size(18.dp))
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isLocked,
        singleLine = true,
        visualTransformation = if (isLocked || (needsAuth && !authorized)) PasswordVisualTransformation() else VisualTransformation.None,
    )

}

/**
 * Field names must match the strings set in each onClick. Unknown or null names change nothing.
 * Username and password are saved together, so each branch re-sends the other one from settings.
 */
private fun updateSettingsForField(
    viewModel: SettingsViewModel,
    settings: Settings,
    activeField: String?,
    value: String,
) {
    when (activeField) {
        "username" -> viewModel.updateCredentials(value, settings.password)
        "password" -> viewModel.updateCredentials(settings.username, value)
        "apiUrl" -> viewModel.updateApiUrl(value)
        "plazaEnvironment" -> viewModel.updatePlazaEnvironment(value)
        "plazaStoreId" -> viewModel.updatePlazaStoreId(value)
        "plazaClientId" -> viewModel.updatePlazaClientId(value)
        "plazaClientSecret" -> viewModel.updatePlazaClientSecret(value)
    }
}

/**
 * The hex string is the exact value stored in and compared against settings.flashColor. The label
 * is used only as the check mark's content description.
 */
val FLASH_COLORS = listOf(
    "#FF0000" to "Red",
    "#00FF00" to "Green",
    "#0000FF" to "Blue",
    "#FFFF00" to "Yellow",
    "#FF00FF" to "Purple",
    "#00FFFF" to "Cyan",
    "#FFFFFF" to "White",
    "#FFA500" to "Orange",
    "#FFC0CB" to "Pink",
    "#008000" to "Dark Green",
)

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
    )
}

// Options are (value, label) pairs; `selected` and the value passed to `onSelect` are option values.
@Composable
private fun DropdownSetting(
    label: String,
    options: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    var menuAnchorWidth by remember { mutableIntStateOf(0) }
    // If selected matches no option value, the field shows empty text and no menu item is checked.
    val selectedLabel = options.firstOrNull { it.first == selected }?.second ?: ""

    OutlinedTextField(
        value = selectedLabel,
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = {
            IconButton(onClick = { expanded = true }) {
                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { menuAnchorWidth = it.width },
    )

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
        modifier = Modifier.width(with(LocalDensity.current) { menuAnchorWidth.toDp() }),
    ) {
        options.forEach { (optValue, optLabel) ->
            DropdownMenuItem(
                text = { Text(optLabel) },
                onClick = {
                    onSelect(optValue)
                    expanded = false
                },
                trailingIcon = {
                    if (optValue == selected) {
                        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
                    }
                },
            )
        }
    }
}
