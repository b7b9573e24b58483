/*
 * Holds the CSV helpers shared by the thesaurus commands. read loads a whole UTF-8 file with
 * opencsv, write puts rows back with minimal quoting, and isCorrectFormat tells a master from
 * other thesauri by its first row so that rows and masterRows can drop that header. cell trims
 * cells and pads short rows, so callers can index any column. isCorrectFormat reads the file
 * itself, so rows and masterRows read it twice.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * The master thesaurus: a CSV whose header is term,concept,node_class,delete, then optional
 * attribute columns named by their header cells.
 */
public class MasterThesaurus {
    private static final Logger logger = Logger.getLogger(MasterThesaurus.class);
    public static final String[] HEADER = {"term", "concept", "node_class", "delete"};

    /** True when path is a readable CSV with the master header; when log is set, says why not. */
    public static boolean isCorrectFormat(String path, boolean log) {
        try {
            List<String[]> rows = read(path);
            // A header with extra attribute columns passes. One with fewer than four cells fails
            // before any cell is compared.
            boolean ok = !rows.isEmpty() && rows.get(0).length >= HEADER.length;
            for (int i = 0; ok && i < HEADER.length; i++) {
                // Cells are trimmed and compared ignoring case, and the loop stops at the first
                // mismatch.
                ok = HEADER[i].equalsIgnoreCase(rows.get(0)[i].trim());
            }
            if (!ok && log) {
                logger.error(path + " does not start with the header term,concept,node_class,delete.");
            }
            return ok;
        } catch (IOException e) {
            if (log) {
                logger.error("Cannot read " + path + ": " + e.getMessage());
            }
            return false;
        }
    }

    /** Every row of a UTF-8 CSV file, the header included. */
    public static List<String[]> read(String path) throws IOException {
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            return reader.readAll();
        }
    }

    /** Writes rows as a UTF-8 CSV file, quoting only the cells that need it. */
    public static void write(String path, List<String[]> rows) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                // Each row is written with its own cell count, so rows of different lengths keep
                // their lengths.
                sb.append(i == 0 ? "" : ",").append(csvField(row[i]));
            }
            sb.append('\n');
        }
        // Replaces any file at path with the whole text at once. The last row also ends with a
        // newline.
        Files.write(Paths.get(path), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Quotes a CSV field when it holds a comma, a quote or a line break. */
    public static String csvField(String value) {
        // Only commas, double quotes and line feeds cause quoting, and inner quotes are doubled:
        // a"b becomes "a""b".
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /** The rows of a thesaurus of any kind, without the header of a master thesaurus. */
    public static List<String[]> rows(String path) throws IOException {
        List<String[]> rows = read(path);
        // subList returns a view, so callers that change it change the list that was read.
        return isCorrectFormat(path, false) ? rows.subList(1, rows.size()) : rows;
    }

    /** Cell i of a row, "" past its end. */
    public static String cell(String[] row, int i) {
        // Past the end gives an empty string, so cell(row, 3) on a two-cell row reads as not
        // deleted.
        return i < row.length ? row[i].trim() : "";
    }

    /** The master's rows without the header, or exits with status 1 when it is not a master. */
    static List<String[]> masterRows(String path) throws IOException {
        if (!isCorrectFormat(path, true)) {
            // The header check has already logged why, and the process ends here, so callers never
            // get rows from a file that is not a master.
            System.exit(1);
        }
        List<String[]> rows = read(path);
        return rows.subList(1, rows.size());
    }
}
