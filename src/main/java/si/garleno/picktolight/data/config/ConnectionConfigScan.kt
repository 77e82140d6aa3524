package si.garleno.picktolight.data.config

/** What a scanned text is: a connection-settings code, a broken one, or an ordinary barcode. */
sealed class ConnectionConfigScan {
    data class Config(val config: ConnectionConfig) : ConnectionConfigScan()
    object Invalid : ConnectionConfigScan()
    object NotConfig : ConnectionConfigScan()
}
