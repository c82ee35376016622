package com.dravera.visu.common.utils;

import com.google.gson.GsonBuilder;
import com.dravera.visu.logic.gson.TypeExclusionStrategy;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

public final class ChecksumUtils {
    /**
     * Private constructor
     */
    private ChecksumUtils() {
    }

    public static String hashModel(Project project) {
        return DigestUtils.md5Hex(new GsonBuilder().addSerializationExclusionStrategy(new TypeExclusionStrategy()).create().toJsonTree(project).toString());
    }

    /**
     * Generate MD5 hash of File
     *
     * @param file The file to hash
     * @return The MD5 hash
     * @throws IOException Fail to build the MD5 hash
     */
    public static String hashFile(File file) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(file)){
            return hashStream(inputStream);
        }
    }

    /**
     * Generate MD5 hash of InputStream
     *
     * @param inputStream The InputStream to hash
     * @return The MD5 hash
     * @throws IOException Fail to build the MD5 hash
     */
    public static String hashStream(InputStream inputStream) throws IOException {
        return DigestUtils.md5Hex(inputStream);
    }
}
