/*
 * Result of a flash call; requestId stays null when the server omits it.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class FlashResponse(
    @SerializedName("requestId") val requestId: String? = null
)
