/*
 * Builds the settings screen as a Compose form over a Settings value collected from
 * SettingsViewModel, covering the connection fields for the chosen mode, flash colour, duration
 * and strength, medical barcode types, GTIN output, theme, language and showroom controls. Barcode
 * scans arrive through ScanIntentEffect into handleScan, which either applies a whole parsed
 * config or writes the raw text into the field that last had focus, passing a copy of the current
 * Settings to viewModel.update. Changes to protected fields go through requireAdmin, which either
 * runs them at once or parks them in pendingAdminAction until AdminPasswordDialog sets or verifies
 * the password. Admin access is locked when the lifecycle reaches ON_STOP and when the screen
 * leaves composition. Hidden tap series open two extra features: seven title taps toggle showroom
 * mode, and eight lock-icon taps open the change-password dialog.
 */
package si.garleno.picktolight.ui.screens

import android.app.Activity
import android.content.Context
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
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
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
import si.garleno.picktolight.data.config.ConnectionConfigScan
import si.garleno.picktolight.data.config.parseConnectionConfig
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.ui.components.AdminPasswordDialog
import si.garleno.picktolight.ui.components.ChangeAdminPasswordDialog
import si.garleno.picktolight.ui.components.ManualInputDialog
import si.garleno.picktolight.ui.components.ScanIntentEffect
import si.garleno.picktolight.ui.strings.AppStrings
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.ui.strings.localizedMessage
import si.garleno.picktolight.viewmodel.AdminGateTiming
import si.garleno.picktolight.viewmodel.LicenseState
import si.garleno.picktolight.viewmodel.LicenseViewModel
import si.garleno.picktolight.viewmodel.SettingsViewModel

// Taps on the title needed within SECRET_TAP_WINDOW_MS to open the hidden menu.
private const val SECRET_TAP_COUNT = 7
/**
 * The window is measured from the first tap of a series, not between taps. Taps at 0, 200, 400,
 * 600, 800, 1000 and 1200 ms reach the count of 7 and toggle the mode, but a tap at 1600 ms after
 * a first tap at 0 starts a new series.
 */
private const val SECRET_TAP_WINDOW_MS = 1500L

/**
 * Each pair holds the value stored in settings.flashColor and a label. The label is used only as
 * the content description of the check mark. Selection compares the stored string exactly, so a
 * stored value written in a different letter case would show no circle as selected.
 */
private val FLASH_COLORS = listOf(
    "#00FF00" to "Green",
    "#FF0000" to "Red",
    "#0000FF" to "Blue",
    "#00FFFF" to "Cyan",
    "#FF00FF" to "Magenta",
    "#FFFF00" to "Yellow",
    "#FFFFFF" to "White",
)

/**
 * Durations in seconds, offered as dropdown ids. formatDuration shows them without unit
 * conversion, so 900 appears as 900 followed by the seconds unit rather than as minutes.
 */
private val FLASH_DURATIONS = listOf(4, 8, 30, 60, 300, 900, 1800)

/**
 * Returns a copy of [this] with the connection setting selected by [field] replaced by the scanned [value].
 */
private fun Settings.withScanned(field: ConnectionField, value: String): Settings = when (field) {
    // The when is used as an expression without an else, so it must cover every ConnectionField
    // entry. A new entry does not compile until a branch here maps it to a Settings property. Each
    // branch replaces exactly one property and leaves the rest of the copy unchanged.
    ConnectionField.API_URL -> copy(apiUrl = value)
    ConnectionField.USERNAME -> copy(username = value)
    ConnectionField.PASSWORD -> copy(password = value)
    ConnectionField.PLAZA_ENVIRONMENT -> copy(plazaEnvironment = value)
    ConnectionField.PLAZA_STORE_ID -> copy(plazaStoreId = value)
    ConnectionField.PLAZA_CLIENT_ID -> copy(plazaClientId = value)
    ConnectionField.PLAZA_CLIENT_SECRET -> copy(plazaClientSecret = value)
}

/**
 * The screen reads its data from the two view models, and most edits go back through
 * viewModel.update. It needs a hosting Activity for the subscribe button and a lifecycle owner for
 * the admin lock.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    licenseViewModel: LicenseViewModel,
) {
    val strings = LocalStrings.current
    // The State object is kept alongside the delegated value. Callbacks that may run later, such
    // as a deferred admin action, read settingsState.value when they run and so build on the
    // latest settings rather than a snapshot from an earlier composition.
    val settingsState = viewModel.settings.collectAsState()
    val settings by settingsState
    val licenseState by licenseViewModel.state.collectAsState()
    val showroomBusy by viewModel.showroomBusy.collectAsState()
    val context = LocalContext.current

    // Quick repeated taps on the Settings title toggle showroom mode.
    var titleTapCount by remember { mutableIntStateOf(0) }
    var firstTitleTapAt by remember { mutableLongStateOf(0L) }

    // zip stops at the shorter list, so if brightnessLabels has fewer than five entries the
    // highest strengths are not offered. All of these option lists are rebuilt only when the
    // strings object changes, for example on a language switch.
    val flashStrengths = remember(strings) { listOf(10, 20, 30, 40, 50).zip(strings.brightnessLabels) }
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
    // Language dropdown ids are list indices, not language codes. onLanguageSelect gets an index
    // and must look the code up in langOptions, so the two lists must keep the same order.
    val languageDropdownOptions = remember(strings) { langOptions.mapIndexed { i, (_, label) -> i to label } }

    // Tracks which field the user last focused so a barcode scan lands in the right
    // field (scan-only inputs ignore the keyboard, so the target is tracked here). Until a field
    // is focused, scans go to the API URL.
    val focusedField = remember { mutableStateOf(ConnectionField.API_URL) }

    // Admin flow: protected fields ask for the admin password before a change is applied.
    // Quick repeated taps on the lock icon open the change-password dialog.
    val adminPasswordSet by viewModel.adminPasswordSet.collectAsState()
    // The scope launches the password check from the dialog's submit callback. It lives as long as
    // this screen is composed.
    val scope = rememberCoroutineScope()
    var tapCount by remember { mutableIntStateOf(0) }
    var lastTapAtMillis by remember { mutableLongStateOf(0L) }
    var showChangeAdminPassword by remember { mutableStateOf(false) }

    val onLockIconTap: () -> Unit = {
        if (adminPasswordSet == true) {
            val now = System.currentTimeMillis()
            // Unlike the title gesture, the window here is the gap between consecutive taps. Eight
            // taps with at most 2 s between each open the dialog. A pause of 2.1 s after the fifth
            // tap resets the count to 1 on the next tap.
            tapCount = if (now - lastTapAtMillis > 2_000L) 1 else tapCount + 1
            lastTapAtMillis = now
            if (tapCount >= 8) {
                tapCount = 0
                showChangeAdminPassword = true
            }
        }
    }

    // Hold the action that triggered the lock so it can run after a successful
    // password entry.
    var pendingAdminAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // The unlock state is read from the ViewModel on every call, not once, so a lock that happened
    // since is seen without rebuilding this lambda. While locked, the action is parked, and the
    // non-null pending action is what shows AdminPasswordDialog.
    val requireAdmin: (pending: () -> Unit) -> Unit = remember(viewModel) {
        { pending ->
            if (viewModel.adminUnlocked.value) pending() else pendingAdminAction = pending
        }
    }

    // Lock admin mode when the screen stops (display off or app in background) and when it
    // leaves composition.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed and admin is
    // locked before a new observer is added. Only ON_STOP locks. Pausing without stopping leaves
    // admin unlocked.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                viewModel.lockAdmin()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Admin access never outlives this screen.
            viewModel.lockAdmin()
        }
    }

    // A scan goes into the last focused field; it is refused while a password dialog is open.
    // Config codes are applied whole, and invalid config codes only show a message.
    val handleScan: (String) -> Unit = { raw ->
        if (pendingAdminAction != null || showChangeAdminPassword) {
            Toast.makeText(context, strings.adminPwdRequired, Toast.LENGTH_SHORT).show()
        } else when (val scan = parseConnectionConfig(raw)) {
            is ConnectionConfigScan.Config ->
                // A config that includes admin-only fields needs admin access.
                if (scan.config.needsAdmin) {
                    // applyTo reads settingsState.value only when the action runs. After a
                    // password prompt, that is the settings at unlock time, so edits made in
                    // between are not overwritten by an older copy.
                    requireAdmin { viewModel.update(scan.config.applyTo(settingsState.value)) }
                } else {
                    viewModel.update(scan.config.applyTo(settingsState.value))
                }
            // Invalid is a scan recognised as a config code that could not be used. It changes
            // nothing, and the LONG toast is its only effect.
            ConnectionConfigScan.Invalid ->
                Toast.makeText(context, strings.connectionCodeInvalid, Toast.LENGTH_LONG).show()
            ConnectionConfigScan.NotConfig -> {
                // field is captured at scan time, so a later focus elsewhere does not redirect this
                // value.
                val field = focusedField.value
                // The raw scan is trimmed before storing, so leading or trailing whitespace from
                // the scanner never reaches the settings.
                val value = raw.trim()
                val apply = { viewModel.update(settingsState.value.withScanned(field, value)) }
                // A scan into an admin-only field is gated like a manual edit.
                if (field.adminOnly) requireAdmin(apply) else apply()
            }
        }
    }

    // Every scan delivered while this screen is composed goes through handleScan.
    ScanIntentEffect(onScanned = handleScan)

    // The dialog stays open on a failed change. The callback tells the dialog whether to show an
    // error, and only success closes it and shows the confirmation toast.
    if (showChangeAdminPassword) {
        ChangeAdminPasswordDialog(
            onSubmit = { current, next, callback ->
                viewModel.changeAdminPassword(current, next) { success ->
                    if (success) {
                        showChangeAdminPassword = false
                        Toast.makeText(context, strings.adminPwdChanged, Toast.LENGTH_SHORT).show()
                    }
                    callback(success)
                }
            },
            onDismiss = { showChangeAdminPassword = false },
        )
    }

    // The action is copied into a local val because a delegated var cannot be smart-cast. The copy
    // also keeps the action callable after pendingAdminAction is set to null inside the callbacks.
    val pendingAction = pendingAdminAction
    if (pendingAction != null) {
        AdminPasswordDialog(
            isFirstTime = adminPasswordSet == false,
            onSubmit = { password, callback ->
                scope.launch {
                    // On first setup the chosen password becomes the admin password, and success
                    // counts as unlocking. Later entries are checked with verifyAdminPassword
                    // instead.
                    if (adminPasswordSet == false) {
                        viewModel.setAdminPassword(password) { success ->
                            if (success) {
                                AdminGateTiming.mark("screen: result on main thread")
                                // The pending action is cleared before it runs, which closes this
                                // dialog. If the action itself calls requireAdmin and admin is
                                // locked again, it can park a new action without being
                                // overwritten.
                                pendingAdminAction = null
                                pendingAction()
                            }
                            callback(success)
                        }
                    } else {
                        viewModel.verifyAdminPassword(password) { ok ->
                            if (ok) {
                                AdminGateTiming.mark("screen: result on main thread")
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

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header — also the secret tap target for showroom mode.
        Row(
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                val now = System.currentTimeMillis()
                // A tap more than SECRET_TAP_WINDOW_MS after the first of the series starts a new
                // series at 1.
                if (now - firstTitleTapAt > SECRET_TAP_WINDOW_MS) {
                    // The timer restarts at the first tap of a new series, and the count is reset
                    // to 0 before the increment below makes it 1.
                    titleTapCount = 0
                    firstTitleTapAt = now
                }
                titleTapCount += 1
                if (titleTapCount >= SECRET_TAP_COUNT) {
                    // The count is reset before the update so an eighth quick tap starts a fresh
                    // series rather than toggling again.
                    titleTapCount = 0
                    // The flag is read at the last tap, so the toast matches the value actually
                    // sent.
                    val next = !settings.showroomMode
                    viewModel.update(settings.copy(showroomMode = next))
                    Toast.makeText(
                        context,
                        if (next) strings.showroomModeOn else strings.showroomModeOff,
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

        // The cast throws unless the screen is hosted with an Activity as its context.
        Button(
            onClick = {
                licenseViewModel.subscribe(context as Activity) { issue ->
                    Toast.makeText(context, localizedMessage(issue, strings), Toast.LENGTH_LONG).show()
                }
            },
        ) {
            Text(
                if (licenseState is LicenseState.Valid) strings.manageSubscription else strings.subscribeButton
            )
        }

        Spacer(Modifier.height(20.dp))

        // API Connection
        SectionLabel(text = strings.settingsConnectionTitle)
        Spacer(Modifier.height(8.dp))

        // Connection mode: ON_PREM uses the API URL with username/password,
        // PLAZA uses the Plaza environment, store and client credentials.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // The buttons receive the State object, not the snapshot, so a mode change is applied
            // on top of the latest settings.
            ConnectionModeButtons(viewModel, settingsState, strings)
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (settings.connectionMode == ConnectionMode.ON_PREM) strings.settingsOnPremiseDesc else strings.settingsPricerPlazaDesc,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(12.dp))

        // Only the selected mode's fields are composed. Switching modes drops the other fields
        // along with their remembered state.
        if (settings.connectionMode == ConnectionMode.ON_PREM) {
            ScanOnlyField(
                value = settings.apiUrl, label = strings.settingsBaseUrl,
                icon = Icons.Default.WifiTethering,
                onFocused = { onApiUrlFocused(focusedField) },
                onManualInput = { onApiUrlChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.username, label = strings.settingsUsername,
                icon = Icons.Default.Person,
                onFocused = { onUsernameFocused(focusedField) },
                onManualInput = { onUsernameChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.password, label = strings.settingsPassword,
                icon = Icons.Default.Lock,
                isSecret = true, onFocused = { onPasswordFocused(focusedField) },
                onManualInput = { onPasswordChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
                onIconClick = onLockIconTap,
            )
        } else {
            // PLAZA mode: environment, store ID and client ID/secret.
            ScanOnlyField(
                value = settings.plazaEnvironment, label = strings.settingsEnvironment,
                icon = Icons.Default.WifiTethering,
                onFocused = { onPlazaEnvironmentFocused(focusedField) },
                onManualInput = { onPlazaEnvironmentChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaStoreId, label = strings.settingsStoreId,
                icon = Icons.Default.WifiTethering,
                onFocused = { onPlazaStoreIdFocused(focusedField) },
                onManualInput = { onPlazaStoreIdChange(viewModel, settingsState, it) },
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaClientId, label = strings.settingsClientId,
                icon = Icons.Default.Person,
                onFocused = { onPlazaClientIdFocused(focusedField) },
                onManualInput = { onPlazaClientIdChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
            )
            Spacer(Modifier.height(12.dp))
            ScanOnlyField(
                value = settings.plazaClientSecret, label = strings.settingsClientSecret,
                icon = Icons.Default.Lock,
                isSecret = true,
                onFocused = { onPlazaClientSecretFocused(focusedField) },
                onManualInput = { onPlazaClientSecretChange(viewModel, settingsState, it) },
                requireAdmin = requireAdmin,
                onIconClick = onLockIconTap,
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
                        .clickable { onFlashColorSelect(viewModel, hex, settingsState) },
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
                onFlashDurationChange(viewModel, settingsState, duration)
            },
        )

        Spacer(Modifier.height(12.dp))

        // Strength dropdown
        DropdownSetting(
            label = strings.settingsFlashStrength,
            options = flashStrengths,
            selected = settings.flashStrength,
            onSelect = { strength ->
                onFlashStrengthChange(viewModel, settingsState, strength)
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
        // Titles and descriptions are looked up by enum ordinal, so the string arrays must follow
        // MedicalCode's declaration order. A missing title falls back to the enum name, and a
        // missing description to an empty text.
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
                    onCheckedChange = { checked -> onMedicalCodeToggle(code, viewModel, settingsState, checked) },
                )
            }
        }

        // GS1 output-mode: only shown when GS1 or GS1_DIGITAL_LINK is on.
        if (settings.medicalCodes.contains(MedicalCode.GS1) ||
            settings.medicalCodes.contains(MedicalCode.GS1_DIGITAL_LINK)) {
            Spacer(Modifier.height(12.dp))
            // Dropdown ids are GtinOutput ordinals. onGtinOutputSelect gets an ordinal back, so
            // reordering the enum changes which id means which mode.
            val gtinOptions = GtinOutput.entries.map { mode ->
                mode.ordinal to strings.gtinModeOptions.getOrElse(mode.ordinal) { mode.name }
            }
            DropdownSetting(
                label = strings.gtinModeTitle,
                options = gtinOptions,
                selected = settings.gtinOutput.ordinal,
                onSelect = { ordinal -> onGtinOutputSelect(viewModel, settingsState, ordinal) },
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
                onCheckedChange = { onDarkModeChange(viewModel, it) },
            )
        }

        Spacer(Modifier.height(28.dp))

        // Language
        SectionLabel(text = strings.settingsLanguage)
        Spacer(Modifier.height(8.dp))
        // indexOfFirst returns -1 for a stored code that is not listed, and coerceAtLeast turns
        // that into 0. A stored "pt" would therefore display the "system" entry without changing
        // the stored value.
        val selectedIndex = langOptions.indexOfFirst { (code, _) -> code == settings.language }
            .coerceAtLeast(0)
        DropdownSetting(
            label = strings.settingsLanguage,
            options = languageDropdownOptions,
            selected = selectedIndex,
            onSelect = { idx -> onLanguageSelect(langOptions, viewModel, settingsState, idx) },
        )

        // The showroom section is composed only while showroomMode is on, which the title tap
        // series toggles.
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

            // Both showroom buttons are disabled while showroomBusy is true, so blink all and
            // stop all cannot overlap from this screen. The result is shown as a toast.
            Button(
                onClick = { onBlinkAllClick(viewModel, context, strings) },
                enabled = !showroomBusy,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { ShowroomBlinkAllLabel(strings) }

            Spacer(Modifier.height(8.dp))

            OutlinedButton(
                onClick = { onStopAllClick(viewModel, context, strings) },
                enabled = !showroomBusy,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth(),
            ) { ShowroomStopAllLabel(strings) }

            if (showroomBusy) {
                Spacer(Modifier.height(12.dp))
                CircularProgressIndicator(modifier = Modifier.size(24.dp).align(Alignment.CenterHorizontally))
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}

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

/**
 * A count of 0 shows the no-tags message. Any other count is substituted into doneMessage with
 * String.format, so doneMessage needs a matching placeholder. Failures that are not AppError are
 * shown as a generic connection error.
 */
internal fun showShowroomResult(
    context: Context,
    result: Result<Int>,
    doneMessage: String,
    strings: AppStrings
) {
    val message = result.fold(
        onSuccess = { count ->
            if (count == 0) strings.showroomNoTags else doneMessage.format(count)
        },
        onFailure = { error ->
            localizedMessage(error as? AppError ?: AppError.GenericConnection, strings)
        }
    )
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

// Read-only OutlinedTextField filled by scanning; the search button opens a manual input dialog
@Composable
private fun ScanOnlyField(
    value: String,
    label: String,
    icon: ImageVector,
    onFocused: () -> Unit,
    onManualInput: (String) -> Unit,
    isSecret: Boolean = false,
    requireAdmin: (action: () -> Unit) -> Unit = { it() },
    onIconClick: (() -> Unit)? = null
) {
    // Called per field, so each field has its own visibility and dialog state. Because fields are
    // composed only for the active connection mode, that state resets when the mode changes.
    val strings = LocalStrings.current
    var secretVisible by remember { mutableStateOf(false) }
    var showInput by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = { },
            modifier = Modifier
                .weight(1f)
                .onFocusChanged {
                    // Only gaining focus is reported. Losing focus leaves the scan target
                    // unchanged, so a scan after the field loses focus still goes to the last
                    // focused field.
                    if (it.isFocused) onFocused()
                },
            singleLine = true,
            readOnly = true,
            label = { Text(label) },
            leadingIcon = {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = if (onIconClick != null)
                        Modifier.clickable(onClick = onIconClick) else Modifier,
                    tint = if (onIconClick != null)
                        MaterialTheme.colorScheme.primary else LocalContentColor.current
                )
            },
            trailingIcon = if (isSecret) {
                {
                    // Visibility is local to this field and is not saved. The open-eye icon and
                    // the hide description appear while the secret is shown.
                    IconButton(onClick = { secretVisible = !secretVisible }) {
                        Icon(
                            if (secretVisible) Icons.Default.Visibility
                            else Icons.Default.VisibilityOff,
                            contentDescription = if (secretVisible)
                                strings.hidePassword else strings.showPassword
                        )
                    }
                }
            } else {
                null
            },
            visualTransformation = if (isSecret && !secretVisible) {
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(modifier = Modifier.width(8.dp))

        IconButton(
            onClick = { requireAdmin { showInput = !showInput } },
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                Icons.Default.Search, contentDescription = strings.manualInput,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    if (showInput) {
        // The dialog opens with the current value. On confirm, the text is forwarded first and the
        // dialog is then hidden. Dismissing hides it without calling onManualInput.
        ManualInputDialog(
            label = label,
            initialValue = value,
            isSecret = isSecret,
            onConfirm = {
                onManualInput(it)
                showInput = false
            },
            onDismiss = { showInput = false }
        )
    }
}


/**
 * Runs the given action straight away on the calling thread.
 */
private fun runAction(action: () -> Unit) {
    action()
}

/**
 * Accepts any text and always returns Unit, so nothing changes.
 */
private fun ignoreText(text: String) = Unit

/**
 * Calls onFocused only on a focused state, in the same way as the inline focus handler in
 * ScanOnlyField.
 */
private fun onFocusChanged(onFocused: () -> Unit, focusState: FocusState) {
    if (focusState.isFocused) onFocused()
}

@Composable
private fun FieldLabel(label: String) {
    Text(label)
}

@Composable
private fun TrailingIcon(onIconClick: (() -> Unit)?, icon: ImageVector) {
    if (onIconClick == null) {
        Icon(icon, null)
    } else {
        // Clickable icon without a ripple indication
        Icon(
            icon,
            null,
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onIconClick,
            ),
        )
    }
}

@Composable
private fun VisibilityToggleButton(secretVisible: MutableState<Boolean>, strings: AppStrings) {
    IconButton(onClick = { secretVisible.value = !secretVisible.value }) {
        Icon(
            if (secretVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            if (secretVisible.value) strings.hidePassword else strings.showPassword,
        )
    }
}

private fun requireAdminForInput(
    requireAdmin: (action: () -> Unit) -> Unit,
    showInput: MutableState<Boolean>,
) {
    // The flag is set only when requireAdmin runs the action, either at once or after a successful
    // password entry.
    requireAdmin { showInput.value = true }
}

@Composable
private fun EditIcon(strings: AppStrings) {
    Icon(
        Icons.Default.Edit,
        contentDescription = strings.manualInput,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

private fun onManualInputChanged(
    onManualInput: (String) -> Unit,
    showInput: MutableState<Boolean>,
    text: String,
) {
    // The input is hidden before the text is forwarded, the reverse of the order used in
    // ScanOnlyField's onConfirm.
    showInput.value = false
    onManualInput(text)
}

private fun hideInput(showInput: MutableState<Boolean>) {
    showInput.value = false
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DropdownSetting(
    label: String,
    options: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    // The open state is remembered per dropdown and starts closed. The box's onExpandedChange and
    // item clicks are the only writers.
    val expanded = remember { mutableStateOf(false) }
    // If the stored value is not among the options, the bare number is shown. For example, a
    // flashDuration of 45 shows "45" with no unit.
    val selectedLabel = options.firstOrNull { it.first == selected }?.second ?: selected.toString()

    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
        modifier = Modifier.fillMaxWidth(),
    ) {
        dropdownSettingMenu(selectedLabel, label, expanded, options, onSelect, selected)
    }
}


// The dropdown setting menu: an exposed dropdown anchored to an outlined field, with one item per
// option and the selected option marked.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.dropdownSettingMenu(
    selectedLabel: String,
    label: String,
    expanded: MutableState<Boolean>,
    options: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit,
    selected: Int,
) {
    OutlinedTextField(
        value = selectedLabel,
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = isDropdownExpanded(expanded))
        },
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(),
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    ExposedDropdownMenu(
        expanded = isDropdownExpanded(expanded),
        onDismissRequest = { setDropdownExpanded(expanded, false) },
    ) {
        options.forEach { option ->
            val id = option.first
            val optionLabel = option.second
            // Each item reports its own id and then closes the menu. The callback is remembered
            // per onSelect and id pair.
            val selectId = remember(onSelect, id) { { onSelect(id); setDropdownExpanded(expanded, false) } }
            DropdownMenuItem(
                text = { Text(optionLabel) },
                onClick = selectId,
                trailingIcon = if (id == selected) { { Icon(Icons.Filled.Check, contentDescription = null) } } else null,
            )
        }
    }
}

/**
 * Reads the shared open flag that the text field icon and the menu both use.
 */
private fun isDropdownExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

private fun setDropdownExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    // Writes the shared open flag, which both the dismiss request and item clicks use to close the
    // menu.
    expanded.value = value
}

/** Parses a "#RRGGBB" preset into a Compose colour. */
private fun flashColorToCompose(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

/** Duration label for the dropdown, e.g. "30 sec". */
private fun formatDuration(seconds: Int, strings: AppStrings): String = "$seconds ${strings.settingsSecondsUnit}"
