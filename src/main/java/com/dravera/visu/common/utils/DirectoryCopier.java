package com.dravera.visu.common.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

public final class DirectoryCopier extends SimpleFileVisitor {
    /**
     * Source directory root to copy
     */
    private Path sourceRoot = null;
    /**
     * Destination directory root to copy to
     */
    private final Path targetRoot;

    /**
     * Constructor
     *
     * @param target Destination directory root to copy to
     */
    public DirectoryCopier(Path target) {
        targetRoot = target;
    }

    /**
     * The first visited directory becomes the source root; every later one is created below the target root.
     */
    public FileVisitResult createDirectory(Path sourceDir, final BasicFileAttributes attrs) throws IOException {
        if (sourceRoot == null) {
            sourceRoot = sourceDir;
        } else {
            Files.createDirectories(targetRoot.resolve(sourceRoot.relativize(sourceDir)));
        }
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult copyFile(Path file, final BasicFileAttributes attrs) throws IOException {
        Path targetFile = targetRoot.resolve(sourceRoot.relativize(file));
        Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Object file, final BasicFileAttributes attrs) throws IOException {
        return copyFile((Path) file, attrs);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, final BasicFileAttributes attrs) throws IOException {
        return createDirectory((Path) dir, attrs);
    }
}
