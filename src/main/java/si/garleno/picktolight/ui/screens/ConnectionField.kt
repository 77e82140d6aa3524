package si.garleno.picktolight.ui.screens

/** The connection settings a scan or manual input can fill; all but the Plaza store ID are admin-only. */
enum class ConnectionField(val adminOnly: Boolean = true) {
    API_URL,
    USERNAME,
    PASSWORD,
    PLAZA_ENVIRONMENT,
    PLAZA_STORE_ID(adminOnly = false),
    PLAZA_CLIENT_ID,
    PLAZA_CLIENT_SECRET,
}
