/*
 * Drives LinkScreen with a real LinkViewModel against a PricerStandIn. A price tag and a product
 * scanned in either order get linked; a scan that arrives while a link request is running is
 * dropped; and a failed link blocks the scanner until its error dialog is dismissed.
 */
package si.garleno.picktolight.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import si.garleno.picktolight.data.repository.AppRepository
import si.garleno.picktolight.stubs.PricerStandIn
import si.garleno.picktolight.ui.screens.LinkScreen
import si.garleno.picktolight.ui.strings.EnglishStrings
import si.garleno.picktolight.viewmodel.LinkViewModel

@RunWith(AndroidJUnit4::class)
class LinkScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = PricerStandIn()
    private val s = EnglishStrings

    @After
    fun close() = standIn.close()

    private fun show(): LinkViewModel {
        val vm = LinkViewModel(AppRepository(storeFor(standIn)))
        rule.setContent { LinkScreen(vm) }
        rule.await { vm.settings.value.apiUrl == standIn.apiUrl }
        return vm
    }

    @Test
    fun linksPriceTagAndProductInEitherOrder() {
        show()
        rule.scan("A0000000000000002")
        // After one half of the pair the screen shows a waiting text; the link request goes out
        // when the other half arrives.
        rule.awaitText(s.linkWaitingLabel)
        rule.scan("5901234123457")
        rule.awaitText("${s.linked}: A0000000000000002 → 5901234123457")

        // Product first this time; each scan fills its side of the pair by its shape, not by the
        // order it came in.
        rule.scan("9780201379624")
        rule.awaitText(s.linkWaitingProduct)
        rule.scan("B1234567890123456")
        rule.awaitText("${s.linked}: B1234567890123456 → 9780201379624")

        assertEquals("5901234123457", standIn.linkedItem("A0000000000000002"))
        assertEquals("9780201379624", standIn.linkedItem("B1234567890123456"))
    }

    @Test
    fun aScanWhileTheLinkRunsIsDropped() {
        val vm = show()
        // Calling onIntentScan directly, bypassing the bus, lets all three scans arrive before the
        // link request can answer.
        vm.onIntentScan("A0000000000000002")
        vm.onIntentScan("5901234123457")
        vm.onIntentScan("9780201379624")           // the link above has not answered yet
        // The third scan did not replace the product in the pair being linked.
        assertEquals("5901234123457", vm.productText.value)
        rule.awaitText("${s.linked}: A0000000000000002 → 5901234123457")
        // After the success the scanner is open again.
        assertFalse(vm.scannerBlocked.value)
        assertEquals("5901234123457", standIn.linkedItem("A0000000000000002"))
    }

    @Test
    fun aFailedLinkBlocksTheScannerUntilTheDialogIsDismissed() {
        val vm = show()
        rule.scan("A0000000000000001")            // already linked to another item: 409
        rule.scan("5901234123457")
        rule.awaitText(s.errorConflict)
        rule.onNodeWithText(s.linkFailed).assertExists()

        rule.scan("B1234567890123456")
        assertTrue(vm.scannerBlocked.value)
        // While the failure dialog is up the scan is ignored, and the pair it cleared stays empty.
        assertEquals("", vm.priceTagText.value)

        rule.onNodeWithText(s.dismiss).performClick()
        // Dismissing the dialog unblocks the scanner at once, with no wait.
        assertFalse(vm.scannerBlocked.value)
        rule.scan("B1234567890123456")
        // The same B scan is now taken as the first half of a new pair.
        rule.awaitText(s.linkWaitingLabel)
        // The refused link left the earlier link untouched.
        assertEquals("4006381333931", standIn.linkedItem("A0000000000000001"))
    }
}
