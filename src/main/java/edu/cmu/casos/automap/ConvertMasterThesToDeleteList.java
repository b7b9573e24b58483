/*
 * Reads the master thesaurus, or exits with status 1 if its header check fails, and writes the
 * trimmed term of every row whose delete cell is y (in any case) as one line each.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Child-JVM command: writes the delete list of the master thesaurus args[0] to args[1]: the
 * terms marked y, one a line.
 */
public class ConvertMasterThesToDeleteList {
    public static void main(String[] args) throws IOException {
        List<String> terms = new ArrayList<String>();
        for (String[] row : MasterThesaurus.masterRows(args[0])) {
            if (MasterThesaurus.cell(row, 3).equalsIgnoreCase("y")) {
                terms.add(MasterThesaurus.cell(row, 0));
            }
        }
        Files.write(Paths.get(args[1]), terms, StandardCharsets.UTF_8);
    }
}
