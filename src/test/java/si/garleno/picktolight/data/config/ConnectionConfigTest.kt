/*
 * Checks parseConnectionConfig, which reads a scanned JSON object into a partial connection
 * config, together with that config's applyTo and needsAdmin. Text that is not such an object
 * gives NotConfig, a broken or unknown object gives Invalid, and a valid one overwrites only the
 * Settings fields it names.
 */
package si.garleno.picktolight.data.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import si.garleno.picktolight.data.db.ConnectionMode
import si.garleno.picktolight.data.db.Settings

class ConnectionConfigTest {
    @Test
    fun plainBarcodesAreNotConfigs() {
        assertEquals(ConnectionConfigScan.NotConfig, parseConnectionConfig("4006381333931"))
        // A bare URL is also just a barcode.
        assertEquals(ConnectionConfigScan.NotConfig, parseConnectionConfig("http://10.0.0.1:3333"))
    }

    @Test
    fun aCodeSetsOnlyTheFieldsItCarries() {
        // The spaces around the object are tolerated.
        val scan = parseConnectionConfig(
            """ {"connectionMode":"PLAZA","plazaEnvironment":"prod","plazaStoreId":"42","plazaClientId":"c","plazaClientSecret":"s"} """
        ) as ConnectionConfigScan.Config
        // Fields the code does not name (apiUrl, username, flashColor here) must survive applyTo.
        val before = Settings(apiUrl = "http://keep/", username = "u", flashColor = "#FF0000")
        assertEquals(
            before.copy(connectionMode = ConnectionMode.PLAZA, plazaEnvironment = "prod", plazaStoreId = "42",
                plazaClientId = "c", plazaClientSecret = "s"),
            scan.config.applyTo(before)
        )
        // This code carries the Plaza environment and credentials, so applying it needs admin.
        assertTrue(scan.config.needsAdmin)
        // The store ID and the mode alone are not admin-only.
        val storeOnly = parseConnectionConfig("""{"connectionMode":"ON_PREM","plazaStoreId":7}""") as ConnectionConfigScan.Config
        assertFalse(storeOnly.config.needsAdmin)
        // A JSON number for the store ID is accepted and stored as text.
        assertEquals("7", storeOnly.config.applyTo(before).plazaStoreId)
        val onPrem = parseConnectionConfig("""{"apiUrl":"http://h:3333/","username":"a","password":"b"}""") as ConnectionConfigScan.Config
        // A code carrying apiUrl, username and password needs admin too.
        assertTrue(onPrem.config.needsAdmin)
        assertEquals(before.copy(apiUrl = "http://h:3333/", username = "a", password = "b"), onPrem.config.applyTo(before))
    }

    @Test
    fun brokenCodesAreInvalid() {
        // The input doubles as assertEquals' message, so a failure names the string; each must
        // give Invalid rather than NotConfig.
        listOf(
            """{"apiUrl":"http://h/"""",          // cut short
            "{}",                                 // carries nothing
            """{"apiUrl":"http://h/","port":1}""", // unknown key
            """{"connectionMode":"CLOUD"}""",     // unknown mode
            """{"username":{"name":"a"}}""",      // not a text value
            """{"username":null}""",
            """{"apiUrl":"http://h/"} trailing""",
        ).forEach { assertEquals(it, ConnectionConfigScan.Invalid, parseConnectionConfig(it)) }
    }
}
