/*
 * Turns a folder target into a file of the same name inside it, then moves the source there,
 * replacing any existing file.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Child-JVM command: moves the file args[0] into the folder args[1], or to that path when it is
 * not a folder.
 */
public class MoveFile {
    public static void main(String[] args) throws IOException {
        File source = new File(args[0]);
        File target = new File(args[1]);
        // A target that does not exist yet is used as the new file path.
        if (target.isDirectory()) {
            target = new File(target, source.getName());
        }
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
