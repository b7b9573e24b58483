/*
 * Exposes the JVM's temporary folder as TEMP_DIRECTORY and creates it, if missing, when the class
 * first loads.
 */
package edu.cmu.casos.script;

import java.io.File;

/**
 * Holds the folder where the run keeps scratch files.
 */
public class GlobalEventManager {
    public static final String TEMP_DIRECTORY = System.getProperty("java.io.tmpdir");

    static {
        new File(TEMP_DIRECTORY).mkdirs();
    }
}
