/*
 * Base for end-to-end tests of the packaged program. Before each test, makeDir creates a fresh run
 * folder inside a JUnit temporary folder, and subclasses put their inputs there with write. Then
 * run starts lib/script.jar in a child JVM with that folder as working directory and captures its
 * console into output. Finally, read and list inspect what the run produced.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the built program on a script in a temporary folder, as a user does.
 */
public abstract class ScriptTestCase {
    /**
     * The test JVM's working directory, taken as the project root; the jar path and AUTOMAP_HOME
     * are both resolved against it.
     */
    static final File HOME = new File(System.getProperty("user.dir")).getAbsoluteFile();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File dir;
    /** What the last run printed. */
    protected String output;
    /** Extra options for the program's JVM (e.g. -D settings). */
    protected final List<String> jvmOptions = new ArrayList<String>();

    @Before
    public void makeDir() throws IOException {
        dir = temp.newFolder("run");
    }

    /** Writes the script into the folder and runs it; returns the exit status. */
    protected int run(String script, String... extraArgs) throws Exception {
        write("script.xml", script);
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Duser.home=" + temp.getRoot(), "-Djava.awt.headless=true",
                "-jar", new File(HOME, "lib/script.jar").getPath(), "script.xml"));
        command.addAll(Arrays.asList(extraArgs));
        // The JVM options are inserted at index 1, right after the java executable, so they apply
        // to the JVM rather than to the program. For example, jvmOptions [-Dx=1] gives java -Dx=1
        // -Duser.home=... -jar lib/script.jar script.xml followed by extraArgs.
        command.addAll(1, jvmOptions);
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        builder.environment().put("AUTOMAP_HOME", HOME.getPath());
        // This also points user.home at the temporary root for any further JVM the program
        // launches, since such a JVM does not see the command line above.
        builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + temp.getRoot());
        File log = new File(temp.getRoot(), "output.log");
        // Together with redirectErrorStream, stdout and stderr both land in output.log, so output
        // holds error messages as well.
        builder.redirectOutput(log);
        Process process = builder.start();
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        return process.exitValue();
    }

    protected File write(String path, String content) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    /** The names of the files in a folder of the run, sorted. */
    protected List<String> list(String path) {
        String[] names = new File(dir, path).list();
        // A missing folder gives an empty list; sort(null) uses natural string order.
        List<String> list = names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
        list.sort(null);
        return list;
    }
}
