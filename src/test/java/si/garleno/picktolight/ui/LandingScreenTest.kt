/*
 * Drives LandingScreen with a real LandingViewModel and AppRepository against a PricerStandIn,
 * feeding scans through ScanEventBus and checking both the on-screen messages and the flashes the
 * server records.
 */
package si.garleno.picktolight.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.repository.AppRepository
import si.garleno.picktolight.stubs.PricerStandIn
import si.garleno.picktolight.ui.screens.LandingScreen
import si.garleno.picktolight.ui.strings.EnglishStrings
import si.garleno.picktolight.viewmodel.LandingViewModel

@RunWith(AndroidJUnit4::class)
class LandingScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = PricerStandIn()
    private val s = EnglishStrings

    @After
    fun close() = standIn.close()

    private fun show(): LandingViewModel {
        val vm = LandingViewModel(AppRepository(storeFor(standIn)))
        rule.setContent { LandingScreen(vm) }
        rule.await { vm.settings.value.apiUrl == standIn.apiUrl }
        return vm
    }

    @Test
    fun flashesAScannedPriceTagAndATypedItem() {
        show()
        rule.scan("A0000000000000001")
        rule.awaitText("${s.flashedLabel}: A0000000000000001")

        rule.onNodeWithContentDescription(s.manualInput).performClick()
        // Matches only the text field inside the manual-input dialog, so no other field on the
        // screen can be picked.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("4006381333931")
        rule.onNodeWithText(s.ok).performClick()
        rule.awaitText("${s.flashedProduct}: 4006381333931")

        // The label is flashed by its barcode, and the typed number as an item ID.
        assertEquals(
            listOf("A0000000000000001" to null, null to "4006381333931"),
            standIn.flashes.map { it.barcode to it.itemId }
        )
    }

    @Test
    fun stopModeSendsTheNextScanWithDurationZeroAndStaysArmedUntilOneSucceeds() {
        val vm = show()
        // Arms stop mode: the next flash is sent with duration 0.
        rule.onNodeWithText(s.flashStopButton).performClick()
        rule.scan("A9999999999999999")            // no such label: 404
        rule.awaitText(s.errorNotFoundFlash)
        // A failed flash leaves stop mode armed.
        assertTrue(vm.stopMode.value)
        rule.onNodeWithText(s.dismiss).performClick()

        rule.scan("A0000000000000002")
        rule.awaitText("${s.flashedLabel}: A0000000000000002")
        // The first stop flash that succeeds disarms it, so the next scan flashes normally.
        assertFalse(vm.stopMode.value)
        rule.scan("A0000000000000002")
        // The 404 left no record, so two records mean both later scans arrived.
        rule.await { standIn.flashes.size == 2 }
        assertEquals(listOf(0, Settings().flashDuration), standIn.flashes.map { it.duration })
    }
}
