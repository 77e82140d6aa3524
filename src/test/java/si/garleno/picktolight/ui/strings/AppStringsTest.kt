/*
 * Checks stringsForLanguage. Exact codes fr and de give their own sets, while a regional code such
 * as de-AT and an unknown one such as pt fall back to English. "system" follows the JVM default
 * locale, which the test restores afterwards so that other tests run under the usual locale.
 */
package si.garleno.picktolight.ui.strings

import java.util.Locale
import org.junit.Assert.assertSame
import org.junit.Test

class AppStringsTest {
    @Test
    fun languageCodePicksItsSetAndFallsBackToEnglish() {
        assertSame(FrenchStrings, stringsForLanguage("fr"))
        assertSame(GermanStrings, stringsForLanguage("de"))
        assertSame(EnglishStrings, stringsForLanguage("de-AT"))
        assertSame(EnglishStrings, stringsForLanguage("pt"))
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale("sl"))
            assertSame(SlovenianStrings, stringsForLanguage("system"))
        } finally {
            Locale.setDefault(before)
        }
    }
}
