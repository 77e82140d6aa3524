package si.garleno.picktolight.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Result
import si.garleno.picktolight.data.repository.AppError
import si.garleno.picktolight.ui.components.ManualInputDialog
import si.garleno.picktolight.ui.strings.AppStrings
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.ui.strings.localizedMessage

private fun showShowroomResult(
    context: Context,
    result: Result<Int>,
    doneMessage: String,
    strings: AppStrings
) {
    // A count of 0 shows the no-tags text instead of doneMessage, so doneMessage only has to read
    // well for one or more tags; it is expected to hold a format placeholder for the count.
    // Failures that are not AppError fall back to GenericConnection, so every failure still gets a
    // localized message.
    val message = result.fold(
        onSuccess = { count ->
            if (count == 0) strings.showroomNoTags else doneMessage.format(count)
        },
        onFailure = { error ->
            localizedMessage(error as? AppError ?: AppError.GenericConnection, strings)
        }
    )
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/** Small uppercase section label for the settings screen. */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

// Read-only OutlinedTextField filled by scanning; the search button opens a manual input dialog
@Composable
private fun ScanOnlyField(
    value: String,
    label: String,
    icon: ImageVector,
    onFocused: () -> Unit,
    onManualInput: (String) -> Unit,
    isSecret: Boolean = false,
    requireAdmin: (action: () -> Unit) -> Unit = { it() },
    onIconClick: (() -> Unit)? = null
) {
    val strings = LocalStrings.current
    var secretVisible by remember { mutableStateOf(false) }
    var showInput by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The empty onValueChange together with readOnly means typing never edits the text. The
        // shown value changes only when the caller passes a new one, either from a scan or from
        // onManualInput.
        OutlinedTextField(
            value = value,
            onValueChange = { },
            modifier = Modifier
                .weight(1f)
                .onFocusChanged {
                    // This runs only when the field gains focus; losing focus calls nothing.
                    if (it.isFocused) onFocused()
                },
            singleLine = true,
            readOnly = true,
            label = { Text(label) },
            leadingIcon = {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = if (onIconClick != null)
                        Modifier.clickable(onClick = onIconClick) else Modifier,
                    tint = if (onIconClick != null)
                        MaterialTheme.colorScheme.primary else LocalContentColor.current
                )
            },
            trailingIcon = if (isSecret) {
                {
                    IconButton(onClick = { secretVisible = !secretVisible }) {
                        Icon(
                            if (secretVisible) Icons.Default.Visibility
                            else Icons.Default.VisibilityOff,
                            contentDescription = if (secretVisible)
                                strings.cdHide else strings.cdShow
                        )
                    }
                }
            } else {
                null
            },
            visualTransformation = if (isSecret && !secretVisible) {
                // secretVisible starts false, so a secret value is masked until the eye button is
                // tapped.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            shape = RoundedCornerShape(12.dp)
        )

        Spacer(modifier = Modifier.width(8.dp))

        // The toggle runs only through requireAdmin. With the default requireAdmin the action runs
        // at once, so no admin check applies unless the caller passes one.
        IconButton(
            onClick = { requireAdmin { showInput = !showInput } },
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                Icons.Default.Search, contentDescription = strings.cdSearch,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    // Submit hands the text to onManualInput before closing. Dismiss closes without calling it, so
    // the field keeps its old value.
    if (showInput) {
        ManualInputDialog(
            label = label,
            value = value,
            isSecret = isSecret,
            onSubmit = {
                onManualInput(it)
                showInput = false
            },
            onDismiss = { showInput = false }
        )
    }
}
