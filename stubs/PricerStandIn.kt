// A stand-in for the Pricer on-prem server and Pricer Plaza (token endpoint and store API) on this machine, not the real thing.
package si.garleno.picktolight.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.UUID
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.Settings

/** A flash it accepted: barcode set for a label flash, itemId set for an item flash. */
data class FlashRecord(val barcode: String?, val itemId: String?, val duration: Int, val color: String, val flashType: Int)

/**
 * Starts on construction, on 127.0.0.1 only, with the labels of stubs/labels.csv (run from the project
 * directory). The on-prem API is plain HTTP at [apiUrl] with Basic auth. Plaza's fixed https hosts reach it
 * through the JVM's https proxy, which it sets to itself (an HTTPS CONNECT proxy with the certificate of
 * stubs/server.p12; the JVM must trust stubs/truststore.p12).
 */
class PricerStandIn : Closeable {
    private val labels = LinkedHashMap<String, String?>()   // label barcode -> linked item id
    private val flashLog = mutableListOf<FlashRecord>()
    private val tokens = mutableSetOf<String>()
    private val gson = Gson()
    private val onPrem = MockWebServer()
    private val plaza = MockWebServer()

    init {
        File("stubs/labels.csv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val (barcode, itemId) = line.split(",", limit = 2)
            labels[barcode.trim()] = itemId.trim().ifEmpty { null }
        }
        onPrem.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.getHeader("Authorization") == Credentials.basic(USERNAME, PASSWORD)) storeApi(request)
                else MockResponse().setResponseCode(401)
        }
        onPrem.start(LOCALHOST, 0)

        plaza.useHttps(serverCertificates().sslSocketFactory(), true)
        plaza.dispatcher = object : Dispatcher() {
            // Every connection opens with CONNECT, then speaks TLS as the host it asked for.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            override fun dispatch(request: RecordedRequest): MockResponse {
                val host = (request.getHeader(":authority") ?: request.getHeader("Host"))?.substringBefore(':')
                return when {
                    request.method == "CONNECT" -> MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    host == "iam.pricer-plaza.com" && request.path == "/api/v2/oauth/token" -> token(request)
                    host != "$STORE_ID.$ENVIRONMENT.pcm.pricer-plaza.com" -> MockResponse().setResponseCode(404)
                    issued(request.getHeader("Authorization")?.removePrefix("Bearer ")) -> storeApi(request)
                    else -> MockResponse().setResponseCode(401)
                }
            }
        }
        plaza.start(LOCALHOST, 0)
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", plaza.port.toString())
    }

    /** On-prem base URL, http://127.0.0.1:<port>/ */
    val apiUrl: String = "http://127.0.0.1:${onPrem.port}/"

    fun onPremSettings(base: Settings = Settings()): Settings =
        base.copy(connectionMode = ConnectionMode.ON_PREM, apiUrl = apiUrl, username = USERNAME, password = PASSWORD)

    fun plazaSettings(base: Settings = Settings()): Settings = base.copy(
        connectionMode = ConnectionMode.PLAZA, apiUrl = apiUrl, plazaEnvironment = ENVIRONMENT, plazaStoreId = STORE_ID,
        plazaClientId = CLIENT_ID, plazaClientSecret = CLIENT_SECRET
    )

    /** The item [barcode]'s label is linked to now, or null. */
    fun linkedItem(barcode: String): String? = synchronized(this) { labels[barcode] }

    /** Every flash it accepted, oldest first; flash/labels gives one record per barcode. */
    val flashes: List<FlashRecord> get() = synchronized(this) { flashLog.toList() }

    /** More labels, not linked. */
    fun addLabels(barcodes: Collection<String>) = synchronized(this) { barcodes.forEach { labels.putIfAbsent(it, null) } }

    override fun close() {
        onPrem.shutdown()
        plaza.shutdown()
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
    }

    /** OAuth2 client credentials, form-encoded. */
    private fun token(request: RecordedRequest): MockResponse {
        val form = ("http://form/?" + request.body.readUtf8()).toHttpUrl()
        if (form.queryParameter("grant_type") != "client_credentials" || form.queryParameter("client_id") != CLIENT_ID ||
            form.queryParameter("client_secret") != CLIENT_SECRET
        ) return MockResponse().setResponseCode(401)
        val token = UUID.randomUUID().toString()
        // Tokens issued here stay valid until close, although the response gives expires_in 3600.
        // A real OAuth 2 server stops accepting a token once its lifetime has passed.
        synchronized(this) { tokens += token }
        return json(mapOf("access_token" to token, "expires_in" to 3600, "token_type" to "Bearer"))
    }

    private fun issued(token: String?) = synchronized(this) { token in tokens }

    /** The store API, the same on-prem and on Plaza, once the caller is authorised. */
    private fun storeApi(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        val path = url.pathSegments.joinToString("/")
        val id = url.pathSegments.getOrElse(5) { "" }   // items/{itemId}, labels/{barcode}
        val body = request.body.readUtf8()
        val notFound = MockResponse().setResponseCode(404)
        when ("${request.method} $path") {
            "POST $V1/items/$id/flash" ->
                if (id !in labels.values) notFound else flashed(listOf(record(null, id, parse(body))))
            "POST $V1/labels/$id/flash" ->
                if (id !in labels) notFound else flashed(listOf(record(id, null, parse(body))))
            "POST $V1/flash/labels" -> {
                val flash = parse(body)
                val configuration = flash.getAsJsonObject("configuration")
                flashed(flash.getAsJsonArray("barcodes").map { record(it.asString, null, configuration) })
            }
            "POST $V1/labels/link-single" -> {
                val link = parse(body)
                val barcode = link["barcode"].asString
                val itemId = link["itemId"].asString
                when {
                    barcode !in labels -> notFound
                    labels[barcode] != null && labels[barcode] != itemId -> MockResponse().setResponseCode(409)
                    else -> {
                        labels[barcode] = itemId
                        json(mapOf("requestId" to UUID.randomUUID().toString(), "barcode" to barcode, "itemId" to itemId))
                    }
                }
            }
            "DELETE $V1/labels/$id/links" ->
                if (labels[id] == null) notFound else MockResponse().setResponseCode(204).also { labels[id] = null }
            "GET $V1/labels" -> {
                val start = url.queryParameter("start")?.toInt() ?: 0
                val limit = url.queryParameter("limit")?.toInt() ?: labels.size
                json(labels.keys.drop(start).take(limit).map { mapOf("barcode" to it) })
            }
            else -> notFound
        }
    }

    private fun flashed(records: List<FlashRecord>): MockResponse {
        flashLog += records
        return json(mapOf("requestId" to UUID.randomUUID().toString()))
    }

    private fun record(barcode: String?, itemId: String?, configuration: JsonObject) = FlashRecord(
        barcode, itemId, configuration["duration"].asInt, configuration["color"].asString, configuration["flashType"].asInt
    )

    private fun parse(body: String): JsonObject = JsonParser.parseString(body).asJsonObject

    private fun json(value: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

    private fun serverCertificates(): HandshakeCertificates {
        val password = "changeit".toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply { File("stubs/server.p12").inputStream().use { load(it, password) } }
        val certificate = store.getCertificate("stand-in") as X509Certificate
        val key = store.getKey("stand-in", password) as PrivateKey
        return HandshakeCertificates.Builder().heldCertificate(HeldCertificate(KeyPair(certificate.publicKey, key), certificate)).build()
    }

    private companion object {
        val LOCALHOST: InetAddress = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        const val V1 = "api/public/core/v1"
        const val USERNAME = "picker"
        const val PASSWORD = "stand-in"
        const val ENVIRONMENT = "dev"
        const val STORE_ID = "store1"
        const val CLIENT_ID = "picktolight"
        const val CLIENT_SECRET = "stand-in-secret"
    }
}
