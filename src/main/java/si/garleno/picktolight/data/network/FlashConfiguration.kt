/*
 * Flash request body carrying duration, color and flash type; realTime defaults to true when not
 * given.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class FlashConfiguration(
    @SerializedName("duration") val duration: Int,
    @SerializedName("realTime") val realTime: Boolean = true,
    @SerializedName("color") val color: String,
    @SerializedName("flashType") val flashType: Int
)
