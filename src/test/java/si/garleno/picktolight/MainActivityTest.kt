package si.garleno.picktolight

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.stubs.PricerStandIn

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startsLockedWithoutPlayAndItsButtonOpensSettings() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Subscription Required").assertIsDisplayed()
            // With no Play Store under Robolectric billing cannot connect, and the dialog shows
            // that as its reason.
            rule.onNodeWithText("Billing unavailable", substring = true).assertIsDisplayed()
            // Checked with assertExists only, which passes whether or not the dialog covers these
            // buttons.
            listOf("Flash", "Link", "Unlink").forEach { rule.onNodeWithText(it).assertExists() }
            rule.onNodeWithText("Go to Settings").performClick()
            // The dialog must go away and the settings screen must appear; its Subscribe button
            // shows where the click led.
            rule.onNodeWithText("Subscription Required").assertDoesNotExist()
            rule.onNodeWithText("Subscribe").assertExists()
        }
    }

    @Test
    fun scannerBroadcastFlashesTheScannedLabel() = PricerStandIn().use { standIn ->
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        runBlocking { SettingsDataStore(context).saveSettings(standIn.onPremSettings()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            // the screen's view model reads the settings (the stand-in's URL) from DataStore first
            repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            rule.waitForIdle()
            // The action and the "data" extra are what the activity's receiver listens for; the
            // spaces around the barcode check that it is trimmed before flashing.
            context.sendBroadcast(Intent("si.garleno.action.RECVR").putExtra("data", " A0000000000000002 "))
            // Each poll idles the main looper, so the HTTP reply and the state updates it posts
            // can run.
            rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); standIn.flashes.isNotEmpty() }
            // single() also fails if one broadcast produced more than one flash.
            assertEquals("A0000000000000002", standIn.flashes.single().barcode)
        }
    }
}
