/*
 * Turns barcode broadcasts from handheld scanner wedges into trimmed strings on ScanEventBus, but
 * only while the activity is resumed. It also applies a cached dark-mode setting before any UI
 * inflates and hosts the Compose navigation between the four screens. Both attachBaseContext and
 * onCreate read the "app" preferences: dark_mode_cache sets the night configuration, and
 * last_route picks the start screen. When the settings view model reports a new dark mode, the
 * value is written to that cache and the activity recreates, so the next attachBaseContext applies
 * it. License state gates the whole UI: a spinner while loading, and a blocking dialog when locked
 * outside Settings.
 */
package si.garleno.picktolight

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.data.repository.AppRepository
import si.garleno.picktolight.data.repository.BillingRepository
import si.garleno.picktolight.ui.components.ScanEventBus
import si.garleno.picktolight.ui.screens.LandingScreen
import si.garleno.picktolight.ui.screens.LinkScreen
import si.garleno.picktolight.ui.screens.SettingsScreen
import si.garleno.picktolight.ui.screens.UnlinkScreen
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.ui.strings.localizedMessage
import si.garleno.picktolight.ui.strings.stringsForLanguage
import si.garleno.picktolight.ui.theme.PickTolightTheme
import si.garleno.picktolight.viewmodel.LandingViewModel
import si.garleno.picktolight.viewmodel.LandingViewModelFactory
import si.garleno.picktolight.viewmodel.LicenseState
import si.garleno.picktolight.viewmodel.LicenseViewModel
import si.garleno.picktolight.viewmodel.LicenseViewModelFactory
import si.garleno.picktolight.viewmodel.LinkViewModel
import si.garleno.picktolight.viewmodel.LinkViewModelFactory
import si.garleno.picktolight.viewmodel.SettingsViewModel
import si.garleno.picktolight.viewmodel.SettingsViewModelFactory
import si.garleno.picktolight.viewmodel.UnlinkViewModel
import si.garleno.picktolight.viewmodel.UnlinkViewModelFactory

class MainActivity : ComponentActivity() {

    /**
     * The when branches are tested top to bottom and the first match wins, so an intent that
     * satisfies two branches is read only by the earlier one. A null or blank result from any
     * branch means nothing is emitted.
     */
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = when {
                // This branch keys on the source extra, not on the action, so it matches any
                // received intent whose source equals "scanner" in any letter case.
                intent.getStringExtra("com.motorolasolutions.emdk.datawedge.source")?.equals("scanner", ignoreCase = true) == true ->
                    intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string")
                // CipherLab
                intent.action == "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA" || intent.action == "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP" ->
                    intent.getStringExtra("Decoder_Data")
                // For the app's own action, several extras are tried in turn and the first
                // non-null one is used. From the string-array extra only the first element is
                // taken, and an empty array yields null and falls through to the next extra.
                intent.action == "si.garleno.action.RECVR" ->
                    intent.getStringExtra("data")
                        ?: intent.getStringExtra("Decoder_Data")
                        ?: intent.getStringArrayExtra("com.densowave.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_DATA")?.firstOrNull()
                        ?: intent.getStringExtra("com.keyence.autoid.scanmanagersdk.data")
                // M3
                intent.action == "com.android.server.scannerservice.broadcast" ->
                    intent.getStringExtra("m3scannerdata")
                // Each branch maps one action to one extra, so an intent carrying that action
                // without the expected extra yields null and is ignored.
                intent.action == "ACTION_BAR_SCAN" -> intent.getStringExtra("EXTRA_SCAN_DATA")
                // Opticon
                intent.action == "com.opticon.decode.wedge.action" -> intent.getStringExtra("data")
                else -> null
            }?.takeIf { it.isNotBlank() }

            // tryEmit does not suspend, and its Boolean result is ignored, so a scan the bus
            // cannot accept at once is dropped. Example: "  4006381333931\n" passes the blank
            // check and is emitted as "4006381333931".
            data?.let { ScanEventBus.barcodes.tryEmit(it.trim()) }
        }
    }

    override fun onResume() {
        super.onResume()

        val filter = IntentFilter().apply {

            // Only these actions are registered, so an intent whose action is not listed never
            // reaches onReceive, whatever extras it carries.
            addAction("si.garleno.action.RECVR")
            addAction("ACTION_BAR_SCAN")
            addAction("com.android.server.scannerservice.broadcast")
            addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")
            addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
            addAction("com.opticon.decode.wedge.action")
        }
        // From Android 13 a runtime-registered receiver must declare whether it is exported.
        // RECEIVER_EXPORTED is needed here because the scan broadcasts come from other apps'
        // scanner services.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(scanReceiver, filter)
        }
    }

    /**
     * Unregistering here balances the registration in onResume, so scans arrive only while the
     * activity is in the foreground and no receiver is registered twice.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(scanReceiver)
    }

    /**
     * This runs before onCreate, so the night mode must come from the synchronous
     * SharedPreferences cache rather than from the settings view model. If nothing is cached, the
     * default true selects dark.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("app", Context.MODE_PRIVATE)
        val cachedDarkMode = prefs.getBoolean("dark_mode_cache", true)
        val config = Configuration(newBase.resources.configuration)
        // The night bits are cleared with the inverted mask and then set. For example, a uiMode of
        // NORMAL|NIGHT_NO with a cache of true becomes NORMAL|NIGHT_YES, and the other uiMode bits
        // are kept.
        config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (cachedDarkMode) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val initPrefs = getSharedPreferences("app", Context.MODE_PRIVATE)
        // This reopens the screen the user last saw, and the elvis operator covers a stored null.
        // The saved route must still match a composable below.
        val startDestination  = initPrefs.getString("last_route", Screen.Landing.route) ?: Screen.Landing.route
        // This is passed to the settings factory as the starting dark mode, so the first
        // composition agrees with the configuration already applied in attachBaseContext.
        val cachedDarkMode    = initPrefs.getBoolean("dark_mode_cache", true)
        setContent {
            // remember keeps a single instance across recompositions only. recreate() builds new
            // repositories, while the viewModel() instances survive recreation.
            val dataStore = remember { SettingsDataStore(applicationContext) }
            val repository = remember { AppRepository(dataStore) }
            val billingRepository = remember { BillingRepository(applicationContext) }
            val settingsViewModel: SettingsViewModel = viewModel(
                factory = SettingsViewModelFactory(repository, cachedDarkMode)
            )
            val licenseViewModel: LicenseViewModel = viewModel(
                factory = LicenseViewModelFactory(billingRepository)
            )
            val darkMode by settingsViewModel.darkMode.collectAsState()
            val language by settingsViewModel.language.collectAsState()
            val licenseState by licenseViewModel.state.collectAsState()
            val strings = remember(language) { stringsForLanguage(language) }

            // Track first real composition to distinguish initial load from dark-mode changes.
            val firstCompose = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
            // On a dark-mode change, cache the value and recreate so attachBaseContext applies it.
            LaunchedEffect(darkMode) {
                // On the effect's first run getAndSet returns false, so the starting value is
                // neither cached nor followed by a recreate. The remembered flag is rebuilt after
                // recreate, so recreating does not loop.
                if (firstCompose.getAndSet(true)) {
                    initPrefs.edit().putBoolean("dark_mode_cache", darkMode).apply()
                    recreate()
                }
            }

            CompositionLocalProvider(LocalStrings provides strings) {
            PickTolightTheme(darkTheme = darkMode, dynamicColor = false) {
                val navController = rememberNavController()
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                val currentRoute = navBackStackEntry?.destination?.route
                // Every route change is stored as the start destination for the next launch.
                LaunchedEffect(currentRoute) {
                    navBackStackEntry?.destination?.route?.let { route ->
                        initPrefs.edit().putString("last_route", route).apply()
                    }
                }

                // Until the license resolves, the NavHost is not composed, so no screen view model
                // is created yet.
                if (licenseState is LicenseState.Loading) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    Scaffold(
                        bottomBar = { BottomNavBar(navController) },
                        modifier = Modifier.fillMaxSize().imePadding()
                    ) { innerPadding ->
                        NavHost(
                            navController = navController,
                            startDestination = startDestination,
                            modifier = Modifier.padding(innerPadding),
                            enterTransition = { EnterTransition.None },
                            exitTransition = { ExitTransition.None },
                            popEnterTransition = { EnterTransition.None },
                            popExitTransition = { ExitTransition.None }
                        ) {
                            composable(Screen.Landing.route) {
                                // viewModel here is scoped to the back-stack entry, so each screen
                                // keeps its own view model while it stays on the stack.
                                val vm: LandingViewModel = viewModel(factory = LandingViewModelFactory(repository))
                                LandingScreen(viewModel = vm)
                            }
                            composable(Screen.Link.route) {
                                val vm: LinkViewModel = viewModel(factory = LinkViewModelFactory(repository))
                                LinkScreen(viewModel = vm)
                            }
                            composable(Screen.Unlink.route) {
                                val vm: UnlinkViewModel = viewModel(factory = UnlinkViewModelFactory(repository))
                                UnlinkScreen(viewModel = vm)
                            }
                            composable(Screen.Settings.route) {
                                // Settings reuses the activity-scoped view models created above
                                // rather than making new ones, so it shares their state with the
                                // theme and the license gate.
                                SettingsScreen(viewModel = settingsViewModel, licenseViewModel = licenseViewModel)
                            }
                        }
                    }

                    // The dialog is hidden on the Settings route so the user can reach licensing
                    // controls there. Because onDismissRequest does nothing, back presses and
                    // outside taps cannot close it.
                    if (licenseState is LicenseState.Locked && currentRoute != Screen.Settings.route) {
                        // The issue text is localized when present. A null issue falls back to the
                        // generic subscription message.
                        AlertDialog(
                            onDismissRequest = {},
                            title   = { Text(strings.subscriptionRequired) },
                            text    = { Text((licenseState as LicenseState.Locked).issue?.let { localizedMessage(it, strings) } ?: strings.subscriptionMessage) },
                            confirmButton = {
                                TextButton(onClick = { navController.navigate(Screen.Settings.route) }) {
                                    Text(strings.subscriptionGoSettings)
                                }
                            }
                        )
                    }
                }
            }
            } // CompositionLocalProvider
        }
    }
}
