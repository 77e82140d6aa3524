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
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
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
import androidx.compose.material3.OutlinedButton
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
import si.garleno.picktolight.data.repository.FlashTarget
import si.garleno.picktolight.ui.components.CameraScanner
import si.garleno.picktolight.ui.components.ManualInputDialog
import si.garleno.picktolight.ui.components.ScanIntentEffect
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.ui.strings.localizedMessage
import si.garleno.picktolight.viewmodel.FlashState
import si.garleno.picktolight.viewmodel.LandingViewModel

@Composable
fun LandingScreen(viewModel: LandingViewModel) {
    val strings = LocalStrings.current
    val scanInput by viewModel.scanInput.collectAsState()
    val flashState by viewModel.flashState.collectAsState()
    val stopMode by viewModel.stopMode.collectAsState()
    val context = LocalContext.current

    var showCamera by remember { mutableStateOf(false) }
    var showManualInput by remember { mutableStateOf(false) }

    // Scan intents, manual entry and the camera all go through flash.
    ScanIntentEffect { barcode ->
        viewModel.flash(barcode)
    }

    // Success is cleared after 2.5 seconds; an error vibrates once and shows the dialog below.
    LaunchedEffect(flashState) {
        when (flashState) {
            is FlashState.Success -> {
                playSuccessBeep()
                delay(2500)
                viewModel.clearState()
            }
            is FlashState.Error -> vibrate(context)
            else -> {}
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        if (showCamera) {
            CameraScanner(
                onBarcodeScanned = {
                    showCamera = false
                    viewModel.flash(it)
                },
                onClose = { showCamera = false }
            )
        } else {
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
                        imageVector = Icons.Default.FlashOn,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = strings.flashScannerHint,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Scanned barcode, read-only like on the Unlink screen
                val displayBarcode = scanInput.ifEmpty { "\u200B" }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    OutlinedTextField(
                        value = displayBarcode,
                        onValueChange = {},
                        modifier = Modifier.weight(1f),
                        enabled = false,
                        readOnly = true,
                        label = { Text(strings.flashLabelLabel) },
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

                if (showManualInput) {
                    ManualInputDialog(
                        label = strings.flashLabelLabel,
                        initialValue = scanInput,
                        onConfirm = {
                            showManualInput = false
                            if (it.isBlank()) viewModel.clearInput() else viewModel.flash(it)
                        },
                        onDismiss = { showManualInput = false }
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Stop blink: while armed, the next scan is sent with duration 0.
                OutlinedButton(
                    onClick = { viewModel.setStopMode(!stopMode) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = if (stopMode) {
                        ButtonDefaults.outlinedButtonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError
                        )
                    } else {
                        ButtonDefaults.outlinedButtonColors()
                    }
                ) {
                    Icon(Icons.Default.FlashOff, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(strings.flashStopButton)
                }

                Spacer(Modifier.height(24.dp))

                // Success/Loading indicator
                when (val state = flashState) {
                    is FlashState.Loading -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(
                                text = strings.flashingLabel,
                                fontSize = 16.sp,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    is FlashState.Success -> {
                        AnimatedVisibility(
                            visible = true,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Card(
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFF1B5E20).copy(alpha = 0.85f)
                                )
                            ) {
                                val flashed = if (state.target == FlashTarget.LABEL) strings.flashedLabel else strings.flashedProduct
                                Text(
                                    text = "✓  $flashed: ${state.barcode}",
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
                Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(10.dp))
                Text(text = strings.scanWithCamera, fontSize = 16.sp)
            }
        }
    }

    // Error dialog, shown for any Error state, even over the camera view.
    val currentState = flashState
    if (currentState is FlashState.Error) {
        AlertDialog(
            onDismissRequest = { viewModel.clearState() },
            confirmButton = {
                Button(
                    onClick = { viewModel.clearState() },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    Text(strings.dismiss)
                }
            },
            text = {
                Column {
                    Text(localizedMessage(currentState.error, strings))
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
