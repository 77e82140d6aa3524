package si.garleno.picktolight.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Barcodes from the hardware scanner broadcast. The receiver calls tryEmit, so there is buffer room
 * for it; there is no replay, so an old scan is not handed to the next screen that is shown.
 */
object ScanEventBus {
    val barcodes = MutableSharedFlow<String>(extraBufferCapacity = 16)
}

/** Hands each scanned barcode to [onScanned] while the calling screen is shown. */
@Composable
fun ScanIntentEffect(onScanned: (String) -> Unit) {
    val currentOnScanned by rememberUpdatedState(onScanned)
    LaunchedEffect(Unit) {
        ScanEventBus.barcodes.collect { currentOnScanned(it) }
    }
}
