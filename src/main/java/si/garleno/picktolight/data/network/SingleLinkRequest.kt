package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

/** Body of labels/link-single: one label barcode linked to one item. */
data class SingleLinkRequest(
    @SerializedName("barcode") val barcode: String,
    @SerializedName("itemId") val itemId: String
)
