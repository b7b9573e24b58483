/*
 * Uses the XML file when it is readable. Otherwise it sets up log4j's basic console logging and
 * warns through it.
 */
package edu.cmu.casos.logging;

import java.io.File;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configures log4j from an XML file, or to the console when the file cannot be read.
 */
public class Log4jWrapperDOMConfigurator {
    public static void configure(String path) {
        if (new File(path).canRead()) {
            DOMConfigurator.configure(path);
        } else {
            BasicConfigurator.configure();
            // The warning is logged after BasicConfigurator has run, so it has an appender to
            // reach.
            Logger.getLogger(Log4jWrapperDOMConfigurator.class).warn("Logging configuration " + path + " not found; logging to the console.");
        }
    }
}
