package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.VisuObjectType;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A user.
 *
 */
public final class UserAccount extends ModelItem {

    /**
     * The object type of this implementation.
     */
    protected static final VisuObjectType USER_TYPE = VisuObjectType.USER;

    /**
     * The name of the JSON field which contains the password.
     */
    public static final String PASSWORD_KEY = "password";

    /**
     * The name of the JSON field which contains the salt.
     */
    public static final String SALT_KEY = "salt";

    /**
     * The name of the JSON field which contains the access level.
     */
    public static final String ACCESS_LEVEL_KEY = "accessLevel";

    /**
     * 24 random bytes encode to a 32-character Base64 salt string.
     */
    private static final int SALT_BYTES = 24;
    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    /**
     * Stored hashes depend on this count and the algorithm; changing either makes existing
     * passwords no longer match.
     */
    private static final int ITERATIONS = 1000;

    private String password;
    private String salt;
    private int accessLevel;

    /**
     * Constructs an empty user.
     */
    protected UserAccount() {
        super(USER_TYPE);
    }

    /**
     * Constructs a new user with the given name and password.
     *
     * @param name
     *            the name
     * @param password
     *            the password
     * @param accessLevel
     *            the access level
     * @throws NoSuchAlgorithmException
     *             thrown if {@link SecretKeyFactory} cannot find the algorithm
     * @throws InvalidKeySpecException
     *             thrown for invalid input to {@link PBEKeySpec}
     */
    public UserAccount(final String name, final String password, final int accessLevel)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        super(USER_TYPE, name, VisuUtils.newUuid());
        setPassword(password);
        setAccessLevel(accessLevel);
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Sets and hashes the given password.
     *
     * @param password
     *            the password
     * @throws NoSuchAlgorithmException
     *             thrown if {@link SecretKeyFactory} cannot find the algorithm
     * @throws InvalidKeySpecException
     *             thrown for invalid input to {@link PBEKeySpec}
     */
    public void setPassword(final String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        updateSalt();
        // A new salt is made on every password change, so the same password never gives the same
        // stored hash twice. The hash uses the UTF-8 bytes of the Base64 salt text, not the raw
        // random bytes, and verification has to do the same.
        this.password = hashPassword(password.toCharArray(), getSalt().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Erzeugt eine zufälliges Salt.
     *
     * @return the salt
     */
    private static byte[] randomBytes() {
        SecureRandom sr = new SecureRandom();
        byte[] result = new byte[SALT_BYTES];
        sr.nextBytes(result);
        return result;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(final int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getSalt() {
        return this.salt;
    }

    /**
     * Update the salt of the user.
     */
    private void updateSalt() {
        byte[] saltData = randomBytes();
        Base64.Encoder encoder = Base64.getEncoder();
        String encoded = encoder.encodeToString(saltData);
        // Base64 output is ASCII, so re-reading its bytes as UTF-8 leaves the string unchanged.
        this.salt = new String(encoded.getBytes(), StandardCharsets.UTF_8);
    }

    @Override
    protected void readFields(final JsonObject rootObject) throws ChainedException {
        super.readFields(rootObject);
        try {
            // Fields are set directly instead of through setPassword, so the stored hash and salt
            // are kept as read and not hashed again.
            this.accessLevel = JsonAccessor.getInt(rootObject, ACCESS_LEVEL_KEY);
            this.password = JsonAccessor.getString(rootObject, PASSWORD_KEY);
            this.salt = JsonAccessor.getString(rootObject, SALT_KEY);
        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + rootObject.toString(), e);
        }
    }

    /**
     * Calculates the hash of a password and salt.
     *
     * @param passwordToHash
     *            password
     * @param salt
     *            salt
     * @return hash
     * @throws NoSuchAlgorithmException
     *             thrown if {@link SecretKeyFactory} cannot find the algorithm
     * @throws InvalidKeySpecException
     *             thrown for invalid input to {@link PBEKeySpec}
     */
    protected static String hashPassword(final char[] passwordToHash, final byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] hashed = deriveKey(passwordToHash, salt, ITERATIONS);
        Base64.Encoder encoder = Base64.getEncoder();
        String encoded = encoder.encodeToString(hashed);
        // A 256-bit key is 32 bytes, which encode to a 44-character Base64 string.
        return new String(encoded.getBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Returns a derived key from a password and salt.
     *
     * @param passwordToHash
     *            password
     * @param salt
     *            salt
     * @param iterations
     *            iterations
     * @return the derived key
     * @throws NoSuchAlgorithmException
     *             thrown if {@link SecretKeyFactory} cannot find the algorithm
     * @throws InvalidKeySpecException
     *             thrown for invalid input to {@link PBEKeySpec}
     */
    private static byte[] deriveKey(final char[] passwordToHash, final byte[] salt, final int iterations)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key length is given in bits, 256 here.
        PBEKeySpec spec = new PBEKeySpec(passwordToHash, salt, iterations, 256);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey key = skf.generateSecret(spec);
        return key.getEncoded();
    }
}
