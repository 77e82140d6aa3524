/*
 * Checks that PasswordHasher.verify accepts only the PIN a hash was made from. Hashing one PIN
 * twice gives two different strings that both verify, so the salt must be kept inside the stored
 * value.
 */
package si.garleno.picktolight.viewmodel

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordHasherTest {
    @Test
    fun verifiesTheRightPinAndRefusesAnother() {
        val stored = PasswordHasher.hash("1234")
        assertTrue(PasswordHasher.verify("1234", stored))
        assertFalse(PasswordHasher.verify("1235", stored))
        // Salted: the same PIN hashes differently each time, and each still verifies.
        val again = PasswordHasher.hash("1234")
        assertNotEquals(stored, again)
        assertTrue(PasswordHasher.verify("1234", again))
    }
}
