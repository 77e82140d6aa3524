/*
 * Drives UnlinkScreen against a local PricerStandIn server. Each test builds an UnlinkViewModel
 * over an AppRepository for that server, shows the screen and waits until the view model's
 * settings carry the server's API URL. One test scans a label barcode and checks both the
 * confirmation text and the server's link table. The other opens the camera over the screen and
 * closes it again. The server is shut down after every test.
 */
package si.garleno.picktolight.ui

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import si.garleno.picktolight.data.repository.AppRepository
import si.garleno.picktolight.stubs.PricerStandIn
import si.garleno.picktolight.ui.screens.UnlinkScreen
import si.garleno.picktolight.ui.strings.EnglishStrings
import si.garleno.picktolight.viewmodel.UnlinkViewModel

@RunWith(AndroidJUnit4::class)
class UnlinkScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = PricerStandIn()
    private val s = EnglishStrings

    @After
    fun close() = standIn.close()

    private fun show() {
        val vm = UnlinkViewModel(AppRepository(storeFor(standIn)))
        rule.setContent { UnlinkScreen(vm) }
        // Until the settings name the server's URL, a scan would not be sent to PricerStandIn, so
        // every test waits for this first.
        rule.await { vm.settings.value.apiUrl == standIn.apiUrl }
    }

    @Test
    fun unlinksAScannedPriceTag() {
        show()
        rule.scan("A0000000000000003")
        rule.awaitText("${s.unlinked}: A0000000000000003")
        // linkedItem is null for a label with no link, so this checks that the server's link is
        // gone, not only that the text appeared.
        assertNull(standIn.linkedItem("A0000000000000003"))
    }

    @Test
    fun cameraOpensOverTheScreenAndCloses() {
        // This machine has no camera: the preview opens and gets no frames.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        show()
        rule.onNodeWithText(s.scanWithCamera).performClick()
        // The title disappearing shows that the camera view covers the whole screen rather than
        // sitting beside it.
        rule.onNodeWithText(s.unlinkTitle).assertDoesNotExist()
        rule.onNodeWithText(s.closeCamera).performClick()
        rule.onNodeWithText(s.unlinkTitle).assertExists()
    }
}
