/*
 * Keeps the leading share of a concept list in file order, without sorting.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.List;

/**
 * Child-JVM command: writes the first args[2] fraction (0 to 1) of the rows of the concept list
 * args[0] to args[1], keeping its header.
 */
public class PercentageOfFile {
    public static void main(String[] args) throws IOException {
        List<String[]> rows = TailRemover.conceptList(args[0]);
        double fraction = TailRemover.fraction(args[2]);
        // Rounds up over the rows after the header: 10 concepts at 0.25 keep ceil(2.5) = 3.
        int keep = (int) Math.ceil(fraction * (rows.size() - 1));
        MasterThesaurus.write(args[1], rows.subList(0, 1 + keep));
    }
}
