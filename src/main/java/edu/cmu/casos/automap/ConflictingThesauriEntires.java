/*
 * Records the first concept seen for each lower-cased term and prints a line whenever a later row
 * gives that term a different concept.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Child-JVM command: prints each term of the thesaurus args[0] that is mapped to more than one
 * concept.
 */
public class ConflictingThesauriEntires {
    public static void main(String[] args) throws IOException {
        Map<String, String> concepts = new HashMap<String, String>();
        for (String[] row : MasterThesaurus.rows(args[0])) {
            String term = MasterThesaurus.cell(row, 0).toLowerCase();
            String concept = MasterThesaurus.cell(row, 1);
            String before = concepts.putIfAbsent(term, concept);
            // before is null for the first row of a term, and the same concept in another case is
            // not counted as a conflict.
            if (before != null && !before.equalsIgnoreCase(concept)) {
                System.out.println("Conflicting entries: " + term + " -> " + before + " and " + concept);
            }
        }
    }
}
