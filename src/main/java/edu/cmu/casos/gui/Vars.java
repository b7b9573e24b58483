/*
 * Mutable static settings that any code can read or assign.
 */
package edu.cmu.casos.gui;

/**
 * Settings shared by the whole run: install folders, the heap size handed to child JVMs and the
 * child process now running.
 */
public class Vars {
    public static String AM3_HOME;
    public static String lib;
    public static String etc;
    /**
     * A ready JVM option string that caps the heap at 1024 MB.
     */
    public static String heapSize = "-Xmx1024m";
    /**
     * Set by FrameworkLauncher while a child runs and reset to null when it returns.
     */
    public static Process process;
    public static String workSpace = System.getProperty("java.io.tmpdir");
    public static String textDirection = "LT";
}
