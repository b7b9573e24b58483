/*
 * Prints every row whose term or concept is empty, with its line number counted from the file's
 * first line, including the master header when there is one.
 */
package edu.cmu.casos.automap;

import java.io.IOException;

/**
 * Child-JVM command: prints each row of the thesaurus args[0] that lacks its term or its
 * concept.
 */
public class MissingThesauriEntries {
    public static void main(String[] args) throws IOException {
        int line = MasterThesaurus.isCorrectFormat(args[0], false) ? 1 : 0;
        for (String[] row : MasterThesaurus.rows(args[0])) {
            line++;
            if (MasterThesaurus.cell(row, 0).isEmpty() || MasterThesaurus.cell(row, 1).isEmpty()) {
                System.out.println("Missing entry on line " + line + ": " + String.join(",", row));
            }
        }
    }
}
