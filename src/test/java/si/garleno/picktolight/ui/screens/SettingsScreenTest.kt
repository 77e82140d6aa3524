/*
 * Robolectric Compose tests of SettingsScreen, backed by the DataStore of the test application
 * context. show() clears and seeds DataStore, builds a SettingsViewModel, runs the main looper
 * until the view model reflects what was stored, then composes the screen with English strings.
 * Barcodes enter through ScanEventBus, the same way a scanner's codes do. awaitStored confirms a
 * change both in DataStore and in a freshly built view model, so the tests check persisted state
 * rather than only in-memory state. The order inside each test matters, because later steps rely
 * on the lock state and settings left by earlier ones.
 */
package si.garleno.picktolight.ui.screens

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.data.datastore.dataStore
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppRepository
import si.garleno.picktolight.data.repository.BillingRepository
import si.garleno.picktolight.stubs.PricerStandIn
import si.garleno.picktolight.ui.components.ScanEventBus
import si.garleno.picktolight.ui.strings.EnglishStrings
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.viewmodel.LicenseViewModel
import si.garleno.picktolight.viewmodel.PasswordHasher
import si.garleno.picktolight.viewmodel.SettingsViewModel

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var vm: SettingsViewModel

    /** Stores [settings] (and an admin PIN hash when given) and shows the screen over a fresh view model. */
    private fun show(settings: Settings, adminPin: String? = null) {
        runBlocking {
            // Clears anything already in this DataStore, so only the given settings and the
            // optional PIN hash are present when the view model starts.
            ctx.dataStore.edit { it.clear() }
            SettingsDataStore(ctx).saveSettings(settings)
            if (adminPin != null) SettingsDataStore(ctx).saveAdminPasswordHash(PasswordHasher.hash(adminPin))
        }
        vm = newViewModel()
        // Waiting for both values before composing means the first frame already shows the seeded
        // settings and lock state; with no PIN given, adminPasswordSet must read false.
        idleUntil { vm.settings.value == settings && vm.adminPasswordSet.value == (adminPin != null) }
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides EnglishStrings) {
                SettingsScreen(viewModel = vm, licenseViewModel = LicenseViewModel(BillingRepository(ctx)))
            }
        }
        rule.waitForIdle()
    }

    /** Runs the main looper (where the view model collects DataStore) until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // With a 10-second deadline, a condition that never becomes true fails the assertion
        // instead of hanging the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < deadline)
            // Each round advances the looper by 100 ms of fake time, so delayed work such as the
            // debounced save can run. The 10 ms real sleep then gives work off the main looper
            // time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Each call builds a separate view model over the same DataStore; awaitStored uses one to
     * imitate an app restart.
     */
    private fun newViewModel() = SettingsViewModel(AppRepository(SettingsDataStore(ctx)), true)

    private fun scan(code: String) {
        // A false result from tryEmit means the code was not delivered, so the test fails here
        // rather than at a later, less clear step.
        assertTrue(ScanEventBus.barcodes.tryEmit(code))
        rule.waitForIdle()
    }

    /** Lets the debounced save reach DataStore, then checks what a restarted view model reads. */
    private fun awaitStored(check: (Settings) -> Boolean) {
        // Polls DataStore directly first, so the change must have been written and not only held
        // by vm. The restarted view model then has to read the same value back.
        idleUntil { check(runBlocking { SettingsDataStore(ctx).settingsFlow.first() }) }
        val restarted = newViewModel()
        idleUntil { check(restarted.settings.value) }
    }

    /**
     * hasText matches whole strings by default, so "Password" does not also match "Repeat
     * password". The dialog ancestor keeps a screen field with the same label, behind the dialog,
     * from matching.
     */
    private fun dialogField(label: String) = rule.onNode(hasAnyAncestor(isDialog()) and hasSetTextAction() and hasText(label))

    @Test
    fun fieldIsFilledByScanIntoTheFocusedFieldAndByManualInput() {
        show(Settings(connectionMode = ConnectionMode.PLAZA))
        rule.onNodeWithText("Store ID").performClick()
        scan("STORE-42")
        assertEquals("STORE-42", vm.settings.value.plazaStoreId)
        // The field shows the scanned value straight away, before any save has been awaited.
        rule.onNodeWithText("STORE-42").assertExists()

        // Plaza fields in order: environment, store ID, client ID, client secret.
        rule.onAllNodesWithContentDescription("Manual input")[1].performClick()
        dialogField("Store ID").performTextReplacement("S-7")
        rule.onNodeWithText("OK").performClick()
        awaitStored { it.plazaStoreId == "S-7" }
    }

    @Test
    fun firstPinIsSetThenAWrongPinIsRefusedAfterTheScreenStops() {
        // No admin PIN is stored here, so the API URL change below must first ask for a new one.
        show(Settings(apiUrl = "http://old/"))
        rule.onNodeWithText("API URL").performClick()
        scan("http://first/")
        // The scanned URL is held back while the set-password dialog is open.
        rule.onNodeWithText("Set admin password").assertExists()
        dialogField("Password").performTextReplacement("12")
        dialogField("Repeat password").performTextReplacement("12")
        rule.onNodeWithText("OK").performClick()
        // "12" has 2 characters, under the 4-character minimum, so the dialog stays open and shows
        // this error.
        rule.onNodeWithText("Password must be at least 4 characters").assertExists()
        dialogField("Password").performTextReplacement("1234")
        dialogField("Repeat password").performTextReplacement("1234")
        rule.onNodeWithText("OK").performClick()
        // Setting the PIN applies the scan that was waiting for it and leaves admin unlocked.
        idleUntil { vm.settings.value.apiUrl == "http://first/" }
        assertTrue(vm.adminUnlocked.value)

        // Stopping the screen locks admin again; the stored PIN is now asked for.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        // The re-created view model state must also report the stored PIN, otherwise the next scan
        // would ask to set a PIN rather than enter one.
        idleUntil { !vm.adminUnlocked.value && vm.adminPasswordSet.value == true }
        scan("http://second/")
        rule.onNodeWithText("Admin password required").assertExists()
        dialogField("Password").performTextReplacement("9999")
        rule.onNodeWithText("OK").performClick()
        // A wrong PIN keeps the dialog open with an error, and the URL stays at the value set
        // earlier.
        idleUntil { rule.onAllNodes(hasText("Wrong password")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("http://first/", vm.settings.value.apiUrl)
        dialogField("Password").performTextReplacement("1234")
        rule.onNodeWithText("OK").performClick()
        awaitStored { it.apiUrl == "http://second/" }
    }

    @Test
    fun connectionCodeIsAppliedAndAnInvalidOneRefused() {
        // A PIN is stored from the start, so admin begins locked.
        show(Settings(apiUrl = "http://old/"), adminPin = "1234")
        // With no field focused, a JSON scan is taken as a connection code; connectionMode and
        // plazaStoreId apply at once, without the PIN.
        scan("""{"connectionMode":"PLAZA","plazaStoreId":"S1"}""")
        assertEquals(ConnectionMode.PLAZA, vm.settings.value.connectionMode)
        assertEquals("S1", vm.settings.value.plazaStoreId)

        // Admin-only fields wait for the PIN.
        scan("""{"connectionMode":"ON_PREM","apiUrl":"http://new/","username":"u"}""")
        // Nothing from the second code applies yet, not even connectionMode, which the first code
        // changed without a PIN: the whole code waits because it contains admin-only keys.
        assertEquals(ConnectionMode.PLAZA, vm.settings.value.connectionMode)
        dialogField("Password").performTextReplacement("1234")
        rule.onNodeWithText("OK").performClick()
        // plazaStoreId is still S1, so applying a code changes only the keys it contains.
        awaitStored { it.connectionMode == ConnectionMode.ON_PREM && it.apiUrl == "http://new/" && it.username == "u" && it.plazaStoreId == "S1" }

        // This code lacks its closing brace; it is refused with a toast and leaves the stored API
        // URL unchanged.
        scan("""{"apiUrl":"http://broken/"""")
        assertEquals("Invalid connection settings code", ShadowToast.getTextOfLatestToast())
        assertEquals("http://new/", vm.settings.value.apiUrl)
    }

    @Test
    fun flashColourMedicalCodeAndLanguageArePersisted() {
        runBlocking { ctx.dataStore.edit { it.clear() } }
        assertEquals(Settings(), runBlocking { SettingsDataStore(ctx).settingsFlow.first() })   // nothing stored: the defaults
        show(Settings())
        // Colour circles are told apart from other clickable nodes only by their 36 dp square
        // size, converted to pixels for this screen density.
        val circle = with(rule.density) { 36.dp.roundToPx() }
        // FLASH_COLORS order: green, red, ...
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("colour circle") { it.size.width == circle && it.size.height == circle })[1]
            .performScrollTo().performClick()
        // The index relies on the toggles being laid out in MedicalCode order, so the PZN toggle
        // sits at its ordinal.
        rule.onAllNodes(isToggleable())[MedicalCode.PZN.ordinal].performScrollTo().performClick()
        // The language picker opens from its current entry, System, which is the value when
        // nothing has been stored.
        rule.onNodeWithText("System").performScrollTo().performClick()
        rule.onNodeWithText("German").performClick()
        // All three choices must reach DataStore and survive a restart; German is stored as "de".
        awaitStored { it.flashColor == "#FF0000" && MedicalCode.PZN in it.medicalCodes && it.language == "de" }
    }

    @Test
    fun titleTapsToggleShowroomAndBlinkAllReachesTheServer() {
        // use closes the server and clears the proxy properties it set, even when an assertion
        // fails.
        PricerStandIn().use { standIn ->
            show(standIn.onPremSettings())
            // SECRET_TAP_COUNT (7) taps well within SECRET_TAP_WINDOW_MS.
            rule.onNodeWithText("Settings").performTouchInput { repeat(7) { click() } }
            assertEquals("Showroom mode on", ShadowToast.getTextOfLatestToast())
            rule.onNodeWithText("Blink all tags").performScrollTo().performClick()
            // The toast is awaited because the blink request goes to the server and finishes
            // asynchronously.
            idleUntil { ShadowToast.getTextOfLatestToast() == "Blinking 4 tags" }
            assertEquals(
                setOf("A0000000000000001", "A0000000000000002", "A0000000000000003", "B1234567890123456"),
                standIn.flashes.mapNotNull { it.barcode }.toSet()
            )
            assertTrue(standIn.flashes.all { it.duration == 1800 })
            awaitStored { it.showroomMode }
        }
    }
}
