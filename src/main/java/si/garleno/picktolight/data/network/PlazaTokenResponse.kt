/*
 * Token endpoint JSON mapped from snake_case keys; expiresIn is in seconds and feeds the manager's
 * refresh deadline.
 */
package si.garleno.picktolight.data.network

import com.google.gson.annotations.SerializedName

data class PlazaTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long = 3600L,
    @SerializedName("token_type") val tokenType: String? = null
)
