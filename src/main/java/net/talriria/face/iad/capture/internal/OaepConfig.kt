/*
 * Gathers the settings used to encrypt with a DER-encoded public key: algorithm names decoded from
 * EncodedStrings, fixed key, IV and tag lengths, OAEP parameters and a strong random source.
 */
package net.talriria.face.iad.capture.internal

import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

internal class OaepConfig @Throws(NoSuchAlgorithmException::class) constructor(derPublicKey: ByteArray) {

    val keyAlgorithm: String = EncodedStrings.decode(0)
    val cipherTransformation: String = EncodedStrings.decode(1)
    val keyLength = 256
    val ivLength = 96
    val tagLength = 128
    val payloadAlgorithm: String = EncodedStrings.decode(2)
    /**
     * The key is parsed lazily, so a malformed key fails only when publicKey.value is first read,
     * not in the constructor.
     */
    val publicKey = lazy { KeyFactory.getInstance(keyAlgorithm).generatePublic(X509EncodedKeySpec(derPublicKey)) }
    /**
     * The same decoded name serves as both the OAEP digest and the MGF1 digest.
     */
    val oaepParams = OAEPParameterSpec(EncodedStrings.decode(4), EncodedStrings.decode(5), MGF1ParameterSpec(EncodedStrings.decode(4)), PSource.PSpecified.DEFAULT)
    /**
     * getInstanceStrong throws NoSuchAlgorithmException when no strong source exists, which is why
     * the constructor declares it.
     */
    val secureRandom: SecureRandom = SecureRandom.getInstanceStrong()
}
