/*
 * Turns each data row of a CSV file into its own text file, and into rows of one shared attribute
 * CSV, using four command-line arguments. main reads all rows through MasterThesaurus.read and
 * resolves the two column lists against the header with columns. It then walks the data rows in
 * order, writing each text at once and gathering attribute rows in memory until one final
 * MasterThesaurus.write. An empty file or an unknown column name ends the process with status 1
 * before anything is written.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Child-JVM command that splits a semi-structured CSV file (a header row, then one record a row).
 * Args: the structured columns and the free-text columns (header names, comma-separated), the CSV
 * file and the output folder. Row k's free-text cells, one a line, become the text
 * {@code <base>_<k>.txt}; its structured cells become the rows {@code <base>_<k>,column,value}
 * of the attribute file {@code attributes/<base>.csv} in the output folder.
 */
public class CSVExtractor {
    public static void main(String[] args) throws IOException {
        File input = new File(args[2]);
        List<String[]> rows = MasterThesaurus.read(input.getPath());
        if (rows.isEmpty()) {
            System.err.println(input + " has no header row.");
            System.exit(1);
        }
        int[] structured = columns(rows.get(0), args[0]);
        int[] free = columns(rows.get(0), args[1]);
        // Strips only the last extension: "data.csv" gives "data", "a.b.csv" gives "a.b", and a
        // name with no dot is kept whole.
        String base = input.getName().replaceFirst("\\.[^.]*$", "");
        File out = new File(args[3]);
        // mkdirs also creates the output folder itself, which the text files written in the loop
        // need.
        new File(out, "attributes").mkdirs();
        List<String[]> attributes = new ArrayList<String[]>();
        // Starting at 1 skips the header, so the first data row is named base_1 and the numbers
        // follow the file's row order.
        for (int k = 1; k < rows.size(); k++) {
            String name = base + "_" + k;
            StringBuilder text = new StringBuilder();
            for (int column : free) {
                text.append(MasterThesaurus.cell(rows.get(k), column)).append('\n');
            }
            Files.write(new File(out, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            for (int column : structured) {
                // The column name comes from the header, not the argument, so asking for "Date"
                // against header "date" stores "date".
                attributes.add(new String[] {name, rows.get(0)[column].trim(), MasterThesaurus.cell(rows.get(k), column)});
            }
        }
        // Written once, after the loop; with only a header row the list is empty.
        MasterThesaurus.write(new File(out, "attributes" + File.separator + base + ".csv").getPath(), attributes);
    }

    /** The indexes of the named columns (names compared trimmed, ignoring case); exits 1 on an unknown name. */
    private static int[] columns(String[] header, String names) {
        // "id, Date" splits into "id" and " Date"; the trims in the comparison make the space
        // harmless.
        String[] wanted = names.split(",");
        int[] columns = new int[wanted.length];
        for (int i = 0; i < wanted.length; i++) {
            columns[i] = -1;
            // The scan does not stop at a match, so when two header cells match, the last one is
            // used.
            for (int c = 0; c < header.length; c++) {
                if (header[c].trim().equalsIgnoreCase(wanted[i].trim())) {
                    columns[i] = c;
                }
            }
            if (columns[i] < 0) {
                System.err.println("No column \"" + wanted[i].trim() + "\" in the CSV header.");
                System.exit(1);
            }
        }
        return columns;
    }
}
