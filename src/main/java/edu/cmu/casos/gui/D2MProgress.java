/*
 * Runs the text-to-network pipeline as a chain of folder-to-folder steps under the project folder,
 * each reading what the step before it wrote. The steps are optional filtering and sentence
 * splitting, generalization with the standard thesaurus, lower-casing, then word and concept
 * lists. Next come the meta-list from the user thesaurus, the semantic lists, the properties and
 * finally the meta networks. Attributes are then added to those networks once per node class named
 * in the user thesaurus.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.script.PostProcessingUtilities;
import edu.cmu.casos.script.PreProcessingUtilities;
import edu.cmu.casos.script.ProcessingUtilities;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Child-JVM command, data to model: turns the texts into meta networks under a project folder.
 * Args: projectDirectory, textDirectory, standardThesaurus (generalization), userThesaurus
 * (meta-network), attributes (attribute file), lib, workSpace, textDirection, filterText,
 * numThreads (one thread is used).
 */
public class D2MProgress {
    public static void main(String[] args) throws Exception {
        String project = args[0];
        String text = args[1];
        PreProcessingUtilities pre = new PreProcessingUtilities();
        ProcessingUtilities pu = new ProcessingUtilities();
        // With filterText true, the later steps read the sentence-split copy instead of the given
        // folder; this includes generalization and properties.
        if (Boolean.parseBoolean(args[8])) {
            pre.filterText(text, dir(project, "filterText"));
            pre.sentenceSplit(dir(project, "filterText"), dir(project, "sentSplitText"));
            text = dir(project, "sentSplitText");
        }
        pre.dGen(args[2], text, dir(project, "generalizedText"));
        pre.lowerCase(dir(project, "generalizedText"), dir(project, "lowerCaseText"));
        pu.wordList(dir(project, "lowerCaseText"), dir(project, "wordList"));
        pu.conceptList(dir(project, "wordList"), dir(project, "conceptList"), "single");
        pu.metalist(args[3], dir(project, "conceptList"), dir(project, "metaList"));
        // A missing direction, or the literal string null passed on the command line, falls back
        // to LT.
        String direction = args[7] == null || args[7].equals("null") ? "LT" : args[7];
        pu.semanticlist(dir(project, "lowerCaseText"), dir(project, "semanticList"), 2, "d", "A", direction);
        pu.properties(text, dir(project, "properties"));
        pu.metanet(dir(project, "metaList"), dir(project, "semanticList"), dir(project, "properties"), dir(project, "metaNetwork"), false);
        // The LinkedHashSet yields each class from column 1 once, in thesaurus order.
        Set<String> classes = new LinkedHashSet<String>();
        for (String[] row : MasterThesaurus.rows(args[3])) {
            classes.add(MasterThesaurus.cell(row, 1));
        }
        for (String nodeClass : classes) {
            // Input and output are the same folder, so each class's pass updates the networks
            // written by the pass before it.
            new PostProcessingUtilities().addAtts(dir(project, "metaNetwork"), dir(project, "metaNetwork"), args[4], nodeClass, nodeClass);
        }
    }

    private static String dir(String project, String name) {
        return new File(project, name).getPath();
    }
}
