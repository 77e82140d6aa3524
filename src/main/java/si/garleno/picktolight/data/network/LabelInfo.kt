/*
 * One entry of the label listing, holding a barcode that may be absent.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class LabelInfo(
    @SerializedName("barcode") val barcode: String? = null
)
