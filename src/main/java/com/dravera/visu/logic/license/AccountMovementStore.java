package com.dravera.visu.logic.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.CryptoKeys;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.RsaSignatures;
import com.dravera.visu.model.model.adapters.GsonFactory;
import com.dravera.visu.model.model.adapters.LedgerEntryDeserializer;
import com.dravera.visu.model.model.licensing.Ledger;
import com.dravera.visu.model.model.licensing.LedgerEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.logging.Level;

/**
 * A class used to keep the account movements ledger as an encrypted JSON structure stored in "account-movement.dat" file
 */
@SuppressWarnings("squid:S1118")
public class AccountMovementStore {
    private static final String ACCOUNT_MOVEMENT_FILE_NAME = "account-movement.dat";
    private static final String ENCRYPTION_KEY = "<ledger-encryption-key>";
    private static Ledger cachedLedger;

    /**
     * Get the cached account movements ledger.
     * If the ledger file does not exist yet, an empty ledger is created
     * @return The ledger, or null if it cannot be loaded or created
     */
    public static Ledger getAccountMovements() {
        if (cachedLedger == null) {
            cachedLedger = loadLedger(getAccountMovementFile());
            if (cachedLedger == null) {
                AppLogger.log(Level.SEVERE, "Cannot create account movement file");
            }
        }

        return cachedLedger;
    }

    /**
     * Get the {@link File} object representing the account movement file stored in operational data directory
     * @return The account movement file {@link File} object
     */
    public static File getAccountMovementFile() {
        File appDir = new File(ConfigFileConstants.getDataFolder());
        return new File(appDir, ACCOUNT_MOVEMENT_FILE_NAME).getAbsoluteFile();
    }

    /**
     * Add a new entry to the ledger and flush it to disk
     * @param entry The ledger entry to append
     */
    public static void addEntry(LedgerEntry entry) {
        if (entry != null) {
            Ledger ledger = getAccountMovements();
            AppLogger.log(Level.INFO, "Adding accounts movement entry " + entry.toString());
            ledger.addEntry(entry);
            writeLedger(getAccountMovementFile(), ledger);
        }
    }

    /**
     * Write the given {@link Ledger} object to given file
     * This function does not update the cached ledger
     * @param file The {@link File} object
     * @param ledger The ledger to serialize and store on disk
     * @return True if ledger file was written successfully, false on error
     */
    public static boolean writeLedger(File file, Ledger ledger) {
        byte[] plainText = GsonFactory.createBasicGson(
                Collections.emptyList(), Collections.emptyList())
                .toJsonTree(ledger).toString().getBytes(CryptoKeys.getCharset());
        byte[] encryptedBytes = RsaSignatures.encipher(CryptoKeys.deriveAesKey(ENCRYPTION_KEY), plainText);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(encryptedBytes);
        } catch (IOException ex) {
            AppLogger.log(Level.SEVERE, "Cannot write to accounts movement file " + file.toString());
            return false;
        }

        return true;
    }

    /**
     * Read account movements ledger from file. This method does not use the cached ledger,
     * @param file The ledger file
     * @return Account movements ledger or null on error
     */
    public static Ledger readLedger(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            AppLogger.log(Level.SEVERE, "Cannot read to accounts movement file because it is not a file");
            return null;
        }

        final int fileSize = (int) file.length();
        byte[] encryptedBytes = new byte[fileSize];

        try (FileInputStream inputStream = new FileInputStream(file)) {
            if (inputStream.read(encryptedBytes) != fileSize) {
                AppLogger.log(Level.SEVERE, "Cannot read bytes from accounts movement file " + file.toString());
                return null;
            }
        } catch (IOException ex) {
            AppLogger.log(Level.SEVERE, "Cannot read to accounts movement file " + file.toString());
            return null;
        }

        byte[] plainBytes = RsaSignatures.decipher(CryptoKeys.deriveAesKey(ENCRYPTION_KEY), encryptedBytes);
        String plainText = new String(plainBytes, CryptoKeys.getCharset());

        try {
            return parseLedger(JsonAccessor.asObject(new JsonParser().parse(plainText)));
        } catch (ChainedException | JsonSyntaxException ex) {
            AppLogger.log(Level.SEVERE, "Account movements ledger is invalid");
            return null;
        }
    }

    /**
     * Load account movements ledger
     * @param file The file to load ledger from
     * @return Ledger object if file exists and parsed successfully or null on error
     */
    public static Ledger loadLedger(File file) {
        if (file == null) {
            return null;
        }

        if (file.exists()) {
            return readLedger(file);
        } else {
            AppLogger.log(Level.INFO, "Ledger file " + file.toString() + " does not exist so it will be created");
        }

        Ledger ledger = new Ledger();
        if (!writeLedger(file, ledger)) {
            return null;
        }

        return ledger;
    }

    /**
     * Parse JSON object to a ledger
     * @param jsonObject The JSON object
     * @return The parsed ledger object
     */
    private static Ledger parseLedger(JsonObject jsonObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Register the ledger entry adapter
        gsonBuilder.registerTypeAdapter(LedgerEntry.class, new LedgerEntryDeserializer());
        Gson gson = gsonBuilder.create();

        // Parse the JSON object
        return gson.fromJson(jsonObject, Ledger.class);
    }
}
