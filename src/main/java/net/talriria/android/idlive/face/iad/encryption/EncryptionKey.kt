package net.talriria.android.idlive.face.iad.encryption

import net.talriria.face.iad.capture.internal.EncryptionOptions

object EncryptionKey {

    /**
     * Public key in DER format.
     */
    var derPublicKey: ByteArray? = null

    /**
     * The identifier of the key.
     */
    var keyId: String? = null

    /**
     * Reads both fields when called, so key changes apply to requests built afterwards.
     */
    internal fun toEncryptionOptions(): EncryptionOptions = EncryptionOptions(derPublicKey, keyId)
}
