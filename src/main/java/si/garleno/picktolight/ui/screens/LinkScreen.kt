/*
 * Builds a screen that pairs a price tag value with a product value and shows how the link attempt
 * is going. Values arrive from scan intents, an in-app camera scanner or two manual dialogs, and
 * every input is handed to LinkViewModel. The view model answers through three flows,
 * priceTagText, productText and linkState, which the screen only renders. Remembered flags choose
 * whether the camera or one of the dialogs is composed. A LaunchedEffect keyed on linkState gives
 * Success and Error their side effects, and an AlertDialog outside the main Box stays up until
 * dismissError changes the state.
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
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Link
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
import androidx.compose.ui.graphics.vector.ImageVector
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
import si.garleno.picktolight.viewmodel.LinkState
import si.garleno.picktolight.viewmodel.LinkViewModel

/**
 * While showCamera is true, the camera takes the whole Box, so neither the form nor the camera
 * button is composed. Only the error dialog below can still appear above it.
 */
@Composable
fun LinkScreen(viewModel: LinkViewModel) {
    val strings = LocalStrings.current
    // collectAsState turns each flow into Compose state, so the screen recomposes whenever the
    // view model emits a new text or link state.
    val priceTagText by viewModel.priceTagText.collectAsState()
    val productText by viewModel.productText.collectAsState()
    val linkState by viewModel.linkState.collectAsState()
    val context = LocalContext.current

    // These flags use remember, not rememberSaveable. A configuration change such as rotation
    // resets all three to false and closes any open camera or dialog.
    var showCamera by remember { mutableStateOf(false) }
    var showManualPriceTag by remember { mutableStateOf(false) }
    var showManualProduct by remember { mutableStateOf(false) }

    // Scan intents and the camera go through onIntentScan, which picks the field by pattern.
    ScanIntentEffect { barcode ->
        viewModel.onIntentScan(barcode)
    }

    // Success is cleared after 2.5 seconds; an error vibrates once and shows the dialog below.
    LaunchedEffect(linkState) {
        when (linkState) {
            is LinkState.Success -> {
                playSuccessBeep()
                // The effect restarts whenever linkState changes. If a new state arrives within
                // these 2500 ms, this coroutine is cancelled and clearSuccess is not called for
                // the old success.
                delay(2500)
                viewModel.clearSuccess()
            }
            is LinkState.Error -> vibrate(context)
            else -> {}
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        if (showCamera) {
            // The scan callback hides the camera first and then forwards the barcode. The screen
            // returns to the form in the same pass that the view model receives the value.
            CameraScanner(
                onBarcodeScanned = {
                    showCamera = false
                    viewModel.onIntentScan(it)
                },
                onClose = { showCamera = false }
            )
        } else {
            // The 96 dp bottom padding keeps the centred content clear of the camera button. That
            // button is 56 dp tall plus 16 dp of vertical padding on each side, 88 dp in total, so
            // 8 dp of space remain.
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
                        imageVector = Icons.Default.Link,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = strings.linkTitle,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = strings.linkSubtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                    fontSize = 15.sp
                )

                Spacer(Modifier.height(24.dp))

                // The field itself cannot be edited. Its value only changes when the view model
                // emits, either after a scan or after the manual dialog is confirmed.
                ScannedField(
                    value = priceTagText,
                    label = strings.linkLabelLabel,
                    icon = Icons.Default.QrCodeScanner,
                    manualInputDescription = strings.manualInput,
                    onEdit = { showManualPriceTag = true }
                )
                Spacer(Modifier.height(12.dp))
                ScannedField(
                    value = productText,
                    label = strings.linkProductLabel,
                    icon = Icons.Default.Inventory2,
                    manualInputDescription = strings.manualInput,
                    onEdit = { showManualProduct = true }
                )

                if (showManualPriceTag) {
                    // The dialog opens prefilled with the current price tag text. Confirming
                    // closes it before the value is sent, so the dialog is gone even if the view
                    // model rejects the input.
                    ManualInputDialog(
                        label = strings.linkLabelLabel,
                        initialValue = priceTagText,
                        onConfirm = {
                            showManualPriceTag = false
                            viewModel.onManualPriceTagInput(it)
                        },
                        onDismiss = { showManualPriceTag = false }
                    )
                }
                if (showManualProduct) {
                    ManualInputDialog(
                        label = strings.linkProductLabel,
                        initialValue = productText,
                        onConfirm = {
                            showManualProduct = false
                            viewModel.onManualProductInput(it)
                        },
                        onDismiss = { showManualProduct = false }
                    )
                }

                // Which of the two is still awaited
                val waiting = when {
                    // A hint appears only when exactly one side is filled. For example,
                    // priceTagText "A1" with a blank productText shows linkWaitingLabel. Both
                    // blank or both filled give null, and neither the hint nor its spacer is
                    // shown.
                    priceTagText.isNotBlank() && productText.isBlank() -> strings.linkWaitingLabel
                    productText.isNotBlank() && priceTagText.isBlank() -> strings.linkWaitingProduct
                    else -> null
                }
                if (waiting != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = waiting,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 15.sp,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Success/Loading indicator
                when (val state = linkState) {
                    is LinkState.Loading -> {
                        // The Loading branch shows a small 24 dp spinner with the linking text.
                        // Any state other than Loading or Success draws nothing here.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(
                                text = strings.linking,
                                fontSize = 16.sp,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    is LinkState.Success -> {
                        AnimatedVisibility(
                            visible = true,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            // The card uses fixed green colours rather than theme colours, so it
                            // looks the same in light and dark mode.
                            Card(
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFF1B5E20).copy(alpha = 0.85f)
                                )
                            ) {
                                // The pair is read from the Success state, not from the current
                                // fields. The message keeps showing what was linked even if the
                                // fields have already been cleared or changed.
                                Text(
                                    text = "✓  ${strings.linked}: ${state.priceTag} → ${state.product}",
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

    // Error dialog: the scanner stays blocked until it is dismissed.
    val currentState = linkState
    // linkState is a delegated property, so Kotlin cannot smart-cast it. Copying it into the local
    // currentState lets the is-check give typed access to error, priceTag and product.
    if (currentState is LinkState.Error) {
        // Dismissing the dialog, by its button or by tapping outside, calls dismissError. The
        // dialog stays as long as linkState is an Error.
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
                    text = strings.linkFailed,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column {
                    // localizedMessage turns the error into text in the active language through
                    // the strings object.
                    Text(localizedMessage(currentState.error, strings))
                    // The pair line appears when at least one side is non-blank. For example, a
                    // blank priceTag with product "X" shows " → X", while two blank sides hide the
                    // line and its spacer.
                    if (currentState.priceTag.isNotBlank() || currentState.product.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = "${currentState.priceTag} → ${currentState.product}",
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

/** A read-only scanned value with its manual-input button, laid out as on the Unlink screen. */
@Composable
private fun ScannedField(
    value: String,
    label: String,
    icon: ImageVector,
    manualInputDescription: String,
    onEdit: () -> Unit,
) {
    // The field takes all width left by weight(1f), after the 8 dp spacer and the 32 dp edit
    // button.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // An empty value is replaced by a zero-width space, so the field holds text and the label
        // stays floated above it instead of sitting inside. ifEmpty only catches the empty string;
        // a value of spaces is shown as it is.
        OutlinedTextField(
            value = value.ifEmpty { "\u200B" },
            onValueChange = {},
            modifier = Modifier.weight(1f),
            enabled = false,
            readOnly = true,
            label = { Text(label) },
            leadingIcon = { Icon(icon, contentDescription = null) },
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(Modifier.width(8.dp))
        // The button calls onEdit directly. In LinkScreen this only raises a flag that opens the
        // matching manual dialog.
        IconButton(
            onClick = onEdit,
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = manualInputDescription,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.tertiary
            )
        }
    }
}
