/*
 * Merges networks folder by folder, matching files by name. Each XML file of the first folder is
 * read, merged with its namesake from the second folder when there is one, and written under the
 * same name to the third. Files found only in the second folder are not written.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.script.MetaNetwork;
import java.io.File;

/**
 * Child-JVM command: for each network file of folder args[0], writes its union with the file of
 * the same name in folder args[1] (when there is one) into folder args[2]. A file that is not a
 * network is reported and skipped.
 */
public class PairwiseUnion {
    public static void main(String[] args) throws Exception {
        File[] files = new File(args[0]).listFiles(new FileExtensionFilter("xml"));
        if (files == null) {
            System.err.println(args[0] + " is not a folder.");
            System.exit(1);
        }
        new File(args[2]).mkdirs();
        for (File a : files) {
            try {
                MetaNetwork union = MetaNetwork.read(a);
                File b = new File(args[1], a.getName());
                if (b.isFile()) {
                    union.merge(MetaNetwork.read(b));
                }
                union.write(new File(args[2], a.getName()));
            } catch (Exception e) {
                // A failure while reading either file, merging or writing lands here, and the loop
                // goes on with the next file.
                System.err.println("Skipped, not a network: " + a + " (" + e.getMessage() + ")");
            }
        }
    }
}
