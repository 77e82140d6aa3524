package si.garleno.picktolight.viewmodel

import android.os.SystemClock
import android.util.Log

/** Logs elapsed times since the admin gate's OK click. */
object AdminGateTiming {
    private var t0 = 0L
    fun start() { t0 = SystemClock.elapsedRealtime(); Log.d("AdminGate", "OK clicked +0 ms") }
    /**
     * Before any start() call, t0 is 0, so offsets count from device boot.
     */
    fun mark(label: String) { Log.d("AdminGate", "$label +${SystemClock.elapsedRealtime() - t0} ms") }
}
