package si.garleno.picktolight.data.db

/** Connection path: on-premises server or Plaza. */
enum class ConnectionMode { ON_PREM, PLAZA }
