package si.garleno.picktolight.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import si.garleno.picktolight.ui.strings.LocalStrings
import si.garleno.picktolight.viewmodel.AdminGateTiming

/**
 * Asks for the admin password. [isFirstTime] asks for a new one twice; otherwise it is checked.
 * [onSubmit] gets the password and a callback for the outcome; a refusal shows "wrong password".
 */
@Composable
fun AdminPasswordDialog(
    isFirstTime: Boolean,
    onSubmit: (password: String, callback: (Boolean) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    var password by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (isFirstTime) strings.adminPwdSetTitle else strings.adminPwdRequired) },
        text = {
            Column {
                if (isFirstTime) Text(strings.adminPwdSetMessage)
                PasswordField(password, strings.settingsPassword) { password = it }
                if (isFirstTime) PasswordField(repeat, strings.adminPwdRepeatHint) { repeat = it }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                AdminGateTiming.start()
                error = when {
                    isFirstTime && password.length < 4 -> strings.adminPwdTooShort
                    isFirstTime && password != repeat -> strings.adminPwdMismatch
                    else -> null
                }
                if (error == null) onSubmit(password) { ok -> if (!ok) error = strings.adminPwdWrong }
            }) { Text(strings.ok) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}

@Composable
internal fun PasswordField(value: String, label: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
    )
}
