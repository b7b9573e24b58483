/*
 * Runs one external program to completion. It builds the command, lets a callback adjust the
 * environment and starts the process. It then publishes the process in Vars.process so other code
 * can reach it, drains its merged output and waits for the exit status. Vars.process is cleared
 * however the call ends.
 */
package edu.cmu.casos.logging;

import edu.cmu.casos.gui.Vars;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Starts a program, keeps it in Vars.process while it runs and waits for it.
 */
public class FrameworkLauncher {
    private static final Logger logger = Logger.getLogger(FrameworkLauncher.class);

    /** Hands a running process's output on. */
    public interface ProcessForwarder {
        void forward(Process process, Logger log);
    }

    /** Fills the environment of a process before it starts. */
    public interface EnvironmentSetter {
        void setup(Map<String, String> environment);
    }

    /** Returns the exit status, or -1 when the program could not be run. */
    public static int launchProcessBlocking(String program, List<String> args, Logger log, ProcessForwarder forwarder,
            EnvironmentSetter environmentSetter, File workingDir) {
        List<String> command = new ArrayList<String>();
        command.add(program);
        command.addAll(args);
        // stderr is merged into stdout so one stream carries all output. A null workingDir keeps
        // the current directory.
        ProcessBuilder builder = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true);
        if (environmentSetter != null) {
            // The map starts as a copy of this JVM's environment. Entries set or removed here
            // affect only the child.
            environmentSetter.setup(builder.environment());
        }
        try {
            Process process = builder.start();
            Vars.process = process;
            // The output has to be read to its end before waitFor, or a child that fills the pipe
            // buffer blocks. A forwarder must therefore read to end of stream, as logLines does.
            if (forwarder != null) {
                forwarder.forward(process, log);
            } else {
                // Without a forwarder, the output is copied to this JVM's stdout until the child
                // closes it.
                process.getInputStream().transferTo(System.out);
            }
            return process.waitFor();
        } catch (IOException e) {
            logger.error("Could not run " + program + ": " + e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            Vars.process = null;
        }
    }

    /** Writes each line a process prints to the log. */
    public static void logLines(Process process, Logger log) {
        // Decodes with the platform default charset. It returns when the child closes its output,
        // normally at exit.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null;) {
                log.info(line);
            }
        } catch (IOException e) {
            log.warn("Lost the output of a child process: " + e.getMessage());
        }
    }
}
