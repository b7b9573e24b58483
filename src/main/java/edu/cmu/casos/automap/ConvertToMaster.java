/*
 * Checks the kind number, then turns every row with a non-empty first cell into a four-column
 * master row under the master header. Kind 1 keeps term and concept, kind 2 makes the concept its
 * own term with the class, and kind 3 marks the term deleted.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Child-JVM command: writes the thesaurus args[0] as a master thesaurus to args[1]. args[2] is
 * its kind: 1 generalization (term,concept), 2 meta-network (concept,node_class), 3 delete
 * list (one term a line).
 */
public class ConvertToMaster {
    public static void main(String[] args) throws IOException {
        // A kind that is not a number throws NumberFormatException before the range check runs.
        int type = Integer.parseInt(args[2].trim());
        if (type < 1 || type > 3) {
            System.err.println("Unknown thesaurus type " + type + "; use 1, 2 or 3.");
            System.exit(1);
        }
        List<String[]> out = new ArrayList<String[]>();
        out.add(MasterThesaurus.HEADER);
        for (String[] row : MasterThesaurus.read(args[0])) {
            String first = MasterThesaurus.cell(row, 0);
            String second = MasterThesaurus.cell(row, 1);
            // Rows with an empty first cell carry no term, so they produce no master row.
            if (first.isEmpty()) {
                continue;
            }
            List<String> master = type == 1 ? Arrays.asList(first, second, "", "")
                    : type == 2 ? Arrays.asList(first, first, second, "") : Arrays.asList(first, "", "", "y");
            out.add(master.toArray(new String[0]));
        }
        MasterThesaurus.write(args[1], out);
    }
}
