package si.garleno.picktolight.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.stubs.PricerStandIn
import si.garleno.picktolight.ui.components.ScanEventBus

/** The settings store, pointed at [standIn]. */
fun storeFor(standIn: PricerStandIn): SettingsDataStore =
    SettingsDataStore(ApplicationProvider.getApplicationContext()).also {
        runBlocking { it.saveSettings(standIn.onPremSettings()) }
    }

/** Polls [condition], running what waits on the main looper (replies from the server land there). */
fun ComposeContentTestRule.await(condition: () -> Boolean) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

fun ComposeContentTestRule.awaitText(text: String) =
    await { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Sends [barcode] the way MainActivity's scanner receiver does, once the screen listens. */
fun ComposeContentTestRule.scan(barcode: String) {
    await { ScanEventBus.barcodes.subscriptionCount.value > 0 }
    ScanEventBus.barcodes.tryEmit(barcode)
    waitForIdle()
}
