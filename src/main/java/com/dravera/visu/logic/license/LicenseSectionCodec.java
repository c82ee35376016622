package com.dravera.visu.logic.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.CryptoKeys;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.RsaSignatures;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.adapters.GsonFactory;
import com.dravera.visu.model.model.adapters.LedgerEntryDeserializer;
import com.dravera.visu.model.model.adapters.LicensedProjectDeserializer;
import com.dravera.visu.model.model.licensing.LedgerEntry;
import com.dravera.visu.model.model.licensing.LicensedProject;

import java.util.Collections;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Encode project's licensing data to encrypted strings and vice versa
 */
public final class LicenseSectionCodec {
    /**
     * Do not create objects of this type
     */
    private LicenseSectionCodec() {
        // Does not host any instance code
    }

    /**
     * Decode {@link Project license section} into {@link LicensedProject} structure(valid or corrupted)
     * @param project The project for which to decode license section data
     * @param encryptedLicenseSectionData License section entry from project's JSON file
     * @return Licensed Project structure
     */
    public static LicensedProject decodeLicenseSection(Project project, String encryptedLicenseSectionData) {
        return decodeLicenseSection(project.getId(), encryptedLicenseSectionData);
    }

    /**
     * Decode {@link Project license section} into {@link LicensedProject} structure(valid or corrupted)
     * @param projectId UUID of the project for which to decode license section data
     * @param encryptedLicenseSectionData License section entry from project's JSON file
     * @return Licensed Project structure
     */
    public static LicensedProject decodeLicenseSection(UUID projectId, String encryptedLicenseSectionData) {
        if (encryptedLicenseSectionData == null || encryptedLicenseSectionData.isEmpty()) {
            AppLogger.log(Level.SEVERE, "License data section is empty and cannot be processed");
            return null;
        }

        // Try to decrypt the license section with a key derived from the project's id
        byte[] encryptedContent = RsaSignatures.decodeBase64(encryptedLicenseSectionData);
        byte[] plainContent = RsaSignatures.decipher(CryptoKeys.deriveKeyFromUuid(projectId), encryptedContent);


        if (plainContent == null) {
            AppLogger.log(Level.SEVERE, "Cannot decrypt license section data may be lost");
            return null;
        }

        // Decode the plain content and parse the JSON inside it
        String jsonString = new String(plainContent, CryptoKeys.getCharset());
        try {
            return parseLicenseSection(JsonAccessor.asObject(new JsonParser().parse(jsonString)));
        } catch (ChainedException | JsonSyntaxException ex) {
            AppLogger.log(Level.SEVERE, "License data section is invalid");
            return null;
        }
    }

    /**
     * Parse project license section
     * @param jsonObject The entire license section
     * @return The parsed {@link LicensedProject}
     */
    private static LicensedProject parseLicenseSection(JsonObject jsonObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Register the licensing adapters
        gsonBuilder.registerTypeAdapter(LicensedProject.class, new LicensedProjectDeserializer());
        gsonBuilder.registerTypeAdapter(LedgerEntry.class, new LedgerEntryDeserializer());
        Gson gson = gsonBuilder.create();

        // Parse the JSON object
        return gson.fromJson(jsonObject, LicensedProject.class);
    }

    /**
     * Encode licensing data contained in {@link LicensedProject} to a string to place in license section of project's
     * JSON file
     * @param project The project for which to produce license section enntry
     * @param licensedProject The licensed project
     * @return The encoded string, or an empty string on error
     */
    public static String encodeLicenseSection(Project project, LicensedProject licensedProject) {
        return encodeLicenseSection(project.getId(), licensedProject);
    }

    /**
     * Encode licensing data contained in {@link LicensedProject} to a string to place in license section of project's
     * JSON file
     * @param projectId The UUID of the project for which to produce license section enntry
     * @param licensedProject The licensed project
     * @return The encoded string, or an empty string on error
     */
    public static String encodeLicenseSection(UUID projectId, LicensedProject licensedProject) {
        // Produce JSON data
        byte[] licenseSectionBytes = GsonFactory.createBasicGson(
                Collections.emptyList(), Collections.emptyList())
                .toJsonTree(licensedProject).toString().getBytes(CryptoKeys.getCharset());

        // Encrypt it with a key derived from the project's id.
        byte[] encryptedContent = RsaSignatures.encipher(
                CryptoKeys.deriveKeyFromUuid(projectId),
                licenseSectionBytes);

        if (encryptedContent == null) {
            AppLogger.log(Level.SEVERE, "Cannot encrypt license data may be lost");
            return "";
        }

        return RsaSignatures.encodeBase64(encryptedContent);
    }
}
