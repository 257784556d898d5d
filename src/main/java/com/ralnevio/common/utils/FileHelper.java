/*
 * Reads a whole file into one array through java.nio; IOException is rethrown as
 * UncheckedIOException, so callers need no throws clause.
 */
package com.ralnevio.common.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileHelper {
    private FileHelper() {
    }

    /** The whole file; a read failure is thrown unchecked. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
