/*
 * Signs, verifies, stores keys for and enciphers project files. generateKeyPairFiles writes a
 * 2048-bit RSA key pair as raw encoded bytes to two files named from an alias, and readPrivateKey
 * and readPublicKey load those files back. writeSignatures uses signFile to write one "relative
 * path=>Base64 signature" line per file into a manifest. verifySignatures reads that manifest
 * back, resolves each path against a project root and checks it with verifyFile under the same
 * SHA1withRSA algorithm. encipher and decipher form a separate AES pair that share one byte
 * layout: a 16-byte IV followed by the cipher text.
 */
package com.dravera.visu.common.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

public class RsaSignatures {
    private static final Logger LOGGER = Logger.getGlobal();

    /**
     * Used both to generate keys and to rebuild them from files, so stored keys load back with the
     * same algorithm.
     */
    public static final String RSA_ALGORITHM = "RSA";

    /**
     * Key size for generation of private and public keys
     */
    private static final int KEY_SIZE = 2048;
    /**
     * signFile and verifyFile both use this algorithm, so a manifest verifies only if it was
     * signed under it.
     */
    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Separates the path from the signature in each manifest line; String.split reads it as a
     * regex, but it has no special characters, so it matches literally.
     */
    public static final String SEPARATOR = "=>";

    /**
     * Transformation for enciphering; the IV is prepended to the cipher text.
     */
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block length; encipher rejects any other IV length, and decipher takes this many
     * leading bytes as the IV.
     */
    private static final int IV_LENGTH = 16;

    /**
     * The alias may include a directory part; a relative result is resolved against the working
     * directory when the file is opened.
     */
    protected static String publicKeyFileName(String alias) {
        return alias + "-public.key";
    }

    protected static String privateKeyFileName(String alias) {
        return alias + "-private.key";
    }

    /**
     * Returns null rather than throwing on null arguments or any failure, so callers must check
     * the result.
     */
    public static byte[] encipher(SecretKeySpec key, byte[] input) {
        try {
            if (key == null || input == null) {
                LOGGER.log(Level.FINE, "Encipher invalid arguments");
                return null;
            }
            final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            // No IV is passed, so the provider chooses a fresh random one for CBC, and it must be
            // stored with the output for decipher to work.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] initializationVector = cipher.getIV();
            if (initializationVector.length != IV_LENGTH) {
                LOGGER.log(Level.FINE, "Initialization vector was unexpected length, expected = " + IV_LENGTH + ", actual = " + initializationVector.length);
                return null;
            }
            final byte[] encodedText = cipher.doFinal(input);
            // Example: a 5-byte input pads to one 16-byte block, so the result is 16 + 16 = 32
            // bytes; a 16-byte input pads to 32 bytes, giving 48.
            final byte[] result = new byte[initializationVector.length + encodedText.length];
            System.arraycopy(initializationVector, 0, result, 0, initializationVector.length);
            System.arraycopy(encodedText, 0, result, initializationVector.length, encodedText.length);
            return result;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Could not encipher input", ex);
            return null;
        }
    }

    public static byte[] decipher(SecretKeySpec key, byte[] input) {
        try {
            // Anything shorter than the IV cannot hold the layout written by encipher, so it is
            // rejected before slicing.
            if (key == null || input == null || input.length < IV_LENGTH) {
                LOGGER.log(Level.FINE, "Decipher invalid arguments");
                return null;
            }
            final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            final byte[] initializationVector = new byte[IV_LENGTH];
            final byte[] body = new byte[input.length - initializationVector.length];
            System.arraycopy(input, 0, initializationVector, 0, initializationVector.length);
            // Copies everything after the IV; e.g. a 48-byte input gives a 16-byte IV and a
            // 32-byte body.
            System.arraycopy(input, IV_LENGTH, body, 0, input.length - IV_LENGTH);
            // In decrypt mode the IV must be supplied explicitly; with a wrong key or a corrupt
            // body doFinal throws, and the catch returns null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initializationVector));
            return cipher.doFinal(body);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Could not decipher input", ex);
            return null;
        }
    }

    /**
     * Generate pair of private and public keys
     *
     * @param alias the key alias name
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static void generateKeyPairFiles(String alias) throws NoSuchAlgorithmException, IOException {
        LOGGER.info("Generating key pair files....");

        // Generate key
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(RSA_ALGORITHM);
        keyGen.initialize(KEY_SIZE, new SecureRandom());
        KeyPair pair = keyGen.generateKeyPair();
        RSAPrivateKey privateKey = (RSAPrivateKey) pair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();

        // Store Private Key.
        String fileName = privateKeyFileName(alias);
        LOGGER.info("Private key file is " + fileName);
        // The private key's encoded form is PKCS#8. FileOutputStream replaces any existing file of
        // that name.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName))) {
            out.write(privateKey.getEncoded());
        }

        // Store Public Key.
        fileName = publicKeyFileName(alias);
        LOGGER.info("Public key file is " + fileName);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName))) {
            // The public key's encoded form is X.509 SubjectPublicKeyInfo, which readPublicKey
            // expects.
            out.write(publicKey.getEncoded());
        }
    }

    public static PrivateKey readPrivateKey(File file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The whole file goes into one buffer sized from its length; if the file is shorter when
        // read, readFully throws EOFException.
        int keySize = (int) file.length();
        try (FileInputStream fileStream = new FileInputStream(file);
             DataInputStream dis = new DataInputStream(fileStream)) {
            byte[] encodedPrivateKey = new byte[keySize];
            dis.readFully(encodedPrivateKey);
            dis.close();

            // Expects the PKCS#8 bytes written by generateKeyPairFiles; other content makes
            // generatePrivate throw InvalidKeySpecException.
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
            return kf.generatePrivate(privateKeySpec);
        }
    }

    public static PublicKey readPublicKey(File file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        int keySize = (int) file.length();
        try (FileInputStream fileStream = new FileInputStream(file);
             DataInputStream dis = new DataInputStream(fileStream)) {
            byte[] encodedPublicKey = new byte[keySize];
            dis.readFully(encodedPublicKey);
            dis.close();

            // Expects the X.509 bytes written by generateKeyPairFiles.
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
            KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
            return kf.generatePublic(publicKeySpec);
        }
    }

    /**
     * Write signature files
     *
     * @param privateKey
     * @param listFiles
     * @param projectDir
     * @param signatureFile
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws IOException
     */
    public static void writeSignatures(PrivateKey privateKey, List<File> listFiles, File projectDir, File signatureFile) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException {
        // Overwrites signatureFile; an exception from signFile ends the loop, and the file keeps
        // only the lines written before it.
        try (PrintWriter outPrintWriter = new PrintWriter(signatureFile, "UTF-8")) {
            for (File file : listFiles) {
                byte[] signature = signFile(privateKey, file);
                LOGGER.log(Level.INFO, "Creating signature for file " + file);
                // URI relativize gives a forward-slash path relative to projectDir, e.g.
                // "res/a.png"; a file outside projectDir keeps its full path.
                String relativeFile = projectDir.toURI().relativize(file.toURI()).getPath();
                // Base64 output never contains "=>", so only the path can add an extra separator
                // to the line.
                outPrintWriter.println(relativeFile + SEPARATOR + encodeBase64(signature));
            }
        }
    }

    /**
     * Sign file with private key
     *
     * @param key
     * @param file
     * @return Signature byte array
     * @throws SignatureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static byte[] signFile(PrivateKey key, File file) throws SignatureException, IOException, NoSuchAlgorithmException, InvalidKeyException {
        Signature sign = Signature.getInstance(SIGNATURE_ALGORITHM);
        sign.initSign(key);
        try (FileInputStream fileStream = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fileStream)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; feeding 1024-byte chunks
            // keeps memory use fixed for large files.
            while ((len = bis.read(buffer)) > 0) {
                sign.update(buffer, 0, len);
            }
        }
        return sign.sign();
    }

    /**
     * Verify signature files
     *
     * @param publicKey
     * @param projectRoot
     * @param engineeringManifestFile
     * @return verification success or fail
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static boolean verifySignatures(PublicKey publicKey, File projectRoot, File engineeringManifestFile) throws InvalidKeyException, NoSuchAlgorithmException, IOException {
        // A null expected set skips the check that particular files appear in the manifest.
        return verifySignatures(publicKey, projectRoot, engineeringManifestFile, null);
    }

    /**
     * Verify signature files
     *
     * @param publicKey
     * @param projectRoot
     * @param engineeringManifestFile
     * @param expectedFiles
     * @return verification success or fail
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static boolean verifySignatures(PublicKey publicKey, File projectRoot, File engineeringManifestFile, Set<File> expectedFiles) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // A null or missing manifest falls through to the final return false.
        if ((engineeringManifestFile != null) && engineeringManifestFile.exists()) {
            Set<File> processedFiles = new HashSet<>();
            boolean success = true;
            List<String> textList = FileUtils.readLines(engineeringManifestFile, "UTF-8");
            for (String text : textList) {
                // A valid line splits into exactly two parts; a blank line or a path containing
                // the separator fails the whole verification at once.
                String[] textArray = text.split(SEPARATOR);
                if (textArray.length != 2) {
                    return false;
                }
                // Paths resolve against projectRoot, so the manifest stays valid when the project
                // directory moves.
                File file = new File(projectRoot, textArray[0]);
                String signatureString = textArray[1];
                try {
                    // File.equals compares path strings, so expected files must be built the same
                    // way, from projectRoot plus the manifest path, to be counted.
                    if ((expectedFiles != null) && (expectedFiles.contains(file))) {
                        processedFiles.add(file);
                    }
                    if (verifyFile(publicKey, file, decodeBase64(signatureString))) {
                        LOGGER.log(Level.INFO, "Signature verification for file " + file + " passed");
                    } else {
                        LOGGER.log(Level.SEVERE, "Signature verification for file " + file + " did not succeed");
                        // A bad signature or missing file clears success, but the loop goes on, so
                        // every remaining file is still checked and logged.
                        success = false;
                    }
                } catch (SignatureException e) {
                    LOGGER.log(Level.SEVERE, "Signature verification exception for file " + file, e);
                    // Unlike a plain mismatch, a SignatureException, e.g. from malformed signature
                    // bytes, ends verification at once.
                    return false;
                }
            }

            // processedFiles is a set, so a file listed twice counts once; e.g. three expected
            // files with two found gives 3 != 2 and fails.
            if ((expectedFiles != null) && (expectedFiles.size() != processedFiles.size())) {
                LOGGER.log(Level.SEVERE, "Some expected files were not found in the manifest so verification fails");
                success = false;
            }
            return success;
        }
        LOGGER.log(Level.SEVERE, "Signature file doesn't exist so verification fails");
        return false;
    }

    /**
     * Verify 1 file against signature
     *
     * @param publicKey
     * @param file
     * @param signature
     * @return true if the file matches the signature
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws SignatureException
     */
    public static boolean verifyFile(PublicKey publicKey, File file, byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException, IOException, SignatureException {
        // A missing path or a directory returns false instead of throwing, which lets
        // verifySignatures continue with the next line.
        if (!file.exists() || !file.isFile()) {
            LOGGER.log(Level.SEVERE, "File to verify does not exist " + file);
            return false;
        }

        Signature verifySignature = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifySignature.initVerify(publicKey);
        try (FileInputStream fileStream = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fileStream)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) > 0) {
                verifySignature.update(buffer, 0, len);
            }
        }
        // verify returns false on a mismatch but throws SignatureException when the signature
        // bytes are improperly encoded.
        return verifySignature.verify(signature);
    }

    /**
     * Encode byte[] in Base 64
     *
     * @param bytes
     * @return Base 64 encoded string
     */
    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeBase64String(bytes);
    }

    /**
     * Decode string in Base 64
     *
     * @param text
     * @return decoded bytes.
     */
    public static byte[] decodeBase64(String text) {
        return Base64.decodeBase64(text);
    }
}
