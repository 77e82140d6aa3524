package si.garleno.picktolight.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import si.garleno.picktolight.data.config.ConnectionConfigScan
import si.garleno.picktolight.data.config.parseConnectionConfig
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.ui.strings.LocalAppStrings
import si.garleno.picktolight.ui.strings.localizedMessage
import si.garleno.picktolight.viewmodel.AdminGateTiming
import si.garleno.picktolight.viewmodel.LicenseState
import si.garleno.picktolight.viewmodel.LicenseViewModel
import si.garleno.picktolight.viewmodel.SettingsViewModel

@Composable
fun SettingsScreen(
    onAboutClick: () -> Unit,
    onBack: () -> Unit,
    settingsViewModel: SettingsViewModel = viewModel(),
    licenseViewModel: LicenseViewModel = hiltViewModel(),
) {
    val settings by settingsViewModel.settings.collectAsState()
    val licenseState by licenseViewModel.state.collectAsState()
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    val showroomBusy by settingsViewModel.showroomBusy.collectAsState()

    var titleTaps by remember { mutableIntStateOf(0) }
    var lastTitleTapAt by remember { mutableLongStateOf(0L) }

    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Scan callbacks may run later; they always apply to the newest settings.
    val latestSettings = rememberUpdatedState(settings)

    // Connection field that the next scanned plain barcode fills, if any.
    var focusedField by remember { mutableStateOf<ConnectionField?>(null) }

    // Admin unlock state is owned by the ViewModel. Seven quick taps on the lock open the
    // change-password dialog once a password has been set.
    val adminUnlocked by settingsViewModel.adminUnlocked.collectAsState()
    var lockTaps by remember { mutableIntStateOf(0) }
    var lastLockTapAt by remember { mutableLongStateOf(0L) }
    val adminPasswordSet by settingsViewModel.adminPasswordSet.collectAsState()
    var showChangePassword by remember { mutableStateOf(false) }

    // The deferred admin action to run once access is granted (see requireAdmin). Null means no
    // action is pending.
    var pendingAdminAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    // Runs a privileged action directly when admin is unlocked; otherwise parks it, which opens
    // the password overlay.
    fun requireAdmin(action: () -> Unit) {
        // Reads the ViewModel's current value rather than the collected `adminUnlocked`, so a
        // callback captured in an earlier composition still sees a lock that happened since.
        if (settingsViewModel.adminUnlocked.value) {
            action()
        } else {
            // Only one action is parked at a time. A second gated request before the overlay
            // resolves replaces the first, and the first is never run.
            pendingAdminAction = action
        }
    }

    // Lock admin mode when the screen stops (display off or app in background) and when it
    // leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // ON_STOP covers screen off and app backgrounded; admin must be granted again on
                // return.
                settingsViewModel.lockAdmin()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Also locks when the screen leaves composition or the lifecycle owner changes. Admin
            // access never outlives this screen.
            settingsViewModel.lockAdmin()
        }
    }

    // Tap counts restart after a language change, so taps made before it do not count toward
    // seven.
    LaunchedEffect(settings.appLanguage) {
        titleTaps = 0
        lockTaps = 0
    }

    // Plain barcodes fill the armed field. Config codes are applied whole, and invalid config
    // codes only show a message.
    val onBarcodeScanned: (String) -> Unit = onScan@{ barcode ->
        // Scans are ignored while the password overlay or the change-password dialog is open.
        if (pendingAdminAction != null || showChangePassword) return@onScan
        when (val scan = parseConnectionConfig(barcode)) {
            is ConnectionConfigScan.Config ->
                // A config that includes admin-only fields needs admin access.
                if (scan.config.needsAdmin) {
                    // The settings are read when the action runs, not when the code was scanned. A
                    // grant that comes later applies the config to the settings current at that
                    // moment.
                    requireAdmin { settingsViewModel.update(scan.config.applyTo(latestSettings.value)) }
                } else {
                    settingsViewModel.update(scan.config.applyTo(latestSettings.value))
                }
            ConnectionConfigScan.Invalid ->
                Toast.makeText(context, strings.connectionCodeInvalid, Toast.LENGTH_LONG).show()
            ConnectionConfigScan.NotConfig ->
                focusedField?.let { field ->
                    val value = barcode.trim()
                    val apply = { settingsViewModel.update(latestSettings.value.withScanned(field, value)) }
                    // A scan into an admin-only field is gated like a manual edit.
                    if (field.adminOnly) requireAdmin(apply) else apply()
                }
        }
    }
    BarcodeCapture(onScan = onBarcodeScanned) {
        // Password prompt for a pending admin action. The first entry sets the password, later
        // entries verify it; cancelling drops the pending action.
        pendingAdminAction?.let { action ->
            AdminPasswordDialog(
                title = if (adminPasswordSet == false) strings.setAdminPassword else strings.enterAdminPassword,
                statusLabel = if (adminPasswordSet == false) strings.setAdminPassword else strings.enterAdminPassword,
                secondPasswordLabel = if (adminPasswordSet == false) strings.confirmPassword else null,
                mismatchMessage = strings.passwordsDoNotMatch,
                onCancel = { pendingAdminAction = null },
                onSubmit = { password, onResult ->
                    val finish: (Boolean) -> Unit = { ok ->
                        if (ok) {
                            AdminGateTiming.mark("screen: result on main thread")
                            // Cleared before the action runs so the overlay closes and scans are
                            // accepted again. A failed attempt leaves it set, so the dialog stays
                            // open for another try.
                            pendingAdminAction = null
                            // Launched in the composition scope, so the action is cancelled if the
                            // screen leaves composition first.
                            scope.launch { action() }
                        } else {
                            onResult(false)
                        }
                    }
                    if (adminPasswordSet == false) {
                        settingsViewModel.setAdminPassword(password, finish)
                    } else {
                        settingsViewModel.verifyAdminPassword(password, finish)
                    }
                },
            )
        }

        // Change-password overlay, opened by seven quick taps on the lock.
        if (showChangePassword) {
            AdminPasswordDialog(
                title = strings.changeAdminPassword,
                statusLabel = strings.currentPassword,
                secondPasswordLabel = strings.newPassword,
                confirmPasswordLabel = strings.confirmNewPassword,
                mismatchMessage = strings.newPasswordsDoNotMatch,
                onCancel = { showChangePassword = false },
                onSubmit = { old, new, onResult ->
                    settingsViewModel.changeAdminPassword(old, new) { ok ->
                        if (ok) {
                            showChangePassword = false
                            Toast.makeText(
                                context, strings.adminPwdChanged, Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            onResult(false)
                        }
                    }
                },
            )
        }
        // Scrollable settings content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        ) {
            TopFixedRow(
                strings = strings,
                onBack = onBack,
                onTitleTap = {
                    val now = System.currentTimeMillis()
                    if (now - lastTitleTapAt > 1500L) {
                        titleTaps = 1
                    } else {
                        titleTaps += 1
                    }
                    lastTitleTapAt = now
                    if (titleTaps >= 7) {
                        // Reset before toggling, so the next seven taps start a fresh count.
                        titleTaps = 0
                        // Seven quick taps on the title toggle showroom mode.
                        val enable = !settings.showroomMode
                        settingsViewModel.update(settings.copy(showroomMode = enable))
                        Toast.makeText(
                            context,
                            if (enable) strings.showroomDarkActive else strings.showroomLightActive,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                },
                adminUnlocked = adminUnlocked,
                onLockTap = {
                    val now = System.currentTimeMillis()
                    if (now - lastLockTapAt > 1500L) lockTaps = 1 else lockTaps += 1
                    lastLockTapAt = now
                    if (lockTaps >= 7) {
                        lockTaps = 0
                        // Only offered once a password has been set.
                        if (adminPasswordSet == true) showChangePassword = true
                    }
                },
                modifier = Modifier.background(AppColors.TopBanner),
            )
            // The cast throws unless the screen is hosted with an Activity as its context. The
            // same holds for the showroom toggle below.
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
            // The index passed to `alternateRowColor` follows section order, so inserting a
            // section means renumbering the ones after it.
            ConnectionSection(
                strings = strings,
                settings = settings,
                adminUnlocked = adminUnlocked,
                processTitle = processTitle,
                alternateColor = alternateRowColor(0),
                onGatedUpdate = { updated -> requireAdmin { settingsViewModel.update(updated) } },
                onScanClick = { field ->
                    // Arm the scanner to fill this field with the next scan; admin-only fields
                    // need admin access.
                    val arm = { focusedField = field }
                    if (field.adminOnly) requireAdmin(arm) else arm()
                },
            )
            PdaControlSection(
                strings = strings,
                settings = settings,
                adminUnlocked = adminUnlocked,
                processTitle = processTitle,
                alternateColor = alternateRowColor(1),
                onGatedUpdate = { updated -> requireAdmin { settingsViewModel.update(updated) } },
                onScanClick = { field ->
                    val arm = { focusedField = field }
                    if (field.adminOnly) requireAdmin(arm) else arm()
                },
            )
            // Changes here go straight to the ViewModel without the admin gate, unlike the
            // sections that use `onGatedUpdate`.
            LocationControlsSection(
                strings = strings,
                settings = settings,
                adminUnlocked = adminUnlocked,
                processTitle = processTitle,
                alternateColor = alternateRowColor(2),
                onUpdate = { updated -> settingsViewModel.update(updated) },
            )
            PairingSection(
                strings = strings,
                settings = settings,
                adminUnlocked = adminUnlocked,
                processTitle = processTitle,
                alternateColor = alternateRowColor(3),
                onUpdate = { updated -> settingsViewModel.update(updated) },
            )
            // The license card is expanded exactly when showroom mode is on.
            LicenseSection(
                strings = strings,
                colonSpacer = colonSpacer,
                licenseState = licenseState,
                licenseExpanded = settings.showroomMode,
                showroomBusy = showroomBusy,
                onToggleShowroom = { want ->
                    settingsViewModel.setShowroomMode(want, activity = context as Activity) { issue ->
                        Toast.makeText(context, localizedMessage(issue, strings), Toast.LENGTH_LONG).show()
                    }
                },
                onRestore = licenseViewModel::restore,
                alternateColor = alternateRowColor(4),
                cardKey = "license",
            )
            AboutSection(
                strings = strings,
                alternateColor = alternateRowColor(5),
                onAboutClick = onAboutClick,
            )
            AdvancedSettingsSection(
                strings = strings,
                settings = settings,
                adminUnlocked = adminUnlocked,
                processTitle = processTitle,
                alternateColor = alternateRowColor(6),
                onGatedUpdate = { updated -> requireAdmin { settingsViewModel.update(updated) } },
            )
        }
    }
}

/**
 * The `when` must cover every `ConnectionField`. A new field needs a branch here or this will not
 * compile.
 */
private fun Settings.withScanned(field: ConnectionField, value: String): Settings = when (field) {
    ConnectionField.SERVER_BASE_URL -> copy(serverBaseUrl = value)
    ConnectionField.HTTP_PROXY_URL -> copy(httpProxyUrl = value)
    ConnectionField.ASSOCIATE_NUMBER -> copy(associateNumber = value)
    ConnectionField.ACTIVATION_CODE -> copy(activationCode = value)
    ConnectionField.LOCATION_CODE -> copy(locationCode = value)
}
