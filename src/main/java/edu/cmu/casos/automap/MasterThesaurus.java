package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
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
            boolean ok = !rows.isEmpty() && rows.get(0).length >= HEADER.length;
            for (int i = 0; ok && i < HEADER.length; i++) {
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

    /** Writes rows as a UTF-8 CSV file, quoting only where needed. */
    public static void write(String path, List<String[]> rows) throws IOException {
        try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8), ',',
                CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER)) {
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    if (row[i].contains(",") || row[i].contains("\"")) {
                        row[i] = "\"" + row[i].replace("\"", "\"\"") + "\"";
                    }
                }
                writer.writeNext(row);
            }
        }
    }

    /** The rows of a thesaurus of any kind, without the header of a master thesaurus. */
    public static List<String[]> rows(String path) throws IOException {
        List<String[]> rows = read(path);
        return isCorrectFormat(path, false) ? rows.subList(1, rows.size()) : rows;
    }

    /** Cell i of a row, "" past its end. */
    public static String cell(String[] row, int i) {
        return i < row.length ? row[i].trim() : "";
    }

    /** The master's rows without the header, or exits with status 1 when it is not a master. */
    static List<String[]> masterRows(String path) throws IOException {
        if (!isCorrectFormat(path, true)) {
            System.exit(1);
        }
        List<String[]> rows = read(path);
        return rows.subList(1, rows.size());
    }
}
