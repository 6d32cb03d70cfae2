/*
 * Each encrypt call stands alone with no shared state. It builds a configuration from the DER
 * public key, draws a new session key and IV, and writes four parts. A reader recovers the parts
 * by reading a 4-byte length and then that many bytes, four times in order.
 */
package net.talriria.face.iad.capture.internal

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * Seals a payload for the key's owner: a fresh AES key encrypts it (GCM), and the RSA-OAEP public
 * key wraps that key. Output: key id, wrapped key, IV, ciphertext, each length-prefixed.
 */
internal class Encryptor(@Suppress("UNUSED_PARAMETER") context: Context) {
    fun encrypt(data: ByteArray, options: EncryptionOptions?): ByteArray {
        // A null options object or a missing key both fail here, before any random data is drawn.
        val derKey = options?.derPublicKey ?: throw IllegalStateException("No public key set in EncryptionKey")
        val config = OaepConfig(derKey)
        // A new symmetric key for every call, sized by the configuration and seeded from its
        // SecureRandom.
        val sessionKey = KeyGenerator.getInstance(config.payloadAlgorithm)
            .apply { init(config.keyLength, config.secureRandom) }.generateKey()
        val wrapCipher = Cipher.getInstance(config.cipherTransformation)
        // Wrap mode with explicit OAEP parameters, so the session key leaves this method only
        // encrypted under the public key.
        wrapCipher.init(Cipher.WRAP_MODE, config.publicKey.value, config.oaepParams, config.secureRandom)
        val wrappedKey = wrapCipher.wrap(sessionKey)
        // The IV length is configured in bits and the array holds bytes. For example, 128 bits
        // gives 16 bytes.
        val iv = ByteArray(config.ivLength / 8).also { config.secureRandom.nextBytes(it) }
        val payloadCipher = Cipher.getInstance(EncodedStrings.decode(3))
        // The GCM tag length is given in bits. doFinal appends the tag to the ciphertext.
        payloadCipher.init(Cipher.ENCRYPT_MODE, sessionKey, GCMParameterSpec(config.tagLength, iv))
        val sealed = payloadCipher.doFinal(data)
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use { stream ->
            for (part in listOf((options.keyId ?: "").toByteArray(), wrappedKey, iv, sealed)) {
                // writeInt writes 4 bytes, high byte first. A key id "ab" becomes 00 00 00 02
                // followed by its two bytes.
                stream.writeInt(part.size)
                stream.write(part)
            }
        }
        // Called after use has closed and flushed the stream, so all four parts are in the buffer.
        return out.toByteArray()
    }
}
