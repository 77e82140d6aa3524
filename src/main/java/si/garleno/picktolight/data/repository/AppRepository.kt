package si.garleno.picktolight.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import si.garleno.picktolight.data.datastore.SettingsDataStore
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.Settings
import si.garleno.picktolight.data.network.FlashConfiguration
import si.garleno.picktolight.data.network.FlashLabelsRequest
import si.garleno.picktolight.data.network.PricerApi
import si.garleno.picktolight.data.network.SingleLinkRequest
import si.garleno.picktolight.data.network.buildPlazaApi
import si.garleno.picktolight.data.network.buildPricerApi
import si.garleno.picktolight.data.network.plazaStoreBaseUrl
import si.garleno.picktolight.viewmodel.PRICE_TAG_PATTERN

/**
 * Single source of truth for settings and backend calls.
 * Flash, link and unlink hit the backend chosen by the configured connection mode.
 */
class AppRepository(
    private val settingsDataStore: SettingsDataStore
) {
    val settingsFlow: Flow<Settings> = settingsDataStore.settingsFlow

    /**
     * This emits true once any hash is stored, whatever its value.
     */
    val adminPasswordSetFlow: Flow<Boolean> = settingsDataStore.adminPasswordHashFlow.map { it != null }

    /** Cached backend API, rebuilt only when the connection settings change. */
    private var cachedApi: PricerApi? = null
    private var cachedApiKey: List<String>? = null

    private fun api(settings: Settings): PricerApi {
        val key = when (settings.connectionMode) {
            ConnectionMode.ON_PREM -> listOf("ON_PREM", settings.apiUrl, settings.username, settings.password)
            ConnectionMode.PLAZA ->
                listOf("PLAZA", settings.plazaStoreId, settings.plazaEnvironment, settings.plazaClientId, settings.plazaClientSecret)
        }
        // The key holds the connection mode plus every field the client is built from, so changing
        // any of them builds a new client. Unchanged settings reuse the cached one.
        if (key != cachedApiKey) {
            cachedApi = when (settings.connectionMode) {
                ConnectionMode.ON_PREM -> buildPricerApi(settings.apiUrl, settings.username, settings.password)
                ConnectionMode.PLAZA -> buildPlazaApi(
                    plazaStoreBaseUrl(settings.plazaStoreId, settings.plazaEnvironment),
                    settings.plazaClientId,
                    settings.plazaClientSecret
                )
            }
            cachedApiKey = key
        }
        // This cannot be null: cachedApiKey starts as null and a key is never null, so the first
        // call always builds a client.
        return cachedApi!!
    }

    suspend fun saveSettings(settings: Settings) {
        settingsDataStore.saveSettings(settings)
    }

    suspend fun adminPasswordHash(): String? = settingsDataStore.adminPasswordHashFlow.first()

    suspend fun saveAdminPasswordHash(hash: String) {
        settingsDataStore.saveAdminPasswordHash(hash)
    }

    /**
     * Triggers a flash/blink on the ESL tag for a barcode matching [PRICE_TAG_PATTERN]
     * or on the retail item matching it otherwise. Returns [Result.success] on HTTP 2xx.
     */
    suspend fun flash(settings: Settings, barcode: String): Result<FlashTarget> = try {
        val api = api(settings)
        val config = FlashConfiguration(
            duration = settings.flashDuration,
            realTime = true,
            color = settings.flashColor,
            flashType = settings.flashStrength
        )
        // The pattern decides whether the label or the item endpoint is called, and the returned
        // FlashTarget tells the caller which one it was.
        val isPriceTag = PRICE_TAG_PATTERN.matches(barcode)
        val response = if (isPriceTag) api.flashLabel(barcode, config) else api.flashItem(barcode, config)
        if (response.isSuccessful) {
            Result.success(if (isPriceTag) FlashTarget.LABEL else FlashTarget.ITEM)
        } else {
            Result.failure(httpError(response.code(), ErrorContext.FLASH))
        }
    } catch (e: Exception) {
        Result.failure(networkError(e))
    }

    /** Blinks every label on the backend; returns the number of barcodes found. */
    suspend fun blinkAllLabels(settings: Settings): Result<Int> =
        flashAllLabels(settings, ::buildShowroomBlink)

    /** Stops flashing on every label on the backend; returns the number of barcodes found. */
    suspend fun stopAllLabels(settings: Settings): Result<Int> =
        flashAllLabels(settings, ::buildShowroomStop)

    /** Sends the requests planned for all label barcodes, stopping at the first HTTP failure. */
    private suspend fun flashAllLabels(
        settings: Settings,
        plan: (List<String>) -> List<FlashLabelsRequest>
    ): Result<Int> = try {
        val api = api(settings)
        val barcodes = fetchAllBarcodes(api)
        // Holds the first HTTP failure. Requests after it are not sent, and requests already sent
        // are not undone.
        var failure: Result<Int>? = null
        for (request in plan(barcodes)) {
            val response = api.flashLabels(request)
            if (!response.isSuccessful) {
                failure = Result.failure(httpError(response.code(), ErrorContext.FLASH))
                break
            }
        }
        // The success count is the number of distinct barcodes fetched, not the number of requests
        // sent.
        failure ?: Result.success(barcodes.size)
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: Exception) {
        Result.failure(networkError(e))
    }

    /**
     * Every label barcode on the backend, fetched page by page.
     */
    private suspend fun fetchAllBarcodes(api: PricerApi): List<String> {
        val barcodes = LinkedHashSet<String>()
        var offset = 0
        while (true) {
            val response = api.getLabels(offset, 500)
            if (!response.isSuccessful) throw httpError(response.code(), ErrorContext.FLASH)
            // Null or blank barcodes are dropped, and the LinkedHashSet removes duplicates across
            // pages while keeping their first-seen order.
            val labels = response.body().orEmpty()
            val page = labels.mapNotNull { it.barcode?.takeIf(String::isNotBlank) }
            val before = barcodes.size
            barcodes.addAll(page)
            // A short page means the last one; a full page that adds no new barcodes (pagination ignored) means stop.
            if (labels.size < 500 || barcodes.size == before) break
            // Offsets go up by one page size: 0, 500, 1000, and so on.
            offset += 500
        }
        return barcodes.toList()
    }

    /**
     * Links one ESL label to a retail item.
     */
    suspend fun linkLabel(settings: Settings, barcode: String, itemId: String): Result<Unit> = try {
        val api = api(settings)
        val response = api.linkLabel(30, SingleLinkRequest(barcode, itemId))
        if (response.isSuccessful) Result.success(Unit) else Result.failure(httpError(response.code(), ErrorContext.LINK))
    } catch (e: Exception) {
        Result.failure(networkError(e))
    }

    /** Removes the link from an ESL label. */
    suspend fun unlinkLabel(settings: Settings, barcode: String): Result<Unit> = try {
        val api = api(settings)
        val response = api.unlinkLabel(barcode)
        if (response.isSuccessful) Result.success(Unit) else Result.failure(httpError(response.code(), ErrorContext.UNLINK))
    } catch (e: Exception) {
        Result.failure(networkError(e))
    }
}
