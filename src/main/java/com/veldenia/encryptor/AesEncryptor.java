/*
 * Splits data into chunks, encrypts or decrypts each chunk with AES/GCM on its own worker thread,
 * and joins the results into one byte array. encrypt writes a fixed marker, the chunk count and
 * the first chunk's encrypted length, then the chunks. decrypt reads those fields back to locate
 * each chunk. Subclasses supply the key and build each cipher: writeCipherHeader puts per-chunk
 * parameters in front of that chunk's ciphertext, and readCipherHeader must read exactly those
 * bytes back in the same order.
 */
package com.veldenia.encryptor;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;

/**
 * Base class to encrypt/decrypt with AES.
 *
 *
 */
public abstract class AesEncryptor implements Encryptor {

    private static final String PRNG_ALGORITHM = "SHA1PRNG";
    private static final String CIPHER_TRANS = "AES/GCM/NoPadding";

    private static final int BUFFER_SIZE = 32768;

    protected String keyAlias;

    /**
     * Normal constructor
     *
     * @param keyAlias unique name for this key
     */
    public AesEncryptor(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * Parcel constructor
     *
     * @param in
     */
    public AesEncryptor(Parcel in) {
        // Reads the alias written by writeToParcel; subclasses that write more must read it after
        // this call, in the same order.
        keyAlias = in.readString();
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Returns false whenever getSecretKey throws for any reason, as well as when it returns null,
     * so a missing or unreadable key never surfaces as an exception here.
     */
    public boolean hasKey() {
        try {
            //noinspection ConstantConditions
            return getSecretKey() != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public byte[] getEncryptHeader() {
        // Fixed marker written first by encrypt and compared by decrypt; a new array is built on
        // each call.
        return new byte[]{0x45, 0x4E, 0x43, 0x52};
    }

    ThreadPoolExecutor makeExecutor(int threads) {
        // Core and maximum size are both threads and the SynchronousQueue holds nothing, so each
        // task submitted while fewer than threads are running gets its own thread; encrypt and
        // decrypt submit exactly that many tasks.
        return new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    // sub-classes can override for more or less parallelized encryption.
    protected int getConcurrentEncryptChunks() {
        // encrypt takes the executor's maximum pool size as the chunk count, so this value decides
        // how the data is split.
        return Runtime.getRuntime().availableProcessors();
    }

    /** Gets algorithm specific parameter spec. Override for special cases. */
    AlgorithmParameterSpec getParameterSpec(Cipher cipher) throws GeneralSecurityException {
        return cipher.getParameters().getParameterSpec(GCMParameterSpec.class);
    }

    /** Gets IV of spec. */
    protected byte[] getSpecIV(AlgorithmParameterSpec spec) {
        if (spec instanceof IvParameterSpec)
            return ((IvParameterSpec)spec).getIV();
        else if (spec instanceof GCMParameterSpec)
            return ((GCMParameterSpec)spec).getIV();
        else
            throw new RuntimeException("Unexpected spec " + spec.getClass().getName());
    }

    @Override
    public byte[] encrypt(final byte[] plain) throws GeneralSecurityException, IOException {

        ThreadPoolExecutor executor = makeExecutor(getConcurrentEncryptChunks());
        final int numChunks = executor.getMaximumPoolSize();
        // Integer division, with the last chunk taking the remainder. Example: 10 bytes in 4
        // chunks gives chunkSize 2, offsets 0, 2, 4, 6 and lengths 2, 2, 2, 4.
        int chunkSize = plain.length / numChunks;
        // Prefilled with nulls so each task can set its own index; reading by index keeps chunks
        // in plaintext order however the threads finish.
        final ArrayList<byte[]> chunks = new ArrayList<>(Collections.nCopies(numChunks, (byte[]) null));
        final SecretKey secretKey = getSecretKey();

        // run cannot throw checked exceptions, so failures are stored here; if several chunks
        // fail, only the last one stored is kept.
        final AtomicReference<Exception> exception = new AtomicReference<>();
        for (int i = 0; i < numChunks; i++) {
            final int offset = i * chunkSize;
            final int length = (i == numChunks - 1 ? plain.length - offset : chunkSize);
            final int chunkIndex = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] encrypted = encryptChunk(secretKey, plain, offset, length);
                        synchronized (chunks) {
                            chunks.set(chunkIndex, encrypted);
                        }
                    } catch (Exception e) {
                        exception.set(e);
                    }
                }
            });
        }

        try {
            // shutdown lets the submitted tasks finish, and awaitTermination blocks until all are
            // done, so every chunk is set or an exception is recorded before output is built.
            executor.shutdown();
            executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Chunk failures reach the caller wrapped in RuntimeException, not as the declared checked
        // exceptions.
        if (exception.get() != null)
            throw new RuntimeException(exception.get());

        // output
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(output);

        dout.write(getEncryptHeader());
        dout.writeInt(numChunks);
        // Only the first chunk's length is stored; decrypt steps through the data by this size and
        // gives the last chunk whatever remains.
        dout.writeInt(chunks.get(0).length);    // assume equal
        for (byte[] bytes : chunks)
            dout.write(bytes);

        return output.toByteArray();
    }

    /**
     * Encrypt a portion of plain text.
     *
     * @param secretKey the secret key
     * @param plain the plain data to encrypt
     * @param offset offset of data to encrypt
     * @param length length of data to encrypt
     * @return encrypted data
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected byte[] encryptChunk(SecretKey secretKey, byte[] plain, int offset, int length)
            throws GeneralSecurityException, IOException {

        Cipher cipher = makeEncryptCipher(CIPHER_TRANS, secretKey);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(output);
        ByteArrayInputStream input = new ByteArrayInputStream(plain, offset, length);
        CipherOutputStream cout = new CipherOutputStream(dout, cipher);

        // Written to dout directly, before any data passes through cout, so the header stays in
        // clear text ahead of the ciphertext.
        writeCipherHeader(cipher, dout);

        IOUtils.copy(input, cout, BUFFER_SIZE);

        // Closing finishes the cipher, writing the final block and GCM tag, and closes dout;
        // reading output before this would lose the tag.
        cout.close();
        return output.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws GeneralSecurityException, IOException {

        if (encrypted.length == 0)
            return new byte[0];

        DataInputStream din = new DataInputStream(new ByteArrayInputStream(encrypted));

        byte[] header = getEncryptHeader();
        byte[] readHeader = new byte[header.length];
        din.read(readHeader);
        if (!Arrays.equals(readHeader, header))
            throw new IllegalArgumentException("data not encrypted");

        int numChunks = din.readInt();
        int chunkSize = din.readInt();
        // Bytes consumed so far: the marker plus two ints. With a four-byte marker that is 12, so
        // for a 100-byte input available() is 88 and chunk i starts at 12 + i * chunkSize.
        final int afterHeader = (encrypted.length - din.available());

        final ArrayList<byte[]> chunks = new ArrayList<>(Collections.nCopies(numChunks, (byte[]) null));
        // The chunk count comes from the data, not from getConcurrentEncryptChunks, so data
        // written with a different count still decrypts.
        ThreadPoolExecutor executor = makeExecutor(numChunks);
        final SecretKey secretKey = getSecretKey();

        final AtomicReference<Exception> exception = new AtomicReference<>();
        for (int i = 0; i < numChunks; i++) {
            final int offset = (i * chunkSize) + afterHeader;
            final int length = (i == numChunks - 1 ? encrypted.length - offset : chunkSize);
            final int chunkIndex = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] decrypted = decryptChunk(secretKey, encrypted, offset, length);
                        synchronized (chunks) {
                            chunks.set(chunkIndex, decrypted);
                        }
                    } catch (Exception e) {
                        exception.set(e);
                    }
                }
            });
        }

        try {
            executor.shutdown();
            executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (exception.get() != null)
            throw new RuntimeException(exception.get());

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(output);
        for (byte[] bytes : chunks)
            dout.write(bytes);

        return output.toByteArray();
    }

    /**
     * Decrypt a chunk of encrypted data.
     *
     * @param secretKey the secret key
     * @param encrypted the encrypted data
     * @param offset offset of data to decrypt
     * @param length length of data to decrypt
     * @return decrypted chunk
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public byte[] decryptChunk(SecretKey secretKey, byte[] encrypted, int offset, int length)
            throws GeneralSecurityException, IOException {

        // Bounded to this chunk's range, so the cipher stream ends at the chunk's last byte.
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(encrypted, offset, length));
        // Consumes the subclass header, leaving din at the chunk's ciphertext.
        Cipher cipher = readCipherHeader(CIPHER_TRANS, secretKey, din);

        CipherInputStream cin = new CipherInputStream(din, cipher);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        IOUtils.copy(cin, output, BUFFER_SIZE);

        return output.toByteArray();
    }

    protected byte[] genBytes(int size) throws NoSuchAlgorithmException {
        byte[] bytes = new byte[size];
        SecureRandom random = SecureRandom.getInstance(PRNG_ALGORITHM);
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Get secret key. The GCM spec says that you should *never* have a different message encrypted
     * with same key and IV. The easiest way to accomplish this is unique keys for each encryptor.
     *
     * @return secret key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected abstract SecretKey getSecretKey() throws GeneralSecurityException, IOException;

    /**
     * Make encrypt cipher.
     *
     * @param cipherTransform cipher transformation
     * @param secretKey the secret key
     * @return encrypt cipher
     * @throws GeneralSecurityException
     */
    protected abstract Cipher makeEncryptCipher(String cipherTransform, SecretKey secretKey) throws GeneralSecurityException;

    /**
     * Write cipher header to output. Sub-classes should append needed elements to output.
     *
     * @param cipher the cipher
     * @param out output
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected abstract void writeCipherHeader(Cipher cipher, DataOutputStream out) throws GeneralSecurityException, IOException;

    /**
     * Read cipher header from input. Sub-classes should read needed elements from input.
     * @param cipherTransform cipher transformation
     * @param secretKey the secret key
     * @param in input
     * @return decrypt cipher
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected abstract Cipher readCipherHeader(String cipherTransform, SecretKey secretKey, DataInputStream in) throws GeneralSecurityException, IOException;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses that add fields call this first and write theirs after, matching the Parcel
        // constructor's read order.
        dest.writeString(keyAlias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
