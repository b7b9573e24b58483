/*
 * Renames text files after the first English long-form date found in their contents. renameFiles
 * lists one folder and recurses into subfolders when asked. It reads each file whole as UTF-8,
 * matches DATE, builds a yyyy-MM-dd base from the match and picks the first free name in the same
 * folder. Read errors, rename failures and files without a date are logged through logger and
 * skipped, so one bad file never stops the rest.
 */
package edu.cmu.casos.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

/**
 * Renames Lexis Nexis articles by the date they carry.
 */
public class SplitLexis {
    private static final Logger logger = Logger.getLogger(SplitLexis.class);
    /**
     * List order gives the month number through indexOf plus one, so "march" is 3.
     */
    private static final List<String> MONTHS = Arrays.asList("january", "february", "march", "april", "may", "june",
            "july", "august", "september", "october", "november", "december");
    /**
     * Case-insensitive; group 1 is the month word, group 2 a one- or two-digit day and group 3 a
     * four-digit year, with a comma after the day, as in "MARCH 3,2005".
     */
    private static final Pattern DATE = Pattern.compile("(?i)\\b(" + String.join("|", MONTHS) + ") +(\\d{1,2}), *(\\d{4})\\b");

    /**
     * Renames each visible file in directory after the first date ("March 3, 2005") in its text,
     * as {@code 2005-03-03_<name>} when keepName is set, else {@code 2005-03-03.<ext>}; "_2", "_3",
     * ... is added to a name already taken. Files without a date keep their names. subFolders
     * also renames the files of the folders inside.
     */
    public static void renameFiles(File directory, boolean keepName, boolean subFolders) {
        // listFiles returns null when directory is not a folder or cannot be read, which the next
        // check reports.
        File[] files = directory.listFiles(file -> !file.isHidden());
        if (files == null) {
            logger.error("Cannot rename the files of " + directory + ": not a folder.");
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (subFolders) {
                    renameFiles(file, keepName, true);
                }
                continue;
            }
            Matcher date;
            try {
                date = DATE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Cannot read " + file + ": " + e.getMessage());
                continue;
            }
            if (!date.find()) {
                logger.warn("No date found in " + file + "; its name is kept.");
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 treats a leading dot as part of the name, so ".notes" has no extension, and
            // "report" gets "".
            String extension = dot > 0 ? name.substring(dot) : "";
            // "March 3, 2005" gives month index 2 plus 1 and day parseInt("3"), formatted as
            // "2005-03-03".
            String base = String.format("%s-%02d-%02d", date.group(3), MONTHS.indexOf(date.group(1).toLowerCase()) + 1,
                    Integer.parseInt(date.group(2)));
            if (keepName) {
                base += "_" + name.substring(0, name.length() - extension.length());
            }
            File target = new File(directory, base + extension);
            // If 2005-03-03.txt exists, 2005-03-03_2.txt is tried, then _3, until a name is free.
            for (int n = 2; target.exists(); n++) {
                target = new File(directory, base + "_" + n + extension);
            }
            // renameTo reports failure only by returning false, so the failure is logged and the
            // loop goes on.
            if (!file.renameTo(target)) {
                logger.error("Cannot rename " + file + " to " + target.getName());
            }
        }
    }
}
