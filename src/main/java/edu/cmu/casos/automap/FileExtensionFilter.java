/*
 * Matches regular files by a lower-cased name suffix built once from the extension; folders never
 * match.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts regular files whose name ends with "." and the extension, in any case.
 */
public class FileExtensionFilter implements FileFilter {
    private final String suffix;

    public FileExtensionFilter(String extension) {
        // The extension is given without its dot, so "csv" matches a.CSV.
        suffix = "." + extension.toLowerCase();
    }

    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(suffix);
    }
}
