/*
 * Copies a folder tree depth first, creating folders as needed. It goes on after a failure and
 * reports the overall result.
 */
package edu.cmu.casos.gui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.apache.log4j.Logger;

/**
 * Copies the contents of a folder, sub-folders included, into another folder.
 */
public class CopyFiles {
    private static final Logger logger = Logger.getLogger(CopyFiles.class);

    /** Returns false when something could not be copied. */
    public static boolean copyFiles(String source, String destination) {
        File[] files = new File(source).listFiles();
        if (files == null) {
            logger.error("Cannot copy from " + source + ": not a folder.");
            return false;
        }
        File target = new File(destination);
        target.mkdirs();
        boolean ok = true;
        for (File file : files) {
            File copy = new File(target, file.getName());
            if (file.isDirectory()) {
                // The &= keeps any earlier false while still copying the sub-folder.
                ok &= copyFiles(file.getPath(), copy.getPath());
                continue;
            }
            try {
                // REPLACE_EXISTING overwrites a file already at the target.
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                logger.error("Cannot copy " + file + ": " + e.getMessage());
                ok = false;
            }
        }
        return ok;
    }

    public static void main(String[] args) {
        // The result becomes the exit status for the parent process: 0 on success, 1 otherwise.
        System.exit(copyFiles(args[0], args[1]) ? 0 : 1);
    }
}
