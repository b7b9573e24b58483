/*
 * Builds a java command line for a class and its arguments and starts it in a separate JVM through
 * FrameworkLauncher, using the current working directory. The exit status is then logged and
 * returned.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.FrameworkLauncher;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Runs a class of the program in a child JVM.
 */
public class ScriptRunHelper {
    private static final Logger logger = Logger.getLogger(ScriptRunHelper.class);

    public static class Command {
        /**
         * Static hooks shared by every Command and replaceable as a whole; the environment hook
         * adds AUTOMAP_HOME only when Vars.AM3_HOME is set.
         */
        public static FrameworkLauncher.ProcessForwarder processForwarder = FrameworkLauncher::logLines;
        public static FrameworkLauncher.EnvironmentSetter environmentSetter = env -> {
            if (Vars.AM3_HOME != null) {
                env.put("AUTOMAP_HOME", Vars.AM3_HOME);
            }
        };

        public String heapSize;
        public String clazz;
        public String[] args;
        public String libs;
        public String operationName;

        /** Returns the child's exit status, 0 on success. */
        public int runCommand() {
            List<String> command = new ArrayList<String>();
            // heapSize goes in as one JVM argument as it stands, so it must be a whole option; the
            // command reads java [heapSize] -cp libs clazz args.
            if (heapSize != null && !heapSize.isEmpty()) {
                command.add(heapSize);
            }
            command.add("-cp");
            command.add(libs);
            command.add(clazz);
            if (args != null) {
                command.addAll(Arrays.asList(args));
            }
            // Uses the java launcher of the running JVM's own installation.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            int status = FrameworkLauncher.launchProcessBlocking(java, command, logger, processForwarder, environmentSetter,
                    new File(System.getProperty("user.dir")));
            logger.info(operationName + " finished with status " + status);
            return status;
        }
    }
}
