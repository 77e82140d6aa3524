/*
 * Builds PricerApi clients for two kinds of server: one authenticated with HTTP Basic credentials
 * on every request, and a Plaza store authenticated with bearer tokens from a PlazaTokenManager.
 * Both normalize the base URL to end in '/', as Retrofit requires, and share the same timeouts,
 * Gson conversion and basic logging.
 */
package si.garleno.picktolight.data.network

import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun buildPricerApi(baseUrl: String, username: String, password: String): PricerApi {

    // Ensure the base URL ends with a '/'
    val safeBaseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    val okHttp = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val credentials = Credentials.basic(username, password)
            // The credentials are encoded on each request, and header() replaces any Authorization
            // header already present.
            val authorized = chain.request().newBuilder()
                .header("Authorization", credentials)
                .build()
            chain.proceed(authorized)
        })
        .addInterceptor(
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        )
        .build()

    return Retrofit.Builder()
        .baseUrl(safeBaseUrl)
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PricerApi::class.java)
}

fun plazaStoreBaseUrl(storeId: String, environment: String): String =
    "https://$storeId.$environment.pcm.pricer-plaza.com/"

fun buildPlazaApi(storeBaseUrl: String, clientId: String, clientSecret: String): PricerApi {
    val safeBaseUrl = if (storeBaseUrl.endsWith("/")) storeBaseUrl else "$storeBaseUrl/"

    // The token manager gets its own client without the bearer interceptor; sending token requests
    // through okHttp would call getValidToken again from inside fetchToken and recurse.
    val plainClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()
    val tokenManager = PlazaTokenManager(clientId, clientSecret, plainClient)

    val okHttp = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val authorized = chain.request().newBuilder()
                .header("Authorization", "Bearer ${tokenManager.getValidToken()}")
                .build()
            val response = chain.proceed(authorized)
            // On 401 drop the cached token and retry once with a fresh one
            if (response.code == 401) {
                // Closing the rejected response releases its connection before the request is sent
                // again.
                response.close()
                tokenManager.invalidate()
                // Building from the original request replaces the stale bearer header instead of
                // duplicating it; the retry's result is returned even if it is another 401.
                val refreshed = chain.request().newBuilder()
                    .header("Authorization", "Bearer ${tokenManager.getValidToken()}")
                    .build()
                chain.proceed(refreshed)
            } else {
                response
            }
        })
        .addInterceptor(
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        )
        .build()

    return Retrofit.Builder()
        .baseUrl(safeBaseUrl)
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PricerApi::class.java)
}
