/*
 * Loads the delete list as trimmed, lower-cased terms, drops the thesaurus rows whose first cell
 * matches one of them in any case, and writes the remaining rows.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Child-JVM command: writes the thesaurus args[1] to args[2] without the rows whose term is in
 * the delete list args[0].
 */
public class DeleteListThesauri {
    public static void main(String[] args) throws IOException {
        Set<String> delete = new HashSet<String>();
        for (String term : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            delete.add(term.trim().toLowerCase());
        }
        List<String[]> rows = MasterThesaurus.read(args[1]);
        // Filtering starts at row 1 when there is a master header, so the header is kept. removeIf
        // on the subList removes from rows itself.
        int first = MasterThesaurus.isCorrectFormat(args[1], false) ? 1 : 0;
        rows.subList(first, rows.size()).removeIf(row -> delete.contains(MasterThesaurus.cell(row, 0).toLowerCase()));
        MasterThesaurus.write(args[2], rows);
    }
}
