/*
 * Retrofit endpoints for the Pricer core API; every call suspends and returns the raw Response, so
 * callers check status codes themselves. The relative paths resolve against the builder's base
 * URL, which must end in '/'. Flashing can target an item, one label or a batch of barcodes, and
 * labels can also be linked, unlinked and listed page by page.
 */
package si.garleno.picktolight.data.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PricerApi {

    @POST("api/public/core/v1/items/{itemId}/flash")
    suspend fun flashItem(
        @Path("itemId") itemId: String,
        @Body config: FlashConfiguration
    ): Response<FlashResponse>

    @POST("api/public/core/v1/labels/{barcode}/flash")
    suspend fun flashLabel(
        @Path("barcode") barcode: String,
        @Body config: FlashConfiguration
    ): Response<FlashResponse>

    @POST("api/public/core/v1/flash/labels")
    suspend fun flashLabels(
        @Body request: FlashLabelsRequest
    ): Response<FlashResponse>

    @POST("api/public/core/v1/labels/link-single")
    suspend fun linkLabel(
        @Query("timeout") timeout: Int,
        @Body request: SingleLinkRequest
    ): Response<LinkResponse>

    @DELETE("api/public/core/v1/labels/{barcode}/links")
    suspend fun unlinkLabel(
        @Path("barcode") barcode: String
    ): Response<Unit>

    @GET("api/public/core/v1/labels")
    suspend fun getLabels(
        @Query("start") start: Int,
        @Query("limit") limit: Int
    ): Response<List<LabelInfo>>
}
