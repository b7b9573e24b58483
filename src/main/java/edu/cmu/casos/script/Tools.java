package edu.cmu.casos.script;

import java.io.File;

public class Tools {
    public void applyDeleteListToConceptList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("Tools.applyDeleteListToConceptList");
    }

    public void convertFileEncoding(String arg0, String arg1) {
        throw new UnsupportedOperationException("Tools.convertFileEncoding");
    }

    public void extractSVNFile(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("Tools.extractSVNFile");
    }

    public void locationDistillation(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("Tools.locationDistillation");
    }

    public void masterThesaurusMerge(File arg0, File arg1, File arg2) {
        throw new UnsupportedOperationException("Tools.masterThesaurusMerge");
    }

    public void mergeDeleteLists(String arg0, String arg1) {
        throw new UnsupportedOperationException("Tools.mergeDeleteLists");
    }

    public void mergeThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("Tools.mergeThesauri");
    }

    public void removeNumbersFromConceptList(String arg0, String arg1) {
        throw new UnsupportedOperationException("Tools.removeNumbersFromConceptList");
    }

    public void sortThesauri(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("Tools.sortThesauri");
    }

    public void syntaxParser(String arg0, String arg1) {
        throw new UnsupportedOperationException("Tools.syntaxParser");
    }
}
