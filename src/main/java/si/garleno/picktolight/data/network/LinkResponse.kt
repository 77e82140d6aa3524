/*
 * Result of linking a label to an item; every field is nullable, so absent JSON keys leave null.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class LinkResponse(
    @SerializedName("requestId") val requestId: String? = null,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("itemId") val itemId: String? = null,
    @SerializedName("status") val status: String? = null
)
