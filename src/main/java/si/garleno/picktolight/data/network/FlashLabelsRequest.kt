/*
 * Batch flash body: one shared flash configuration applied to every listed barcode.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class FlashLabelsRequest(
    @SerializedName("configuration") val configuration: FlashConfiguration,
    @SerializedName("barcodes") val barcodes: List<String>
)
