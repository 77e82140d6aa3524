package si.garleno.picktolight.viewmodel

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Admin PIN hashing: PBKDF2WithHmacSHA256 with a random 16-byte salt. The stored form is
 * "salt:hash", both Base64. Deliberately slow, so callers run it off the main thread.
 */
object PasswordHasher {
    private const val ITERATIONS = 100_000
    private const val KEY_BITS = 256

    fun hash(password: String): String {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(salt) + ":" + encoder.encodeToString(derive(password, salt))
    }

    /** The comparison takes the same time wherever the hashes differ. */
    fun verify(password: String, stored: String): Boolean {
        val (salt, hash) = stored.split(":").map { Base64.getDecoder().decode(it) }
        return MessageDigest.isEqual(derive(password, salt), hash)
    }

    private fun derive(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS))
            .encoded
}
