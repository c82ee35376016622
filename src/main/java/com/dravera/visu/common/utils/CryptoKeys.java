/*
 * Loads the project's RSA key pair from classpath resources under /keys/ and derives AES-128 keys
 * from passphrases or UUIDs. Both key getters turn the resource into a readable File through
 * keyFile and pass it to RsaSignatures. An InvalidKeySpecException is rethrown as IOException.
 * deriveKeyFromUuid goes through deriveAesKey, which hashes the bytes of the charset that
 * getCharset returns. The class keeps no state beyond constants.
 */
package com.dravera.visu.common.utils;

import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.UUID;

/**
 * The project's keys: the RSA pair that signs tile definitions and download archives, shipped as
 * the classpath resources keys/visu-public.key and keys/visu-private.key, and the AES keys that
 * encrypt licence data at rest.
 */
public final class CryptoKeys {
    /**
     * The leading slash makes Class.getResource resolve from the classpath root rather than from
     * this class's package.
     */
    private static final String KEY_FOLDER = "/keys/";
    /**
     * Serves both as the base of the key file names and as the prefix of any temporary copy.
     */
    private static final String KEY_ALIAS = "visu";
    private static final String AES_ALGORITHM = "AES";
    private static final String DIGEST_ALGORITHM = "SHA-256";
    /**
     * 16 bytes are 128 bits, so the 32-byte SHA-256 digest is cut in half.
     */
    private static final int AES_KEY_LENGTH = 16;

    private CryptoKeys() {
    }

    public static PublicKey getPublicKey() throws IOException, NoSuchAlgorithmException {
        try {
            return RsaSignatures.readPublicKey(keyFile(RsaSignatures.publicKeyFileName(KEY_ALIAS)));
        } catch (InvalidKeySpecException e) {
            throw new IOException(e);
        }
    }

    public static PrivateKey getPrivateKey() throws IOException, NoSuchAlgorithmException {
        try {
            return RsaSignatures.readPrivateKey(keyFile(RsaSignatures.privateKeyFileName(KEY_ALIAS)));
        } catch (InvalidKeySpecException e) {
            throw new IOException(e);
        }
    }

    public static Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /**
     * @return an AES-128 key: the first 16 bytes of the SHA-256 digest of the passphrase
     */
    public static SecretKeySpec deriveAesKey(String passphrase) {
        try {
            byte[] digest = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(passphrase.getBytes(getCharset()));
            return new SecretKeySpec(Arrays.copyOf(digest, AES_KEY_LENGTH), AES_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecretKeySpec deriveKeyFromUuid(UUID uuid) {
        // The key comes from the UUID's 36-character hyphenated string form, so the same UUID
        // always yields the same key.
        return deriveAesKey(uuid.toString());
    }

    private static File keyFile(String name) throws IOException {
        URL url = CryptoKeys.class.getResource(KEY_FOLDER + name);
        if (url == null) {
            throw new FileNotFoundException(KEY_FOLDER + name);
        }
        // A resource inside an archive has no File of its own, so its bytes are copied to a
        // temporary file that is deleted when the JVM exits.
        if (!"file".equals(url.getProtocol())) {
            File copy = File.createTempFile(KEY_ALIAS, ".key");
            copy.deleteOnExit();
            try (InputStream in = url.openStream()) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return copy;
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
