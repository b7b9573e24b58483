/*
 * Ranks concepts by the number in column 1 and keeps the smallest top set whose frequencies reach
 * the requested share of the total. conceptList and fraction also check PercentageOfFile's
 * arguments.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.List;

/**
 * Child-JVM command: writes the most frequent concepts of the concept list args[0] to args[1],
 * as many as reach the fraction args[2] (0 to 1) of all occurrences; the rest, the tail, is
 * dropped.
 */
public class TailRemover {
    public static void main(String[] args) throws IOException {
        List<String[]> rows = conceptList(args[0]);
        double fraction = fraction(args[2]);
        // concepts is a view of rows, so sorting it reorders the rows behind the header in place.
        // The final subList then takes the top of that sorted order.
        List<String[]> concepts = rows.subList(1, rows.size());
        concepts.sort((a, b) -> Double.compare(frequency(b), frequency(a)));
        double total = concepts.stream().mapToDouble(TailRemover::frequency).sum();
        double sum = 0;
        int keep = 0;
        // Adds rows until the running sum reaches fraction times the total. Example: frequencies
        // 5, 3, 2 with fraction 0.5 keep one row (5 of 10); fraction 0.6 keeps two.
        while (keep < concepts.size() && sum < fraction * total) {
            sum += frequency(concepts.get(keep++));
        }
        MasterThesaurus.write(args[1], rows.subList(0, 1 + keep));
    }

    private static double frequency(String[] row) {
        // A non-numeric column 1 throws NumberFormatException out of main.
        return Double.parseDouble(MasterThesaurus.cell(row, 1));
    }

    /** The rows of a concept list, its header first; exits with status 1 when it has none. */
    static List<String[]> conceptList(String path) throws IOException {
        List<String[]> rows = MasterThesaurus.read(path);
        // The first cell must read concept, in any case.
        if (rows.isEmpty() || !MasterThesaurus.cell(rows.get(0), 0).equalsIgnoreCase("concept")) {
            System.err.println(path + " is not a concept list.");
            System.exit(1);
        }
        return rows;
    }

    /** The fraction argument; exits with status 1 when it is not in (0, 1]. */
    static double fraction(String value) {
        double fraction = Double.parseDouble(value);
        // 0 is refused and 1 is allowed. A value that is not a number throws before this test.
        if (fraction <= 0 || fraction > 1) {
            System.err.println("The fraction " + value + " is not between 0 and 1.");
            System.exit(1);
        }
        return fraction;
    }
}
