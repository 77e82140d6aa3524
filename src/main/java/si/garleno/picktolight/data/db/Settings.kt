/*
 * Holds the app's whole configuration as one immutable value; every field has a default, so a bare
 * Settings() is already a complete configuration.
 */
package si.garleno.picktolight.data.db

/**
 * As a data class, copy() returns a changed instance and leaves the original untouched.
 */
data class Settings(
    val connectionMode: ConnectionMode = ConnectionMode.ON_PREM,
    val apiUrl: String = "http://10.103.175.90:3333",
    val username: String = "",
    val password: String = "",
    val plazaEnvironment: String = "",
    val plazaStoreId: String = "",
    val plazaClientId: String = "",
    val plazaClientSecret: String = "",
    val flashColor: String = "#00FF00",
    val flashDuration: Int = 4,
    val flashStrength: Int = 10,
    val medicalCodes: Set<MedicalCode> = MedicalCode.DEFAULT,
    val gtinOutput: GtinOutput = GtinOutput.AS_PRINTED,
    val darkMode: Boolean = true,
    val language: String = "system",
    val showroomMode: Boolean = false,
)
