package si.garleno.picktolight

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.stubs.PricerStandIn

/**
 * The start, not a test (its name matches none of Surefire's patterns, so `mvn test` skips it): starts the
 * Pricer stand-in, points the API URL setting at it, launches MainActivity under Robolectric, writes a PNG
 * of the window to -Dstart.out (default target/start.png) and prints the texts on screen.
 * -Dstart.click="A,B" clicks those texts first.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() = PricerStandIn().use { standIn ->
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi")
        runBlocking { SettingsDataStore(ApplicationProvider.getApplicationContext()).saveSettings(standIn.onPremSettings()) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForIdle()
            System.getProperty("start.click")?.split(',')?.filter { it.isNotBlank() }?.forEach {
                rule.onNodeWithText(it.trim()).performClick(); rule.waitForIdle()
            }
            val out = File(System.getProperty("start.out") ?: "target/start.png").absoluteFile
            out.parentFile.mkdirs()
            scenario.onActivity { a ->
                // every window, the locked dialog too; with one window only (Java 21 there) a PixelCopy of it
                val bmp = runCatching { InstrumentationRegistry.getInstrumentation().uiAutomation.takeScreenshot() }.getOrElse {
                    Bitmap.createBitmap(a.window.decorView.width, a.window.decorView.height, Bitmap.Config.ARGB_8888).also { b ->
                        PixelCopy.request(a.window, b, {}, Handler(Looper.getMainLooper()))
                        shadowOf(Looper.getMainLooper()).idle()
                    }
                }
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("START screenshot ${out.path} ${bmp.width}x${bmp.height}, API URL ${standIn.apiUrl}")
            }
            for (n in rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()) {
                val texts = (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                    listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
                if (texts.isNotEmpty()) println("START text ${texts.joinToString(" ")}")
            }
        }
    }
}
