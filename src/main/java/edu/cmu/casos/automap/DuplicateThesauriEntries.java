/*
 * Keys each row by its lower-cased term and concept and prints the key every time it has been seen
 * before, so a row that appears three times prints twice.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Child-JVM command: prints each row of the thesaurus args[0] that repeats an earlier row.
 */
public class DuplicateThesauriEntries {
    public static void main(String[] args) throws IOException {
        Set<String> seen = new HashSet<String>();
        for (String[] row : MasterThesaurus.rows(args[0])) {
            String entry = MasterThesaurus.cell(row, 0).toLowerCase() + "," + MasterThesaurus.cell(row, 1).toLowerCase();
            if (!seen.add(entry)) {
                System.out.println("Duplicate entry: " + entry);
            }
        }
    }
}
