/*
 * Creates the target's parent folders when it has a parent, then copies the source over the
 * target, replacing any file already there.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Child-JVM command: copies the file args[0] to args[1], creating its folders.
 */
public class CopyFile {
    public static void main(String[] args) throws IOException {
        File target = new File(args[1]);
        // The absolute form is used because a bare file name has no parent.
        if (target.getAbsoluteFile().getParentFile() != null) {
            target.getAbsoluteFile().getParentFile().mkdirs();
        }
        Files.copy(new File(args[0]).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
