package si.garleno.picktolight.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// This part of the SettingsScreen file holds the dropdown setting menu: an exposed dropdown
// anchored to an outlined field, with one item per option and the selected option marked.
// Used here, declared in other parts:
// private fun isDropdownExpanded(expanded: MutableState<Boolean>): Boolean
// private fun setDropdownExpanded(expanded: MutableState<Boolean>, value: Boolean)
@Composable
private fun ExposedDropdownMenuBoxScope.dropdownSettingMenu(
    selectedLabel: String,
    label: String,
    expanded: MutableState<Boolean>,
    options: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit,
    selected: Int,
) {
    // The field only shows the chosen label and ignores typing. menuAnchor ties the menu's
    // position and opening taps to it.
    OutlinedTextField(
        value = selectedLabel,
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = isDropdownExpanded(expanded))
        },
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(),
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    // Dismissing closes the menu and leaves the selection unchanged.
    ExposedDropdownMenu(
        expanded = isDropdownExpanded(expanded),
        onDismissRequest = { setDropdownExpanded(expanded, false) },
    ) {
        options.forEach { option ->
            val id = option.first
            val optionLabel = option.second
            // The click handler is remembered per option and rebuilt only when onSelect or the id
            // changes. Choosing an item reports its id first, then closes the menu.
            val selectId = remember(onSelect, id) { { onSelect(id); setDropdownExpanded(expanded, false) } }
            // Only items whose id equals selected get the check mark. If no id matches, none is
            // marked; duplicate ids are all marked.
            DropdownMenuItem(
                text = { Text(optionLabel) },
                onClick = selectId,
                trailingIcon = if (id == selected) { { Icon(Icons.Filled.Check, contentDescription = null) } } else null,
            )
        }
    }
}
