/*
 * Files.move without options fails when the target exists, and the exception escapes main.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Child-JVM command: renames the file args[0] to args[1].
 */
public class RenameFile {
    public static void main(String[] args) throws IOException {
        Files.move(new File(args[0]).toPath(), new File(args[1]).toPath());
    }
}
