/*
 * Builds a map from each lower-cased term to its first concept, follows every term's chain of
 * concepts until it runs out or repeats a term, and prints the chains that return to their
 * starting term. Each cycle is printed once.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child-JVM command: prints each chain of the thesaurus args[0] that leads from a term back to
 * itself through its concepts, e.g. a -> b -> a.
 */
public class CircularLogicFinder {
    public static void main(String[] args) throws IOException {
        Map<String, String> next = new HashMap<String, String>();
        for (String[] row : MasterThesaurus.rows(args[0])) {
            String term = MasterThesaurus.cell(row, 0).toLowerCase();
            String concept = MasterThesaurus.cell(row, 1).toLowerCase();
            if (!concept.isEmpty() && !concept.equals(term)) {
                next.putIfAbsent(term, concept);
            }
        }
        List<String> reported = new ArrayList<String>();
        for (String start : next.keySet()) {
            List<String> chain = new ArrayList<String>();
            // The walk stops at a term with no concept or at the first repeat; for a -> b -> a the
            // chain is [a, b].
            for (String t = start; t != null && !chain.contains(t); t = next.get(t)) {
                chain.add(t);
            }
            String end = next.get(chain.get(chain.size() - 1));
            // Every member of a printed cycle goes into reported, so the same cycle started from b
            // is skipped.
            if (start.equals(end) && !reported.contains(start)) {
                reported.addAll(chain);
                chain.add(start);
                System.out.println("Circular logic: " + String.join(" -> ", chain));
            }
        }
    }
}
