/*
 * Checks its two arguments, then hands both folders to ProcessingUtilities.properties.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.script.ProcessingUtilities;
import java.io.File;
import org.apache.log4j.Logger;

/**
 * Child-JVM command: writes the properties file of each text of folder args[0] into folder
 * args[1], as ProcessingUtilities.properties does.
 */
public class Properties {
    private static final Logger logger = Logger.getLogger(Properties.class);

    public static void main(String[] args) {
        // Needs at least two arguments and an existing text folder. Otherwise it logs the usage
        // and exits with status 1 before any work.
        if (args.length < 2 || !new File(args[0]).isDirectory()) {
            logger.error("Usage: Properties <text folder> <output folder>; the text folder must exist.");
            System.exit(1);
        }
        new ProcessingUtilities().properties(args[0], args[1]);
    }
}
