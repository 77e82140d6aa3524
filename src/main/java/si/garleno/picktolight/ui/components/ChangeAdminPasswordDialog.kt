package si.garleno.picktolight.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.viewmodel.AdminGateTiming

/**
 * Asks for the old admin password and the new one twice. [onSubmit] gets both and a callback for
 * the outcome; a refusal shows "wrong password".
 */
@Composable
fun ChangeAdminPasswordDialog(
    onSubmit: (current: String, next: String, callback: (Boolean) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.adminPwdChangeTitle) },
        text = {
            Column {
                PasswordField(current, strings.adminPwdOldHint) { current = it }
                PasswordField(next, strings.adminPwdNewHint) { next = it }
                PasswordField(repeat, strings.adminPwdRepeatHint) { repeat = it }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                AdminGateTiming.start()
                error = when {
                    next.length < 4 -> strings.adminPwdTooShort
                    next != repeat -> strings.adminPwdMismatch
                    else -> null
                }
                if (error == null) onSubmit(current, next) { ok -> if (!ok) error = strings.adminPwdWrong }
            }) { Text(strings.ok) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}
