package si.garleno.picktolight

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import si.garleno.picktolight.ui.strings.LocalStrings

/** The four destinations of the bottom bar, by their navigation route. */
sealed class Screen(val route: String) {
    object Landing : Screen("landing")
    object Link : Screen("link")
    object Unlink : Screen("unlink")
    object Settings : Screen("settings")
}

@Composable
fun BottomNavBar(navController: NavHostController) {
    val strings = LocalStrings.current
    val entry by navController.currentBackStackEntryAsState()
    val tabs = listOf(
        Triple(Screen.Landing, strings.tabFlash, Icons.Default.FlashOn),
        Triple(Screen.Link, strings.tabLink, Icons.Default.Link),
        Triple(Screen.Unlink, strings.tabUnlink, Icons.Default.LinkOff),
        Triple(Screen.Settings, strings.tabSettings, Icons.Default.Settings),
    )
    NavigationBar {
        tabs.forEach { (screen, label, icon) ->
            NavigationBarItem(
                selected = entry?.destination?.route == screen.route,
                onClick = {
                    navController.navigate(screen.route) {
                        popUpTo(navController.graph.startDestinationId)
                        launchSingleTop = true
                    }
                },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) }
            )
        }
    }
}
