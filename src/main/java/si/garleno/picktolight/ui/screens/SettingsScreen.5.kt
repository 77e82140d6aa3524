package si.garleno.picktolight.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import si.garleno.picktolight.ui.strings.AppStrings

private fun runAction(action: () -> Unit) {
    action()
}

private fun ignoreText(text: String) = Unit

private fun onFocusChanged(onFocused: () -> Unit, focusState: FocusState) {
    // Only gaining focus triggers the callback; losing focus does nothing.
    if (focusState.isFocused) onFocused()
}

@Composable
private fun FieldLabel(label: String) {
    Text(label)
}

@Composable
private fun TrailingIcon(onIconClick: (() -> Unit)?, icon: ImageVector) {
    // With no handler the icon is purely decorative and takes no clicks.
    if (onIconClick == null) {
        Icon(icon, null)
    } else {
        // Clickable icon without a ripple indication
        Icon(
            icon,
            null,
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onIconClick,
            ),
        )
    }
}

@Composable
private fun VisibilityToggleButton(secretVisible: MutableState<Boolean>, strings: AppStrings) {
    IconButton(onClick = { secretVisible.value = !secretVisible.value }) {
        Icon(
            if (secretVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            if (secretVisible.value) strings.hidePassword else strings.showPassword,
        )
    }
}

private fun requireAdminForInput(
    requireAdmin: (action: () -> Unit) -> Unit,
    showInput: MutableState<Boolean>,
) {
    // The input opens only if requireAdmin runs the action; otherwise it stays hidden.
    requireAdmin { showInput.value = true }
}

@Composable
private fun EditIcon(strings: AppStrings) {
    Icon(
        Icons.Default.Edit,
        contentDescription = strings.manualInput,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

private fun onManualInputChanged(
    onManualInput: (String) -> Unit,
    showInput: MutableState<Boolean>,
    text: String,
) {
    // The input is closed before the text is passed on, so it stays closed even if the callback
    // throws.
    showInput.value = false
    onManualInput(text)
}

private fun hideInput(showInput: MutableState<Boolean>) {
    showInput.value = false
}

@Composable
private fun DropdownSetting(
    label: String,
    options: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    // The raw number is shown when no option matches; with duplicate keys the first match wins.
    // E.g. options [(1, "A")] with selected 5 shows "5".
    val selectedLabel = options.firstOrNull { it.first == selected }?.second ?: selected.toString()

    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
        modifier = Modifier.fillMaxWidth(),
    ) {
        dropdownSettingContent(this, selectedLabel, label, expanded, options, onSelect, selected)
    }
}
