/*
 * Loads the concept list through TailRemover.conceptList, keeps its first row and the rows whose
 * fourth cell is empty, writes them, and prints how many rows it kept besides the first.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.List;

/**
 * Child-JVM command: writes the rows of the meta list args[0] that have no node class (column
 * meta_ontology) to args[1], with the header.
 */
public class Noncategorized {
    public static void main(String[] args) throws IOException {
        List<String[]> rows = TailRemover.conceptList(args[0]);
        rows.subList(1, rows.size()).removeIf(row -> !MasterThesaurus.cell(row, 3).isEmpty());
        MasterThesaurus.write(args[1], rows);
        System.out.println((rows.size() - 1) + " noncategorized entries.");
    }
}
