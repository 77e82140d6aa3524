/*
 * Fetches OAuth2 client-credentials tokens from the Plaza token endpoint and caches one token
 * together with its refresh deadline. getValidToken returns the cached token or, when it is
 * missing or past that deadline, fetches a new one; invalidate clears only the token to force that
 * fetch. Both methods lock the instance, so concurrent callers share a single fetch.
 */
package si.garleno.picktolight.data.network

import com.google.gson.Gson
import java.io.IOException
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Handles Pricer Plaza authentication (OAuth2 client-credentials) and caches
 * the access token until shortly before it expires, refreshing as needed.
 */
internal class PlazaTokenManager(
    private val clientId: String,
    private val clientSecret: String,
    private val httpClient: OkHttpClient
) {
    @Volatile private var token: String? = null
    @Volatile private var expiresAtMillis: Long = 0L
    private val gson = Gson()

    @Throws(IOException::class)
    fun getValidToken(): String {
        // fetchToken runs inside this lock, so the token and its deadline are written together and
        // other threads block until the fetch finishes.
        synchronized(this) {
            val current = token
            val now = System.currentTimeMillis()
            if (current == null || now >= expiresAtMillis) {
                return fetchToken()
            }
            return current
        }
    }

    fun invalidate() {
        synchronized(this) {
            token = null
        }
    }

    @Throws(IOException::class)
    private fun fetchToken(): String {
        val formBody = FormBody.Builder()
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("grant_type", "client_credentials")
            .build()
        val request = Request.Builder()
            .url("https://iam.pricer-plaza.com/api/v2/oauth/token")
            .post(formBody)
            .build()
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // A failure throws IOException carrying only the status code; the body that was read
            // is not included.
            if (!response.isSuccessful) {
                throw IOException("Plaza authentication failed (${response.code})")
            }
            val parsed = gson.fromJson(body, PlazaTokenResponse::class.java)
                ?: throw IOException("Empty Plaza authentication response")
            token = parsed.accessToken
            // Treat the token as expired 5 minutes early, but keep it for at least a minute
            val refreshInSeconds = maxOf(parsed.expiresIn - 300, 60L)
            expiresAtMillis = System.currentTimeMillis() + (refreshInSeconds * 1000)
            return parsed.accessToken
        }
    }
}
