/*
 * Polls a progress monitor every 250 ms on a daemon thread. When the monitor reports a cancel, it
 * destroys the child process in Vars.process and exits with status 2. Until setProgressMonitor
 * supplies a monitor, the loop only sleeps; Stop ends the loop and closes the monitor.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import org.apache.log4j.Logger;

/**
 * Watches the progress window: when the user cancels, it stops the running child process and
 * ends the program with status 2.
 */
public class ProcessTerminator extends Thread {
    private static final Logger logger = Logger.getLogger(ProcessTerminator.class);
    private ScriptProgressMonitor monitor;
    private volatile boolean running = true;

    public ProcessTerminator() {
        // Daemon, so a terminator that is still polling never keeps the JVM alive after the script
        // ends.
        setDaemon(true);
    }

    public void setProgressMonitor(ScriptProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public void run() {
        while (running) {
            if (monitor != null && monitor.isCanceled()) {
                logger.info("The script was cancelled.");
                if (Vars.process != null) {
                    Vars.process.destroy();
                }
                System.exit(2);
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void Stop() {
        running = false;
        // The interrupt cuts the sleep short, so run returns at once instead of waiting out the
        // 250 ms.
        interrupt();
        if (monitor != null) {
            monitor.close();
        }
    }
}
