package si.garleno.picktolight.data.repository

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.stubs.FlashRecord
import si.garleno.picktolight.stubs.PricerStandIn

@RunWith(AndroidJUnit4::class)
class AppRepositoryTest {

    /** Saves [settings] and returns the repository with the settings it reads back, as the screens use them. */
    private suspend fun saved(settings: Settings): Pair<AppRepository, Settings> {
        val dataStore = SettingsDataStore(ApplicationProvider.getApplicationContext())
        dataStore.saveSettings(settings)
        val repository = AppRepository(dataStore)
        // first() takes the value DataStore holds now, which is the one just saved.
        return repository to repository.settingsFlow.first()
    }

    @Test
    fun flashAimsAtLabelOrItem() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val (repository, settings) =
                saved(standIn.onPremSettings(Settings(flashColor = "#FF0000", flashDuration = 7, flashStrength = 30)))
            // The 17-character price tag is flashed as a label, and the plain EAN as an item.
            assertEquals(FlashTarget.LABEL, repository.flash(settings, "A0000000000000001").getOrNull())
            assertEquals(FlashTarget.ITEM, repository.flash(settings, "4006381333931").getOrNull())
            assertEquals(AppError.NotFound(ErrorContext.FLASH), repository.flash(settings, "5901234123457").exceptionOrNull())
            // Duration, colour and strength come from the saved settings; each record holds either
            // the label barcode or the item ID, with the other null.
            assertEquals(
                listOf(FlashRecord("A0000000000000001", null, 7, "#FF0000", 30), FlashRecord(null, "4006381333931", 7, "#FF0000", 30)),
                standIn.flashes
            )
        }
    }

    @Test
    fun linkLinksFreeLabelAndRefusesLinkedOne() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val (repository, settings) = saved(standIn.onPremSettings())
            assertEquals(Unit, repository.linkLabel(settings, "A0000000000000002", "5901234123457").getOrNull())
            assertEquals("5901234123457", standIn.linkedItem("A0000000000000002"))
            assertEquals(AppError.Conflict, repository.linkLabel(settings, "A0000000000000001", "5901234123457").exceptionOrNull())
            assertEquals("4006381333931", standIn.linkedItem("A0000000000000001"))
        }
    }

    @Test
    fun unlinkRemovesLinkThenFindsNone() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val (repository, settings) = saved(standIn.onPremSettings())
            assertEquals(Unit, repository.unlinkLabel(settings, "A0000000000000003").getOrNull())
            assertNull(standIn.linkedItem("A0000000000000003"))
            // A second unlink finds no link and reports NotFound in the UNLINK context.
            assertEquals(AppError.NotFound(ErrorContext.UNLINK), repository.unlinkLabel(settings, "A0000000000000003").exceptionOrNull())
        }
    }

    @Test
    fun blinkAllFlashesEveryLabelOverSeveralPages() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val added = (1..600).map { "C%016d".format(it) }
            standIn.addLabels(listOf(" ") + added)   // a blank barcode on the first page is dropped, not taken for the end
            val (repository, settings) = saved(standIn.onPremSettings())
            // 600 added plus 4 seeded gives 604; the blank entry is neither counted nor flashed.
            assertEquals(604, repository.blinkAllLabels(settings).getOrNull())
            val flashes = standIn.flashes
            assertEquals(604, flashes.size)
            assertEquals(added.toSet() + setOf("A0000000000000001", "A0000000000000002", "A0000000000000003", "B1234567890123456"),
                flashes.map { it.barcode }.toSet())
            // Blink-all sends a fixed 1800 to every label, not the settings' flashDuration.
            assertEquals(setOf(1800), flashes.map { it.duration }.toSet())
        }
    }

    @Test
    fun stopAllSendsZeroDurationToEveryLabel() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val (repository, settings) = saved(standIn.onPremSettings())
            assertEquals(4, repository.stopAllLabels(settings).getOrNull())
            assertEquals(listOf("A0000000000000001", "A0000000000000002", "A0000000000000003", "B1234567890123456"),
                standIn.flashes.map { it.barcode })
            assertEquals(setOf(0), standIn.flashes.map { it.duration }.toSet())
        }
    }

    @Test
    fun plazaGetsTokenAndRetriesOnceOn401() = runBlocking<Unit> {
        val first = PricerStandIn()
        val (repository, settings) = saved(first.plazaSettings())
        first.use {
            assertEquals(FlashTarget.LABEL, repository.flash(settings, "A0000000000000001").getOrNull())
            assertEquals(Unit, repository.linkLabel(settings, "A0000000000000002", "5901234123457").getOrNull())
            assertEquals(Unit, repository.unlinkLabel(settings, "A0000000000000003").getOrNull())
            assertEquals(4, repository.blinkAllLabels(settings).getOrNull())
            assertEquals(4, repository.stopAllLabels(settings).getOrNull())
            assertEquals("5901234123457", first.linkedItem("A0000000000000002"))
            assertNull(first.linkedItem("A0000000000000003"))
            // 1 flash, 4 from blink-all and 4 from stop-all make 9; link and unlink send no flash.
            assertEquals(9, first.flashes.size)
        }
        // The new stand-in never issued the token the repository holds: 401, a fresh token, one retry.
        PricerStandIn().use { second ->
            assertEquals(FlashTarget.ITEM, repository.flash(settings, "4006381333931").getOrNull())
            // One record only: the request refused with 401 left none.
            assertEquals(listOf("4006381333931"), second.flashes.map { it.itemId })
        }
    }

    @Test
    fun failuresBecomeAppErrors() = runBlocking<Unit> {
        PricerStandIn().use { standIn ->
            val (repository, settings) = saved(standIn.onPremSettings().copy(password = "wrong"))
            assertEquals(AppError.Unauthorized, repository.flash(settings, "A0000000000000001").exceptionOrNull())
            // Label paging fails before any flash is sent.
            assertEquals(AppError.Unauthorized, repository.blinkAllLabels(settings).exceptionOrNull())
            // Binding port 0 gets a free port, and closing the socket at once leaves nothing
            // listening there, so the connection is refused.
            val closedPort = ServerSocket(0).use { it.localPort }
            val refused = settings.copy(apiUrl = "http://127.0.0.1:$closedPort/")
            assertEquals(AppError.CannotConnect, repository.linkLabel(refused, "A0000000000000002", "5901234123457").exceptionOrNull())
            // No call in this test got as far as a flash.
            assertEquals(emptyList<FlashRecord>(), standIn.flashes)
        }
    }
}
