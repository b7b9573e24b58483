/*
 * Builds one merged network per time window. It reads every network under the input and pairs each
 * with its date. It then steps from the start date by a fixed interval, merging into each window
 * the networks dated inside it. Windows holding no network are still written, with a networks
 * count of 0. Bad dates or intervals stop the run before any file is read; unreadable networks and
 * unwritable unions are logged and skipped.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

/**
 * Unions of networks over time windows.
 */
public class TimeUtilities {
    private static final Logger logger = Logger.getLogger(TimeUtilities.class);
    private static final Pattern INTERVAL = Pattern.compile("(\\d+)\\s*(d|days?|w|weeks?|m|months?|y|years?)?");

    /** An interval written as a count and an optional unit d, w, m or y (days when left out), e.g. 7, 2w, 1m. */
    static Period parseInterval(String text) {
        // matches needs the whole trimmed, lowercased text to fit, so "2 Weeks" gives two weeks
        // while "2wk" or "-1" give null; only the unit's first letter counts, and m means months.
        Matcher m = INTERVAL.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!m.matches() || Integer.parseInt(m.group(1)) == 0) {
            return null;
        }
        int n = Integer.parseInt(m.group(1));
        String unit = m.group(2) == null ? "d" : m.group(2).substring(0, 1);
        return unit.equals("w") ? Period.ofWeeks(n) : unit.equals("m") ? Period.ofMonths(n) : unit.equals("y") ? Period.ofYears(n) : Period.ofDays(n);
    }

    /**
     * Writes one union per window of timeInterval from startDate to endDate (both included) into
     * out, named union_semantic_network_start.xml (s) or union_meta_network_start.xml (m); a
     * network belongs to the window that holds its date (PostProcessingUtilities.networkDate).
     */
    public void createTimeUnion(String in, String startDate, String endDate, String timeInterval, String out, String unionType) {
        LocalDate start = PostProcessingUtilities.parseDate(startDate);
        LocalDate end = PostProcessingUtilities.parseDate(endDate);
        Period interval = parseInterval(timeInterval);
        if (start == null || end == null || interval == null || end.isBefore(start)) {
            logger.error("TimeUnion needs startDate <= endDate as yyyy-MM-dd or M/d/yyyy and a timeInterval such as 7, 2w, 1m or 1y; got "
                    + startDate + ", " + endDate + ", " + timeInterval);
            return;
        }
        // networks and dates are parallel lists: index i of one belongs to index i of the other.
        List<MetaNetwork> networks = new ArrayList<MetaNetwork>();
        List<LocalDate> dates = new ArrayList<LocalDate>();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                MetaNetwork net = MetaNetwork.read(file);
                networks.add(net);
                dates.add(PostProcessingUtilities.networkDate(file, net));
            } catch (Exception e) {
                logger.warn("Left out of the time union, not a network: " + file + " (" + e.getMessage() + ")");
            }
        }
        // Only s, in either case, picks semantic; any other value gives meta.
        String kind = unionType.equalsIgnoreCase("s") ? "semantic" : "meta";
        for (LocalDate from = start; !from.isAfter(end); from = from.plus(interval)) {
            // A window ends the day before the next one starts, cut back to end: from day 1 to day
            // 20 by 7 days gives 1–7, 8–14 and 15–20, so windows never overlap and each network
            // lands in at most one.
            LocalDate to = from.plus(interval).minusDays(1).isAfter(end) ? end : from.plus(interval).minusDays(1);
            MetaNetwork union = new MetaNetwork("union_" + kind + "_network_" + from);
            union.properties.put("startDate", from.toString());
            union.properties.put("endDate", to.toString());
            int count = 0;
            for (int i = 0; i < networks.size(); i++) {
                if (!dates.get(i).isBefore(from) && !dates.get(i).isAfter(to)) {
                    union.merge(networks.get(i));
                    count++;
                }
            }
            union.properties.put("networks", String.valueOf(count));
            try {
                union.write(new File(out, union.id + ".xml"));
            } catch (Exception e) {
                logger.error("Could not write the time union " + union.id + ": " + e.getMessage());
            }
        }
    }
}
