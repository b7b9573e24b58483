/*
 * Copies the files of one folder to another, dropping a fixed number of leading lines from each.
 * Lines are found by scanning bytes, so the rest of every file is kept byte for byte.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Child-JVM command {@code -n<lines> in out}: writes each visible file directly in folder in to
 * folder out under the same name, without its first lines.
 */
public class StripHeader {
    public static void main(String[] args) throws IOException {
        // The first argument is -n followed by the count: -n3 gives 3.
        int lines = Integer.parseInt(args[0].substring(2).trim());
        File[] files = new File(args[1]).listFiles(file -> file.isFile() && !file.isHidden());
        if (files == null) {
            System.err.println(args[1] + " is not a folder.");
            System.exit(1);
        }
        new File(args[2]).mkdirs();
        for (File file : files) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int start = 0;
            // Each pass moves past the next newline. A CR before it goes with its line, and a file
            // with fewer lines than the count ends up empty.
            for (int line = 0; line < lines && start < bytes.length; line++) {
                while (start < bytes.length && bytes[start++] != '\n') {
                }
            }
            Files.write(new File(args[2], file.getName()).toPath(), Arrays.copyOfRange(bytes, start, bytes.length));
        }
    }
}
