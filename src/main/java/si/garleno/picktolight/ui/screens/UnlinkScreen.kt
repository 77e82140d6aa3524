/*
 * Runs the unlink screen. Barcodes arrive from a scan intent, the in-app camera or a manual entry
 * dialog, and all three paths pass them to viewModel.onIntentScan. The view model's scanInput and
 * unlinkState flows drive what is drawn. A LaunchedEffect keyed on unlinkState reacts to each new
 * state: on Success it beeps and later calls clearSuccess, and on Error it vibrates. Two
 * remembered flags switch between the camera view and the form and open the manual dialog, while
 * an Error state shows an AlertDialog whose dismiss paths all call dismissError.
 */
package si.garleno.picktolight.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import si.garleno.picktolight.ui.components.CameraScanner
import si.garleno.picktolight.ui.components.ManualInputDialog
import si.garleno.picktolight.ui.components.ScanIntentEffect
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.ui.strings.localizedMessage
import si.garleno.picktolight.viewmodel.UnlinkState
import si.garleno.picktolight.viewmodel.UnlinkViewModel

/**
 * Holds no unlink logic of its own: it reads state from viewModel and forwards every user action
 * to it, keeping only the camera and manual-dialog flags locally.
 */
@Composable
fun UnlinkScreen(viewModel: UnlinkViewModel) {
    val strings = LocalStrings.current
    val scanInput by viewModel.scanInput.collectAsState()
    val unlinkState by viewModel.unlinkState.collectAsState()
    // Read here during composition because LocalContext.current can only be read in a composable,
    // not inside the LaunchedEffect coroutine where vibrate needs it.
    val context = LocalContext.current

    // When true, CameraScanner replaces the whole form, including the bottom camera button. Both
    // flags use remember rather than rememberSaveable, so they reset to false on a configuration
    // change.
    var showCamera by remember { mutableStateOf(false) }
    var showManualInput by remember { mutableStateOf(false) }

    // Handle barcode from scan intent
    ScanIntentEffect { barcode ->
        viewModel.onIntentScan(barcode)
    }

    // Auto-clear success after delay
    LaunchedEffect(unlinkState) {
        // The effect restarts whenever unlinkState changes and cancels any block still running.
        // For example, if a new scan moves the state from Success to Loading 1 s into the 2500 ms
        // delay, the delay is cancelled and clearSuccess is not called for the old result.
        when (unlinkState) {
            is UnlinkState.Success -> {
                playSuccessBeep()
                delay(2500)
                viewModel.clearSuccess()
            }
            is UnlinkState.Error -> {
                vibrate(context)
            }
            else -> {}
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        if (showCamera) {
            // onBarcodeScanned closes the camera before handing the code over, so the form and its
            // result indicator are back in view when the state changes.
            CameraScanner(
                onBarcodeScanned = {
                    showCamera = false
                    viewModel.onIntentScan(it)
                },
                onClose = { showCamera = false }
            )
        } else {
            // A bottom padding of 96 dp keeps the centred content clear of the bottom-aligned
            // camera button. That button takes 56 dp of height plus 16 dp vertical padding on each
            // side, 88 dp in total.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        imageVector = Icons.Default.LinkOff,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = strings.unlinkTitle,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = strings.unlinkSubtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                    fontSize = 15.sp
                )

                Spacer(Modifier.height(24.dp))

                // Price tag barcode input
                val displayBarcode = scanInput.ifEmpty { "\u200B" }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // displayBarcode swaps an empty scanInput for a zero-width space, so the field
                    // is never empty and its label stays raised instead of sitting inside the box.
                    // The field is disabled and read-only with a no-op onValueChange, so it only
                    // displays the value; new values come through the dialog, the camera or the
                    // intent.
                    OutlinedTextField(
                        value = displayBarcode,
                        onValueChange = {},
                        modifier = Modifier.weight(1f),
                        enabled = false,
                        readOnly = true,
                        label = { Text(strings.linkLabelLabel) },
                        leadingIcon = { Icon(Icons.Default.QrCodeScanner, contentDescription = null) },
                        shape = RoundedCornerShape(12.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    IconButton(
                        onClick = { showManualInput = true },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = strings.manualInput,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.tertiary
                        )
                    }
                }

                // Manual input dialog
                if (showManualInput) {
                    // The dialog is prefilled with the current scanInput. Confirming closes it
                    // first and then goes through the same onIntentScan path as camera and intent
                    // scans.
                    ManualInputDialog(
                        label = strings.linkLabelLabel,
                        initialValue = scanInput,
                        onConfirm = {
                            showManualInput = false
                            viewModel.onIntentScan(it)
                        },
                        onDismiss = { showManualInput = false }
                    )
                }

                // The when below binds unlinkState to a local val. This lets Kotlin smart-cast it,
                // which a delegated property does not allow, so the Success branch can read
                // state.barcode.
                Spacer(Modifier.height(24.dp))

                // Success/Loading indicator
                when (val state = unlinkState) {
                    is UnlinkState.Loading -> {
                        // Loading shows a spinner with the unlinking text. Error and any other
                        // state show nothing in this spot; errors appear only in the dialog at the
                        // end of the function.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(
                                text = strings.unlinking,
                                fontSize = 16.sp,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    is UnlinkState.Success -> {
                        AnimatedVisibility(
                            visible = true,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            // The dark green card shows the unlinked barcode until the effect
                            // above calls clearSuccess 2500 ms after the state became Success.
                            Card(
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFF1B5E20).copy(alpha = 0.85f)
                                )
                            ) {
                                Text(
                                    text = "✓  ${strings.unlinked}: ${state.barcode}",
                                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                                    color = Color(0xFF81C784),
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }

            // Camera button at bottom
            Button(
                onClick = { showCamera = true },
                modifier = Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp)
                    .height(56.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // This button is composed only while the camera is closed. It sits in the Box
                // aligned to the bottom edge, outside the padded Column, which is why the Column
                // reserves space for it.
                Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(10.dp))
                Text(text = strings.scanWithCamera, fontSize = 16.sp)
            }
        }
    }

    // Error dialog
    val currentState = unlinkState
    // The dialog is composed outside the Box's if/else, so it can appear whether or not the camera
    // view is open. currentState is a local copy for the same smart-cast reason as the when above.
    if (currentState is UnlinkState.Error) {
        // Tapping outside, pressing back and pressing the dismiss button all call dismissError.
        // The dialog remains composed for as long as unlinkState is still Error.
        AlertDialog(
            onDismissRequest = { viewModel.dismissError() },
            confirmButton = {
                Button(
                    onClick = { viewModel.dismissError() },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    Text(strings.dismiss)
                }
            },
            title = {
                Text(
                    text = strings.unlinkFailed,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column {
                    // localizedMessage turns the error value into display text using the current
                    // strings, so the message follows the active language.
                    Text(localizedMessage(currentState.error, strings))
                    // The barcode line is skipped when the barcode is blank, so an error without a
                    // barcode shows only the message.
                    if (currentState.barcode.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = currentState.barcode,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                        )
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}
