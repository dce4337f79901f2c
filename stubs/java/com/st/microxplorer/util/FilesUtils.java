/*
 * Stand-in for the host application (not part of the plug-in): file helpers.
 */
package com.st.microxplorer.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FilesUtils {

    /** A new temporary file, deleted when the program ends */
    public static File getTempFile(String suffix) {
        try {
            File file = File.createTempFile("pinout", suffix);
            file.deleteOnExit();
            return file;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
