/*
 * Picks the colour scheme for the app's content: the device's dynamic scheme when dynamicColor is
 * set and the platform has one, otherwise the stock dark or light scheme chosen by darkTheme.
 */
package si.garleno.picktolight.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Material 3 light or dark colours; the device's dynamic colours when asked for and available. */
@Composable
fun PickTolightTheme(darkTheme: Boolean, dynamicColor: Boolean, content: @Composable () -> Unit) {
    val context = LocalContext.current
    val colorScheme = when {
        // Dynamic schemes exist only from Android 12 (VERSION_CODES.S) on; on older devices
        // dynamicColor is ignored and the darkTheme branches below decide.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
