/*
 * Keeps each master row that has a concept and whose delete cell is not y, and writes its trimmed
 * term and concept as a two-column CSV with no header. A file that fails the header check exits
 * with status 1.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Child-JVM command: writes the generalization thesaurus (term,concept) of the master
 * thesaurus args[0] to args[1]: the rows that are not deleted and have a concept.
 */
public class ConvertMasterThesToGenThes {
    public static void main(String[] args) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String[] row : MasterThesaurus.masterRows(args[0])) {
            if (!MasterThesaurus.cell(row, 1).isEmpty() && !MasterThesaurus.cell(row, 3).equalsIgnoreCase("y")) {
                out.add(new String[] {MasterThesaurus.cell(row, 0), MasterThesaurus.cell(row, 1)});
            }
        }
        MasterThesaurus.write(args[1], out);
    }
}
