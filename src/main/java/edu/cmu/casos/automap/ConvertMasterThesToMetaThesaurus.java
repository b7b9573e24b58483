/*
 * Maps each concept to the node class of its first row that has one, then writes the pairs in
 * first-seen order as a two-column CSV without a header.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Child-JVM command: writes the meta-network thesaurus (concept,node_class) of the master
 * thesaurus args[0] to args[1], one row for each concept that has a class.
 */
public class ConvertMasterThesToMetaThesaurus {
    public static void main(String[] args) throws IOException {
        Map<String, String> classes = new LinkedHashMap<String, String>();
        for (String[] row : MasterThesaurus.masterRows(args[0])) {
            // A row with an empty concept stands for itself, so its term is used as the concept.
            String concept = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
            if (!MasterThesaurus.cell(row, 2).isEmpty()) {
                // The first class given for a concept wins, and the LinkedHashMap keeps the output
                // in input order.
                classes.putIfAbsent(concept, MasterThesaurus.cell(row, 2));
            }
        }
        ArrayList<String[]> out = new ArrayList<String[]>();
        classes.forEach((concept, nodeClass) -> out.add(new String[] {concept, nodeClass}));
        MasterThesaurus.write(args[1], out);
    }
}
